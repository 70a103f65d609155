/*
 * One danmaku row holding a fixed pool of textMax item views, moved between idleViews and
 * busyViews. tryAddItem launches a bean on an idle view from the right screen edge only while no
 * other view is flying, and makes the row visible. The shared FlyListener then pulls the next bean
 * from the provider, first at onFlyStart and again at onFlyEnd after the finished item has
 * returned to idle; a bean that cannot be placed is put back. When the provider has nothing left
 * at onFlyEnd the row turns INVISIBLE and idle.
 */
package com.zendavo.uiandlogic.live.looker.view.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.LinkedList;

import unnamed.DanMuBean;
import unnamed.DanMuSourceProvider;
import unnamed.DisplayUtils;

/**
 * 专门定制作为直播弹幕行的容器 包含一个类型为LiveDanMuItemView的child数组 可设置最多child个数，默认6个
 * 注意：只要显示的setVisibility(VISIBLE),就保证一定有个LiveDanMuItemView在飞
 * 所以：判断哪一行可能插入新弹幕：只需要判断getVisibility()为INVISIBLE或者GONE的行
 */
public class LiveDanMuRowView extends RelativeLayout  {

    /**
     * 普通弹幕常量
     */
    public static final int TYPE_NORMAL = 256;
    /**
     * 大弹幕常量
     */
    public static final int TYPE_LARGE = 512;


    /**
     * 最大的可放置的弹幕数量
     */
    public static final int DEFAULT_TEXT_MAX = 6;

    /**
     * 空闲状态
     */
    public static final int STATE_IDLE = 1;
    /**
     * 忙状态
     */
    public static final int STATE_BUSY = 2;
    /**
     * STATE_BUSY while an item flies or a bean was put back; STATE_IDLE after recycling or when
     * the provider ran dry.
     */
    private int state = STATE_IDLE;


    /**
     * 当前并排的最大弹幕项数量
     */
    private int textMax = DEFAULT_TEXT_MAX;

    /**
     * 弹幕数据来源，飞行回调中从中取下一条弹幕
     */
    private DanMuSourceProvider<DanMuBean> provider = null;

    /**
     * 可放置数据的状态，即处于闲置状态
     */
    private LinkedList<LiveDanMuBaseView> idleViews = new LinkedList<>();
    /**
     * 有数据的状态，即处于渲染展示状态
     */
    private LinkedList<LiveDanMuBaseView> busyViews = new LinkedList<>();

    /**
     * 小弹幕的类型 普通弹幕和大弹幕
     */
    private int type;


    /**
     * 传给弹幕项的飞行时长参数
     */
    private int animationDuration;



    private LiveDanMuBaseView.FlyListener flyListener = new LiveDanMuBaseView.FlyListener() {

        @Override
        public void onFlyStart(LiveDanMuBaseView item) {
            // The calling item is still in busyViews at this point, so tryAddItem returns false;
            // the bean goes back to the provider and waits for onFlyEnd.
            if (provider != null) {
                DanMuBean bean = provider.next();
                if (bean != null) {
                    if (!tryAddItem(bean)) {
                        provider.putBack(bean);
                        state = STATE_BUSY;
                    }
                }else{
                    state = STATE_IDLE;
                }
            }else{
                state = STATE_IDLE;
            }
        }

        @Override
        public void onFlyEnd(LiveDanMuBaseView item) {
            // The finished item becomes idle first, so with one item per flight busyViews is empty
            // and the next bean can launch right away.
            idleViews.add(item);
            busyViews.remove(item);
            if (provider != null) {
                DanMuBean bean = provider.next();
                if (bean != null) {
                    if (!tryAddItem(bean)) {
                        provider.putBack(bean);
                        state = STATE_BUSY;
                        LiveDanMuRowView.this.setVisibility(View.VISIBLE);
                    }
                }else{
                    // No more beans: hiding the row marks it free for new input.
                    setVisibility(View.INVISIBLE);
                    state = STATE_IDLE;
                }
            } else {
                setVisibility(View.INVISIBLE);
                state = STATE_IDLE;
            }
        }
    };

