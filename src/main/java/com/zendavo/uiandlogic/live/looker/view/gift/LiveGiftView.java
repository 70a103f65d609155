/*
 * One gift banner slot. It slides in from the left with the sender's avatar, name, gift image and
 * "x count", pulses the count, and after 3 s with nothing new it drifts up and fades out.
 * showGift() queues each item; when idle it takes the head as currentGift and runs the entry slide
 * followed by the count pulse. Each pulse end either shows the next queued item, changing only the
 * count and pulsing again, or waits 3 s and checks again before exiting. The exit restores
 * translation and alpha, sets the view GONE, clears running and posts event 65537 so
 * LiveGiftParentView can refill the slot.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.uiandlogic.live.looker.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DefaultAvatar;
import unnamed.DisplayUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.GiftBean;
import unnamed.GiftResourceCache;
import unnamed.HostList;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.LiveEvent;
import com.telvetia.android.R;
import unnamed.Logger;
import unnamed.SafeHandler;
import unnamed.GiftManager;

/**
 * 直播界面礼物飞入控制
 */
public class LiveGiftView extends LinearLayout implements SafeHandler.MessageCallback, View.OnClickListener {

    private final static String TAG = "LiveGiftView";
    /**
     * Used only to post the 3-second wait before the exit animation.
     */
    SafeHandler messageHandler = new SafeHandler(this);
    private Context context;
    private View rootView;

    private TextView countText;
    private TextView nameText;
    //礼物图片
    private ImageView giftImage;
    private TextView descText;
    private RelativeLayout backgroundLayout;
    private RelativeLayout contentLayout;

    private RoundedImageView userPhoto;//用户头像

    /**
     * True from the start of the entry slide until the exit ends; while true, showGift() only
     * queues.
     */
    private boolean running;
    /**
     * matchesCurrent() compares its uid and gift id, which lets the parent merge repeat gifts into
     * this slot.
     */
    private HostList.HostItem currentGift;//当前处理的

    /**
     * Items that arrive while running; each pulse end takes one.
     */
    private List<HostList.HostItem> pendingGifts = new ArrayList<>();

    public LiveGiftView(Context context) {
        this(context, null);
    }

