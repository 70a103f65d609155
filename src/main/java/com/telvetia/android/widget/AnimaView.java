/*
 * Wraps a frame animation in a RelativeLayout: every constructor saves the context and then runs
 * init. init inflates the custom_anmi_loadview layout, finds its BaseAnimView, gives it the
 * loading frames in order, starts it, and adds the inflated tree to this layout. stop, start and
 * getAnimationState pass straight through to that inner view. setVisibility ties playback to
 * visibility. Because animView is assigned only in init, every later call depends on the layout
 * containing R.id.animview.
 */
package com.telvetia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvetia.android.R;

/**
 * 自定义帧动画控件
 */
public class AnimaView extends RelativeLayout {
    public AnimaView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AnimaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public AnimaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }
    /**
     * Assigned before init in each constructor, because init uses it for the LayoutInflater.
     */
    private Context mContext;
    private View view;
    private View currentView;
    private BaseAnimView animView;

    private void init() {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied. addView below then gives it this RelativeLayout's default layout params.
        view = LayoutInflater.from(mContext).inflate(R.layout.custom_anmi_loadview, null);
        animView= (BaseAnimView) view.findViewById(R.id.animview);
        // 帧动画的61张图片，按播放顺序排列
        int[] resources={R.drawable.loading_1, R.drawable.loading_2, R.drawable.loading_3, R.drawable.loading_4, R.drawable.loading_5, R.drawable.loading_6, R.drawable.loading_7, R.drawable.loading_8,
                R.drawable.loading_9, R.drawable.loading_10, R.drawable.loading_11, R.drawable.loading_12, R.drawable.loading_13, R.drawable.loading_14, R.drawable.loading_15, R.drawable.loading_16,
                R.drawable.loading_17, R.drawable.loading_18, R.drawable.loading_19, R.drawable.loading_20, R.drawable.loading_21, R.drawable.loading_22, R.drawable.loading_23, R.drawable.loading_24,
                R.drawable.loading_25, R.drawable.loading_26, R.drawable.loading_27, R.drawable.loading_28, R.drawable.loading_29, R.drawable.loading_30, R.drawable.loading_31, R.drawable.loading_32,
                R.drawable.loading_33, R.drawable.loading_34, R.drawable.loading_35, R.drawable.loading_36, R.drawable.loading_37, R.drawable.loading_38, R.drawable.loading_39, R.drawable.loading_40,
                R.drawable.loading_41, R.drawable.loading_42, R.drawable.loading_43, R.drawable.loading_44, R.drawable.loading_45, R.drawable.loading_46, R.drawable.loading_47, R.drawable.loading_48,
                R.drawable.loading_49, R.drawable.loading_50, R.drawable.loading_51, R.drawable.loading_52, R.drawable.loading_53, R.drawable.loading_54, R.drawable.loading_55, R.drawable.loading_56,
                R.drawable.loading_57, R.drawable.loading_58, R.drawable.loading_59, R.drawable.loading_60, R.drawable.loading_61};

        animView.setResources(resources);
        // Playback begins during construction, so the frames run from creation even before the
        // view is shown.
        animView.start();
        addView(view);
    }
    /**
     * 停止动画
     */
    public void stop() {
       animView.stop();
    }
    public void start() {
       animView.start();
    }
    public boolean getAnimationState(){
        return animView.getAnimationState();
    }
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any value other than VISIBLE, that is INVISIBLE or GONE, stops the frames. Making the
        // view VISIBLE again restarts them.
        if (visibility==VISIBLE){
            animView.start();
        }else {
            animView.stop();
        }
    }
}
