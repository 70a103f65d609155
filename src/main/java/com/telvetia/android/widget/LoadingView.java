/*
 * Shows a looping frame animation inside a RelativeLayout. Each constructor calls init, which
 * inflates custom_loading_view, keeps its ImageView, adds the tree and starts playback through
 * ImageAnimator.
 */
package com.telvetia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvetia.android.R;

import unnamed.ImageAnimator;

/**
 * 自定义的带有帧动画的加载控件
 */
public class LoadingView extends RelativeLayout {
    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private View view;
    private ImageView imageView;
    private void init(Context context){
        // A null parent here means the inflated root keeps none of its layout_ attributes until
        // addView attaches it.
        view= LayoutInflater.from(context).inflate(R.layout.custom_loading_view,null);
        imageView= (ImageView) view.findViewById(R.id.img);
        addView(view);
        startAnimation();
    }
    public void startAnimation(){
        // 播放结束后重新开始，循环播放
        ImageAnimator.loadAnimationFrames(2130837679, imageView, new Runnable() {
            @Override
            public void run() {

            }
        }, new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, false);
    }
}
