/*
 * One small danmaku item: inflates an avatar, name, level badge and content text, and on bind
 * fills them from a DanMuMessage and measures itself. It then animates its X linearly from startX
 * to minus its own width over 8000 ms. During the flight it calls onFlyStart once, when it has
 * moved far enough left of flyEndX, and onFlyEnd when the animation ends, after which animator is
 * cleared. reset strips the animator's listeners and hides the view so the row can reuse it, and
 * releaseListeners drops the callbacks set by the row.
 */
package com.zendavo.uiandlogic.live.looker.view.danmu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavo.uiandlogic.live.looker.view.RoundedImageView;
import com.zendavo.uiandlogic.live.looker.view.UserLevelView;

import unnamed.DanMuBean;
import unnamed.DanMuMessage;
import unnamed.DefaultAvatar;
import unnamed.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvetia.android.R;

/**
 * 直播小弹幕的具体展示单项视图
 */
public class LiveDanMuItemView extends LiveDanMuBaseView implements View.OnClickListener {

    private TextView contentText;
    private TextView nameText;
    private LinearLayout contentLayout;
    private ValueAnimator animator;
    public DanMuMessage bean;

    private RoundedImageView headImage;
    private UserLevelView levelView;
    private Context context;
    private ItemClickListener itemClickListener;

    private FlyListener flyListener;

    private int flyEndX;

    /**
     * Limits onFlyStart to one call per flight; bind and reset clear it.
     */
    private boolean flyEndNotified = false;

    public LiveDanMuItemView(Context context) {
        this(context, null);
    }

    public LiveDanMuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveDanMuItemView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {

        inflate(context, R.layout.yaobosdk_view_live_fly_chat_message, this);
        contentText = (TextView) findViewById(R.id.tv_content);
        nameText = (TextView) findViewById(R.id.tv_name);
        headImage = (RoundedImageView) findViewById(R.id.iv_head);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        levelView = (UserLevelView) findViewById(R.id.iv_level);
        // Tapping reports the current bean, which is still null before the first bind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(bean);
                }
            }
        });

    }


    @Override
    public void releaseListeners(){
        this.flyListener=null;
        this.itemClickListener=null;
    }



    @Override
    public void bind(DanMuBean msg,int startX,int flyDuration,int flyEndX) {
        this.setVisibility(VISIBLE);
        flyEndNotified=false;
        // The bean must be a DanMuMessage; any other DanMuBean fails this cast.
        this.bean = (DanMuMessage) msg;
        this.bindContent(this.bean);
        // Measuring with unspecified specs gives the content's natural width before layout, which
        // startFly uses as the distance to fly past the left edge.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        this.measure(w, h);
        startFly(startX,flyDuration,flyEndX);
        animator.start();
    }

    private void bindContent(DanMuMessage bean) {
        if (bean != null) {
            contentText.setText(bean.content);
            if (bean.getUser() != null) {
                nameText.setText(bean.getUser().getNickname());
                levelView.setLevel(bean.getUser().getLevel(),bean.getUser().getLevelType());
                // Levels above 10 get 5 dp of right padding instead of 2.5 dp.
                if (bean.getUser().getLevel() > 10) {
                    levelView.setPadding(0, 0, DisplayUtils.dpToPx(5, context), DisplayUtils.dpToPx(0.5f, context));
                } else {
                    levelView.setPadding(0, 0, DisplayUtils.dpToPx(2.5f, context), DisplayUtils.dpToPx(0.5f, context));
                }
                headImage.setVerified(bean.getUser().isVerified());
                // The avatar is loaded asynchronously by Universal Image Loader, with the options
                // from DefaultAvatar.getDefault().
                ImageLoader.getInstance().displayImage(bean.getUser().getAvatarUrl(), headImage, DefaultAvatar.getDefault());
            }
        }
    }

    /**
     * Adds 0.5 before truncating to round: 2.5 dp at density 3 gives 7.5 + 0.5 = 8 px.
     */
    public int dpToPx(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public boolean pauseAnimation(){
        // ValueAnimator.pause and resume exist from API 19; below that nothing happens and false
        // is returned, while true is returned even when no flight is running.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (animator != null) {
                animator.pause();
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean resumeAnimation(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (animator != null) {
                animator.resume();
            }
            return true;
        }else{
            return false;
        }
    }


    public void startFly(int startX,int flyDuration,int flyEndX) {
        // Ending at -measuredWidth lets the whole item leave past the left edge.
        int end = -getMeasuredWidth();

        this.flyEndX=flyEndX;
        animator = ValueAnimator.ofFloat(startX,end);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(8000);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            LiveDanMuItemView.this.setX(value);
            // Fires once the left edge plus 1.5 widths is left of flyEndX: with the row's startX
            // 1080, flyEndX 1030 and a 400 px wide item, that is when x drops below 430.
            if(value+getWidth()*3/2<flyEndX&&!flyEndNotified){
                flyEndNotified=true;
                if(flyListener!=null){
                    flyListener.onFlyStart(LiveDanMuItemView.this);
                }
            }
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(flyListener!=null){
                flyListener.onFlyEnd(LiveDanMuItemView.this);
            }
            // Cleared so reset and pause skip a finished animator.
            animator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @Override
    public void onClick(View v) {
        if (itemClickListener != null && bean != null) {
            this.setTag(bean);
            itemClickListener.onItemClick(bean);
        }
    }


    @Override
    public DanMuMessage getDanMuBean() {
        return bean;
    }

    @Override
    public void reset() {
        // With the listeners removed, a flight in progress reports neither onFlyStart nor
        // onFlyEnd; after a finished flight animator is null and there is nothing to remove.
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
        }
        // Hidden but kept in the layout; with its update listener gone, a flight still running no
        // longer moves it.
        this.setVisibility(View.INVISIBLE);
        flyEndNotified=false;

    }


    @Override
    public void setOnFlyListener(FlyListener flyListener) {
        this.flyListener=flyListener;
    }


    @Override
    public void setOnDanMuItemClickListener(ItemClickListener listener) {
        this.itemClickListener=listener;
    }


}
