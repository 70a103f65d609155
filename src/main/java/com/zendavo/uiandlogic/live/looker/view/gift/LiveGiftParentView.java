/*
 * Holds two gift banner slots, top and bottom LiveGiftView, and decides where each incoming gift
 * notification goes. A notification with the same uid and gift id as a slot's current gift joins
 * that slot. Otherwise it takes the first free slot, bottom first, or waits in pendingGifts. When
 * a slot finishes it posts event 65537. OnMainEvent then moves the oldest waiting item into the
 * free slot and pulls in every other waiting item that matches that slot's new gift.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import unnamed.HostList;
import unnamed.LiveEvent;
import com.telvetia.android.R;
import org.greenrobot.eventbus.Subscribe;

/**
 * 直播界面礼物飞入控制类
 */

public class LiveGiftParentView extends LinearLayout {

    /**
     * Items waiting for a free slot, oldest first; cleared on detach.
     */
    private List<HostList.HostItem> pendingGifts = new ArrayList<>();
    private View containerView;
    private LiveGiftView topGiftView;
    private LiveGiftView bottomGiftView;
    private Context context;

    public LiveGiftParentView(Context context) {
        this(context, null);
    }

    public LiveGiftParentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveGiftParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        // Registered when built; onAttachedToWindow checks first so it never registers twice.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        containerView = inflate(context, R.layout.yaobosdk_view_live_gift_parent, this);
        topGiftView = (LiveGiftView) containerView.findViewById(R.id.gift_top);
        topGiftView.setVisibility(GONE);
        bottomGiftView = (LiveGiftView) containerView.findViewById(R.id.gift_bottom);
        bottomGiftView.setVisibility(GONE);
    }

    // 展示礼物动画
    public synchronized void addGift(HostList.HostItem notifyEntity) {

        //如果和底下的礼物相似则也是加入动画段..
        if (bottomGiftView.matchesCurrent(notifyEntity)) {
            bottomGiftView.showGift(notifyEntity);
        } else if (topGiftView.matchesCurrent(notifyEntity)) {
            topGiftView.showGift(notifyEntity);
        } else {
            queueGift(notifyEntity);
        }
    }

    //这里就是先尝试底部是否有空闲动画，没有则再往上方..
    private void queueGift(HostList.HostItem notifyEntity) {
        // GONE means free: a LiveGiftView sets itself GONE when its exit animation ends.
        if (bottomGiftView.getVisibility() == View.GONE) {
            bottomGiftView.showGift(notifyEntity);
        } else if (topGiftView.getVisibility() == View.GONE) {
            topGiftView.showGift(notifyEntity);
        } else {
            pendingGifts.add(notifyEntity);
        }
    }

    //下个动画显示// 礼物显示
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMainEvent(LiveEvent event) {
        if (event != null && !((Activity) context).isFinishing()) {
            if (event.type == 65537 && pendingGifts.size() > 0) {
                if (bottomGiftView.getVisibility() == View.GONE) {
                    bottomGiftView.showGift(pendingGifts.remove(0));
                    setGiftViewData(bottomGiftView);
                } else if (topGiftView.getVisibility() == View.GONE) {
                    topGiftView.showGift(pendingGifts.remove(0));
                    setGiftViewData(topGiftView);
                }
            }
        }
    }

    /**
     * After a removal the index steps back so the item that shifted into that position is checked
     * too. Example: with [A, B, A] and A matching, the first A is taken, B is checked at index 0,
     * and the second A is then taken from index 1.
     */
    private void setGiftViewData(LiveGiftView giftView) {
        if (giftView != null) {
            for (int indexPending = 0; indexPending < pendingGifts.size(); indexPending++) {
                if (giftView.matchesCurrent(pendingGifts.get(indexPending))) {
                    giftView.showGift(pendingGifts.remove(indexPending));
                    indexPending--;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered again when a detached view comes back.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistered and emptied on detach, so queued items are lost if the view is later
        // attached again.
        EventBus.getDefault().unregister(this);
        pendingGifts.clear();
    }

}