    public LiveDanMuRowView(Context context, int type) {
        super(context, null);
        // type is set before init so setTextMax sees it when building children.
        this.type = type;
        init();
    }


    public LiveDanMuRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * 初始化一些布局数据
     */
    private void init() {

        setTextMax(DEFAULT_TEXT_MAX);
        setVisibility(View.INVISIBLE);
    }

    /**
     * 设置此行最大内部可放置弹幕view数量
     */
    public void setTextMax(int max) {
        this.textMax = max;
        this.removeAllViews();
        // The old views leave both lists; a flying one is reset so its end does not return it.
        recycleBusyViews();
        // Drops the views recycleBusyViews just returned, so only the new children remain in the
        // pool.
        idleViews.clear();
        LiveDanMuBaseView child;
        for (int i = 0; i < max; i++) {

            if (type == TYPE_LARGE) {
                child = new LiveDanMuItemView(getContext());
            } else if (type == TYPE_NORMAL) {
                child = new LiveDanMuItemView(getContext());
            } else {
                child = new LiveDanMuItemView(getContext());
            }
            child.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            child.setVisibility(View.INVISIBLE);
            // Each child reports to this row's shared listener; click listeners are set
            // separately.
            child.setOnFlyListener(flyListener);
            idleViews.add(child);
            addView(child);
        }
    }


    /**
     * 将弹幕的bean加入到内部循环列表 进行飞行动画展示渲染 此行开始渲染之后 在flyListener回调中 循环加入后面的每一条弹幕
     *
     * @param danmuBean 要展示的弹幕
     * @return 是否成功加入
     */
    public boolean tryAddItem(DanMuBean danmuBean) {

        LiveDanMuBaseView view = idleViews.peek();
        // Succeeds only when an idle view exists and busyViews is empty, so a row flies one item
        // at a time. Both lists are only peeked here, so a failed try keeps them as they were.
        if (view != null && busyViews.peek() == null) {
            idleViews.poll();
            busyViews.add(view);
            // Starts at the right screen edge with flyEndX 50 px left of it, which sets when
            // onFlyStart fires.
            int screenWidth = DisplayUtils.getScreenWidth(getContext());
            view.bind(danmuBean, screenWidth, animationDuration, screenWidth - 50);
            state = STATE_BUSY;
            this.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }


    public void refreshBean(DanMuBean msg) {
        for (LiveDanMuBaseView view : busyViews) {
            if (view.getDanMuBean() != null) {
            }

        }
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }


    public int getState() {
        return state;
    }


    public void setOnDanMuItemClickListener(LiveDanMuBaseView.ItemClickListener listener) {

        // Only views idle at call time get the listener; a view flying then keeps its previous
        // one, and views made by a later setTextMax get none.
        for (LiveDanMuBaseView view : idleViews) {
            view.setOnDanMuItemClickListener(listener);

        }
    }




    public void recycleBusyViews() {
        // Each reset strips the view's flight listeners, so moving it to idle here is not undone
        // by a later onFlyEnd; row visibility is left as it is.
        for (LiveDanMuBaseView view : busyViews) {
            if(view!=null) {
                idleViews.add(view);
                view.reset();
            }

        }
        busyViews.clear();

        state = STATE_IDLE;
    }


    /**
     * Only idle views lose their listeners, and the pool is emptied, so tryAddItem fails until
     * setTextMax rebuilds it.
     */
    public void releaseViews() {
        for (LiveDanMuBaseView view : idleViews) {
            if(view!=null) {
                view.releaseListeners();
            }

        }
        idleViews.clear();
    }

    public void setDanMuSourceProvider(DanMuSourceProvider provider) {
        this.provider = provider;
    }

    /**
     * Return values are ignored; below API 19 the views do nothing.
     */
    public void pauseAll(){
        for(int i=0;i<busyViews.size();i++){
            busyViews.get(i).pauseAnimation();
        }
    }

    public void resumeAll(){
        for(int i=0;i<busyViews.size();i++){
            busyViews.get(i).resumeAnimation();
        }
    }
}