    public LiveGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();

    }

    private void initViews() {

        rootView = inflate(context, R.layout.yaobosdk_view_live_gift, this);

        countText = (TextView) rootView.findViewById(R.id.tv_count);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        giftImage = (ImageView) rootView.findViewById(R.id.iv_gift);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_parent);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rl_parent_bg);
        userPhoto = (RoundedImageView) rootView.findViewById(R.id.iv_user_photo);
        descText = (TextView) rootView.findViewById(R.id.tv_desc);
        applyStyle();

    }

    /**
     * Sets the avatar to 31 dp square with a 2 dp left margin, and sets the background and count
     * text colour.
     */
    private void applyStyle() {

        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) userPhoto.getLayoutParams();


        backgroundLayout.setBackgroundResource(R.drawable.yaobosdk_shape_bg_gift_view);
        countText.setTextColor(0xFF00D1FF);


        lp.width = DisplayUtils.dpToPx(31, context);
        lp.height = DisplayUtils.dpToPx(31, context);
        lp.setMargins(DisplayUtils.dpToPx(2, context), 0, 0, 0);
        userPhoto.setLayoutParams(lp);

    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void showGift(HostList.HostItem item) {

        // The item is queued first and the head is taken, so when idle with an empty queue the
        // item just passed in is the one shown.
        pendingGifts.add(item);

        if (!running) {
            //下一个显示的礼物..
            currentGift = pendingGifts.remove(0);
            countText.setText("x " + currentGift.getCount());
            nameText.setText(currentGift.getName());

            //礼物列表信息
            for (GiftBean gift : GiftManager.getInstance().getGiftList()) {
                if (gift.getId().equals(currentGift.getGiftId())) {
                    ImageLoader.getInstance().displayImage("file://" + GiftResourceCache.getInstance().getPath(gift), giftImage, DefaultAvatar.gift());
                    descText.setText("送了一个" + gift.getName());
                }
            }

            userPhoto.setOnClickListener(this);
            userPhoto.setVerified(currentGift.isVerified());
            // A level above 0 gets a coloured border; level 0 or below gets a white one.
            if (currentGift.getLevel() > 0) {
                userPhoto.setBorderColor(0xFFFFE02D);
            } else {
                userPhoto.setBorderColor(Color.WHITE);
            }

            ImageLoader.getInstance().displayImage(currentGift.getPhotoUrl(), userPhoto, DefaultAvatar.user());

            //最后开启动画显示
            setVisibility(VISIBLE);


            // A one-shot layout listener. After the next layout it widens contentLayout to the
            // background width plus half the gift image width and pins the image to the right, so
            // half of the image hangs past the background. Example: a 200 px background and a 60
            // px image give 230 px.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    //停止监听布局
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    contentLayout.getLayoutParams().width = backgroundLayout.getMeasuredWidth() + giftImage.getMeasuredWidth() / 2;
                    Logger.d(TAG, "宽度" + backgroundLayout.getWidth() + giftImage.getWidth() / 2);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftImage.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    giftImage.setLayoutParams(layoutParams);
                }
            });

            // Slides in from one view-width to the left over 500 ms; the width is read when the
            // animator is built.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0 - getWidth(), 0);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
            animator.setInterpolator(new LinearInterpolator());

            AnimatorSet anim = getGiftCntAnim();

            final AnimatorSet animatorSet = new AnimatorSet();
            // The entry slide plays first, then the pulse; the pulse's end listener decides what
            // follows.
            animatorSet.playSequentially(animator, anim);
            animatorSet.start();
            running = true;
        }
    }

    //判断是否和当前一致
    public boolean matchesCurrent(HostList.HostItem currentnotifyEntity) {
        // False when either side is null. Otherwise both the uid and the gift id must be equal.
        return currentnotifyEntity != null && currentGift != null && currentnotifyEntity.getUid() == currentGift.getUid() && currentnotifyEntity.getGiftId().equals(currentGift.getGiftId());
    }

    /**
     * Callers check that the queue is not empty first. Only the count changes; the name, avatar
     * and image stay from the item that opened the slot.
     */
    private void showNextGift() {

        currentGift = pendingGifts.remove(0);
        countText.setText("x " + currentGift.getCount());
        AnimatorSet anim = getGiftCntAnim();

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(anim);
        animatorSet.start();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Animator getOutAnimation() {

        ObjectAnimator outAnim = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, -180);

        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0.1f);

        AnimatorSet outSet = new AnimatorSet();
        outSet.setDuration(500);
        outSet.setInterpolator(new LinearInterpolator());

        outSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                setTranslationY(0);
                setAlpha(1f);
                setRunning(false);
                setVisibility(GONE);

                // 告诉渲染程序,我这里显示完成啦,你按顺序去显示下一个新来的礼物吧
                EventBus.getDefault().post(new LiveEvent(65537));
                running = false;
            }
        });
        outSet.playTogether(outAnim, fadeOutAnim);
        return outSet;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private AnimatorSet getGiftCntAnim() {

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(countText, View.SCALE_X, 1.2f, 0.8f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(countText, View.SCALE_Y, 1.2f, 0.8f);
        AnimatorSet set1 = new AnimatorSet();
        set1.setDuration(300);
        set1.setInterpolator(new AccelerateInterpolator());
        set1.playTogether(animator1, animator2);

        animator1 = ObjectAnimator.ofFloat(countText, View.SCALE_X, 0.8f, 1f);
        animator2 = ObjectAnimator.ofFloat(countText, View.SCALE_Y, 0.8f, 1f);
        AnimatorSet set2 = new AnimatorSet();
        set2.setDuration(500);
        set2.setInterpolator(new BounceInterpolator());
        set2.playTogether(animator1, animator2);

        AnimatorSet anim = new AnimatorSet();
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // While items keep coming, the slot keeps pulsing without leaving or sliding in
                // again.
                if (pendingGifts.size() > 0) {
                    showNextGift();
                } else {
                    // After 3000 ms the queue is checked again, so an item that arrived during the
                    // wait is shown instead of the slot leaving.
                    messageHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
                                return;
                            }
                            if (pendingGifts.size() > 0) {
                                showNextGift();
                            } else {
                                Animator outAnim = getOutAnimation();
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playSequentially(outAnim);
                                animatorSet.start();
                            }
                        }
                    }, 3000L);
                }
            }

        });
        anim.playSequentially(set1, set2);
        return anim;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
    }
}
