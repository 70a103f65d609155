/*
 * Declares what a danmaku row needs from one flying item: bind a DanMuBean and start its flight
 * from startX, pause, resume and reset it for reuse, and drop its listeners. It also reports
 * flight progress through FlyListener and taps through ItemClickListener.
 */
package com.zendavo.uiandlogic.live.looker.view.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import unnamed.DanMuBean;

/**
 * 解耦直播弹幕具体展示单项视图和创建的显示行的逻辑的View
 * 直播大小弹幕的具体展示单象类
 * 负责展示弹幕具体内容的视图
 */
public abstract class LiveDanMuBaseView extends RelativeLayout {

    /**
     * 弹幕项飞行动画过程中的监听器
     */
    public interface FlyListener {
        /**
         * LiveDanMuRowView uses onFlyStart to try launching the next item and onFlyEnd to return
         * this item to its idle pool.
         */
        void onFlyStart(LiveDanMuBaseView item);
        void onFlyEnd(LiveDanMuBaseView item);
    }

    /**
     * 弹幕项点击回调监听
     */
    public interface ItemClickListener {
        void onItemClick(DanMuBean danmu);
    }
    public LiveDanMuBaseView(Context context) {
        super(context);

    }
    public LiveDanMuBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LiveDanMuBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void releaseListeners();
    public abstract void bind(DanMuBean msg,int startX,int flyDuration,int flyEndX);
    public abstract boolean pauseAnimation();
    public abstract boolean resumeAnimation();

    public abstract void reset();

    public abstract DanMuBean getDanMuBean();

    public abstract void  setOnDanMuItemClickListener(ItemClickListener listener);
    public abstract void setOnFlyListener(FlyListener listener);
}
