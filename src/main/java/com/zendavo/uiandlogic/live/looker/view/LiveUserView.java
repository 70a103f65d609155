/*
 * Queues user-entry banners and plays them one at a time. Each entry from onUserEntered goes
 * through a SafeHandler to handleMessage, is appended to pendingUsers, and is shown at once only
 * when no banner is running. A shown banner slides in from the left over 500 ms, starts a
 * repeating shine, holds for 4000 ms, then slides out while fading. The end of the out-animation
 * clears running and posts showNextUser, which takes the next queued user. The running flag is
 * what keeps a single banner on screen.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.LiveCallbacks;
import unnamed.R;
import unnamed.SafeHandler;
import unnamed.UserInfo;

public class LiveUserView extends RelativeLayout implements SafeHandler.MessageCallback,
        View.OnClickListener, LiveCallbacks.UserEnterListener {
    SafeHandler handler;
    /**
     * True from the moment a banner starts sliding in until its out-animation ends; while it is
     * true, enqueueUser only queues.
     */
    private boolean running;
    private static final int MSG_SHOW_USER = 0x100;
    private ScrollTextView nameText;
    private ImageView lightImage;
    private TextView descText;
    private LinearLayout parentLayout;
    /**
     * First-in, first-out queue: users are taken from index 0.
     */
    private List<UserInfo> pendingUsers = new ArrayList<>();
    private UserInfo currentUser;
    private Context context;
    private AnimatorSet lightAnimator;

    public LiveUserView(Context context) {
        this(context, null);
    }

    public LiveUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // This view is the SafeHandler's callback, so its messages arrive in handleMessage.
        handler = new SafeHandler(this);
        initViews();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_USER:
                // Null or non-UserInfo payloads are ignored.
                if (msg.obj != null) {
                    if (msg.obj instanceof UserInfo) {
                        enqueueUser((UserInfo) msg.obj);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void initViews() {
        View.inflate(context, R.layout.yaobosdk_view_live_user, this);
        nameText = (ScrollTextView) findViewById(R.id.tv_name);
        descText = (TextView) findViewById(R.id.tv_desc);
        lightImage = (ImageView) findViewById(R.id.iv_light);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);

    }

    private void setupBackground() {
        setBackgroundResource(R.drawable.yaobosdk_shape_bg_gift_view);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Synchronized on this instance together with showNextUser, so the queue and the running flag
     * change together.
     */
    public synchronized void enqueueUser(UserInfo user) {
        pendingUsers.add(user);
        if (!running) {
            showNextUser();
        }
    }

    private synchronized void showNextUser() {
        if (pendingUsers.size() > 0) {
            currentUser = pendingUsers.remove(0);
            if (TextUtils.isEmpty(currentUser.getNickname())) {
                nameText.setText(currentUser.getNickname());
            } else {
                int width = DisplayUtils.dpToPx(90, context);
                // Nicknames longer than 5 characters get a fixed 90dp width; shorter ones wrap
                // their content. An empty nickname keeps whatever width was set before.
                if (currentUser.getNickname().length() > 5) {
                    nameText.getLayoutParams().width = width;
                } else {
                    nameText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                nameText.setText(currentUser.getNickname());
            }
            // VIP level above 0 selects the gold background and shine with text colour 0xffed6947;
            // otherwise the plain assets and 0xffffdd00 are used.
            if (currentUser.getVipLevel() > 0) {
                setBackgroundResource(R.mipmap.yaobosdk_r_android_live_vip_user_gold_bg);
                lightImage.setBackgroundResource(R.mipmap.yaobosdk_r_android_live_vip_user_light_gold);
                nameText.setTextColor(0xffed6947);
            } else {
                setBackgroundResource(R.mipmap.yaobosdk_r_android_live_vip_user_bg);
                lightImage.setBackgroundResource(R.mipmap.yaobosdk_r_android_live_vip_user_light);
                nameText.setTextColor(0xffffdd00);
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            setVisibility(View.VISIBLE);
            // Starts one width to the left. If the view has never been laid out, getWidth() is 0
            // and the banner appears without sliding.
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, new float[]{-getWidth(), 0});
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    startLightAnimation();
                    // Holds the banner for 4000 ms after the slide-in ends before the
                    // out-animation starts.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animator outAnimator = getOutAnimation();
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.playSequentially(outAnimator);
                            animatorSet.start();
                        }
                    }, 4000);
                }
            });
            animator.start();
            running = true;
        }
    }



    private Animator getOutAnimation() {
        // Slides left by the measured width while alpha drops from 1 to 0.1, both together over
        // 500 ms with a linear curve.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, new float[]{0, -getMeasuredWidth()});
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{1, 0.1f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restores alpha so the next banner starts opaque; its slide-in sets translationX
                // again.
                setTranslationY(0);
                setAlpha(1);
                setRunning(false);
                setVisibility(GONE);
                // lightAnimator was set when this banner's slide-in ended, before the
                // out-animation could start.
                lightAnimator.cancel();
                running = false;
                // Posted instead of called directly, so the next banner starts after this listener
                // returns. With an empty queue nothing happens and the view stays GONE.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNextUser();
                    }
                });

            }
        });
        animatorSet.playTogether(slideAnimator, fadeAnimator);
        return animatorSet;
    }

    private void startLightAnimation() {
        lightImage.clearAnimation();
        // The shine moves from one image width left of lightImage to the parent layout's width
        // while fading from 1 to 0, and each cycle lasts 1000 ms.
        ObjectAnimator customAnimator = ObjectAnimator.ofFloat(lightImage, View.TRANSLATION_X, new float[]{-lightImage.getWidth(), parentLayout.getWidth()});
        // INFINITE repeats the shine until the banner slides out or the view is detached
        // (Integer.MAX_VALUE overflowed the set's total duration and made AnimatorSet.start throw).
        customAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(lightImage, View.ALPHA, new float[]{1, 0});
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(customAnimator, alphaAnimator);
        animatorSet.start();
        // Kept so the end of the out-animation and detaching can cancel it.
        lightAnimator = animatorSet;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the handler drops pending arrivals and the delayed out-animation, so running
        // is reset here and the shine stopped; the next arrival shows a new banner.
        handler.removeCallbacksAndMessages(null);
        running = false;
        if (lightAnimator != null) {
            lightAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onUserEntered(UserInfo user) {
        // Arrivals are posted so they are queued on the handler's thread rather than the caller's.
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_USER;
        msg.obj = user;
        handler.sendMessage(msg);
    }
}
