/*
 * Bottom gift panel for a live room: it slides a pager of gifts in and out, shows the user's coin
 * balance, and sends the selected gift through LinkHostApi. show() reloads the gifts, reads the
 * cached balance and animates the panel in; hide() ends any combo and animates it out, and each
 * notifies the VisibilityListener only on a real change of state. Sending compares the balance
 * with the gift price, deducts the price locally before the request answers and gives it back on
 * failure. Type-1 gifts enter a 10-second combo mode in which each tap sends a growing count. The
 * view registers on EventBus when built, so release() must be called to unregister it.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavo.uiandlogic.pay.WalletRechargeActivity;

import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.GiftBean;
import unnamed.GiftBurstBean;
import unnamed.LiveConfig;
import unnamed.LiveEvent;
import com.telvetia.android.R;
import unnamed.LinkHostApi;
import unnamed.PayInfo;
import unnamed.RoomManager;
import unnamed.SessionManager;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ConfirmDialog;
import android.animation.AnimatorListenerAdapter;
import unnamed.ViewUtils;

/**
 * 直播礼物列表布局
 */
public class LiveGiftListView extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept so release() can null it; isActivityFinishing() then reports true and most callbacks
     * stop touching the UI.
     */
    private Context context;

    //礼物显示容器
    private GiftPagerView pagerView;
    private TextView accountText, sendText, rechargeText;

    //动画处理
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    //礼物底部的指示器
    private LiveGiftIndicator indicator;

    //连击Layout
    private LiveGiftTitleTip titleTip;
    private long showTime;
    /**
     * Atomic because the request failure callback adds to it; loading and deducting clamp it at
     * zero.
     */
    private AtomicLong balance = new AtomicLong(0);
    /**
     * Empty until setLiveId() is called; every gift request carries the value held at send time.
     */
    private String liveId = "";
    /**
     * Combo button that replaces sendText while a combo countdown runs; clicking it sends the same
     * gift again.
     */
    private View lianjiLayout;
    private TextView lianjiTimeText;
    private CountDownTimer countDownTimer;
    /**
     * Built on the first tap with too little balance and reused for every later one.
     */
    private ConfirmDialog rechargeDialog;

    // 礼物发送监听
    public interface GiftSendListener {
        void onGiftSend(GiftBean gift, int count);
    }

    private GiftSendListener giftSendListener;
    private VisibilityListener visibilityListener;

    public LiveGiftListView(Context context) {
        super(context);
        initView(context);
    }

    public LiveGiftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveGiftListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

        this.context = context;

        inflate(context, R.layout.yaobosdk_view_live_gift_panel, this);
        pagerView = (GiftPagerView) findViewById(R.id.gift_pager_view);

        accountText = (TextView) findViewById(R.id.tv_account);
        sendText = (TextView) findViewById(R.id.tv_send);
        rechargeText = (TextView) findViewById(R.id.tv_recharge);

        indicator = (LiveGiftIndicator) findViewById(R.id.live_gift_indicator);

        lianjiLayout = findViewById(R.id.rl_lianji);
        lianjiTimeText = (TextView) findViewById(R.id.tv_lianji_time);
        titleTip = (LiveGiftTitleTip) findViewById(R.id.live_gift_title_tip);

        pagerView.setGiftPagerCallBack(pagerCallback);

        // Starts INVISIBLE so isShowing() is false until show() runs.
        setVisibility(INVISIBLE);
        lianjiLayout.setVisibility(GONE);

        // Taps that reach the panel itself rather than a clickable child close it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    hide();
                }
            }
        });

        sendText.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        lianjiLayout.setOnClickListener(this);
        // Registered here and unregistered only in release(); without that call EventBus keeps
        // delivering to this view.
        EventBus.getDefault().register(this);

        createAnimators();
    }

    /**
     * Both animators move translationY between the slide distance and 0 over 100 ms. Their
     * listeners make the view visible when either one starts, and the hide listener makes it
     * INVISIBLE when the hide ends.
     */
    private void createAnimators() {
        showAnimator = ObjectAnimator.ofFloat(this, "translationY", ViewUtils.getSlideDistance(), 0);
        showAnimator.setDuration(100);
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.addListener(showAnimatorListener);
        hideAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, ViewUtils.getSlideDistance());
        hideAnimator.setDuration(100);
        hideAnimator.addListener(hideAnimatorListener);
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(View view, boolean visible);
    }

    public void setIsShowListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * A null context, which is the state after release(), counts as finishing. A context that is
     * not an Activity never counts as finishing.
     */
    private boolean isActivityFinishing() {
        if (context == null) {
            return true;
        } else {
            if (context instanceof Activity) {
                return ((Activity) context).isFinishing();
            } else {
                return false;
            }
        }
    }

    // 以下是方法部分
    // 判断当前界面是否显示
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {

        if (isActivityFinishing()) {
            return;
        }

        // The gifts are reloaded and RoomManager is reset on every call, even when the panel is
        // already showing.
        pagerView.reloadGifts();

        RoomManager.getInstance().reset();

        // Balance reload, the show animation and the listener callback happen only on a
        // hidden-to-shown transition, so repeated show() calls do not refire them.
        // A running hide counts as hidden: its start made the panel visible and its end would hide it.
        if (!isShowing() || hideAnimator.isRunning()) {
            // Cancelling here keeps the hide animator's end listener from making the panel
            // INVISIBLE right after it has been shown again.
            hideAnimator.cancel();
            showTime = System.currentTimeMillis();
            //刷新接口 //请求余额

            loadBalance();

            // With reduced motion the panel appears at once and the slide animator is skipped.
            if (AppUtils.isReduceMotion()) {
                setVisibility(VISIBLE);
            } else {
                showAnimator.start();
            }
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(this, true);
            }
        }
    }

    /**
     * Clears the combo count and stops the countdown before hiding, so a combo never survives a
     * close. Does nothing when already hidden, so the listener hears one false per visible period.
     */
    public void hide() {
        if (isShowing()) {

            pagerView.getGiftBurstBean().reset();
            cancelCountDown();

            if (AppUtils.isReduceMotion()) {
                setVisibility(INVISIBLE);
            } else {
                hideAnimator.start();
            }

            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(this, false);
            }
        }
    }

    /**
     * The balance is clamped at zero and cached under "u_g_a_a" for the next loadBalance(), while
     * the label shows the raw wallet value. Example: a wallet of -5 stores 0 but displays "-5".
     */
    public void setPayInfo(PayInfo payInfo) {
        if (payInfo != null && payInfo.wallet != null) {
            balance.set(payInfo.wallet.getBalance());
            if (balance.get() < 0) {
                balance.set(0);
            }
            accountText.setText("" + payInfo.wallet.getBalance());
            SessionManager.put(LiveConfig.PREF_NAME, "u_g_a_a", balance.get());
        }
    }

    /**
     * Shows the cached "u_g_a_a" value, or 0 if none, at once, then posts a LiveEvent of type
     * 131074.
     */
    private void loadBalance() {
        if (!isActivityFinishing()) {
            balance.set(SessionManager.get(getContext(), "u_g_a_a", 0L));
            if (balance.get() < 0) {
                balance.set(0);
            }
            accountText.setText(balance.get() + "");
            EventBus.getDefault().post(new LiveEvent(131074));
        }
    }

    @Override
    public void onClick(View v) {
        // The send button and the combo button take the same path; only the recharge button opens
        // the wallet screen directly.
        if (v.getId() == R.id.tv_send || v.getId() == R.id.rl_lianji) {
            onSendClicked();
        } else if (v.getId() == R.id.tv_recharge) {
            if (isActivityFinishing()) {
                return;
            }
            //打开调转页面
            context.startActivity(new Intent(context, WalletRechargeActivity.class));
        }
    }

    /**
     * The checks run in order: finishing, then no selection (toast), then a price above the
     * balance (recharge dialog). Example: with a balance of 50 and a price of 100 the dialog shows
     * and nothing is sent.
     */
    private void onSendClicked() {

        if (isActivityFinishing()) {
            return;
        }

        GiftBurstBean giftBurstBean = pagerView.getGiftBurstBean();
        GiftBean gift = giftBurstBean.gift;

        if (gift == null) {
            Toast.makeText(context, "请选中一个礼物!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (balance.get() < gift.getPrice()) {
            if (rechargeDialog == null) {
                rechargeDialog = new ConfirmDialog(getContext());
                rechargeDialog.setPositiveButton("去充值", new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(Dialog dialog) {
                        getContext().startActivity(new Intent(getContext(), WalletRechargeActivity.class));
                    }
                })
                        .setNegativeButton("取消", new ConfirmDialog.CancelListener() {

                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setMessage("余额不足啦，赶紧去充值");
            }

            rechargeDialog.show();
            return;
        }
        // Types 2 and 4, and any type other than 1, send one gift and close the panel. Only type 1
        // keeps the panel open for combos.
        if (gift.getType() == 2 || gift.getType() == 4) {
            sendGiftRequest(gift, 1, gift.getPrice());
            if (isShowing()) {
                hide();
            }
        } else if (gift.getType() == 1) {
            //显示连击的布局
            sendText.setVisibility(View.GONE);
            lianjiLayout.setVisibility(VISIBLE);
            //连击加1
            giftBurstBean.count++;
            //连击发送礼物
            sendGiftRequest(gift, giftBurstBean.count, gift.getPrice());
            //开始连击倒计时
            startCountDown();
        } else {
            sendGiftRequest(gift, 1, gift.getPrice());
            if (isShowing()) {
                hide();
            }
        }
    }

    /**
     * 发送礼物到服务器
     */
    private void sendGiftRequest(final GiftBean gift, final int count, final int price) {

        // Copied into a local so the request uses the room id in effect when the gift was sent.
        final String liveId = this.liveId;

        LinkHostApi.sendGift(liveId, count, gift.getId(), new ApiCallback<ApiResponse>() {

            @Override
            public void onSuccess(ApiResponse apiResponse) {
                if (giftSendListener != null) {
                    giftSendListener.onGiftSend(gift, count);
                }
            }

            @Override
            public void onFailure(ApiError error, int code, String msg, ApiResponse apiResponse) {
                // The gift was not sent: the price taken below is given back and the balance is
                // asked for again.
                balance.addAndGet(price);
                if (!isActivityFinishing()) {
                    accountText.setText(balance.get() + "");
                    Toast.makeText(getContext(), "礼物发送失败", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new LiveEvent(131074));
                }
            }
        });

        balance.set(balance.get() - price);
        if (balance.get() < 0) {
            balance.set(0);
        }

        accountText.setText(balance.get() + "");

    }

    public void setOnGiftSendListener(GiftSendListener listener) {
        this.giftSendListener = listener;
    }

    /**
     * Choosing a real gift, clearing the selection, losing the gift list or changing page all end
     * the combo. A combo count therefore never carries over to another gift or page.
     */
    private GiftPagerView.GiftPagerCallback pagerCallback = new GiftPagerView.GiftPagerCallback() {

        @Override
        public void onGiftSelected(GiftBean gift) {
            if (!isActivityFinishing()) {
                // A null selection does not end the combo here, but the title tip still hides.
                if (gift != null) {
                    cancelCountDown();
                }
                titleTip.updateGift(gift);
            }
        }

        @Override
        public void onSelectionCleared() {
            if (!isActivityFinishing()) {
                cancelCountDown();
            }
        }

        @Override
        public void onGiftsUnavailable() {
            if (!isActivityFinishing()) {
                cancelCountDown();
            }
        }

        @Override
        public void onPageChanged(int newPage, int count) {
            if (!isActivityFinishing()) {
                indicator.updatePages(newPage, count);
                cancelCountDown();
            }
        }

        @Override
        public void onLoadError() {
            // The error toast appears only while the panel is visible.
            if (isShowing()) {
                Toast.makeText(getContext(), "礼物列表获取失败，请稍后重试", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGiftsLoaded() {
            // Panels are rebuilt only while the panel is visible; show() reloads the gifts anyway.
            if (!isActivityFinishing() && isShowing()) {
                pagerView.refreshPanels();
            }
        }
    };

    /**
     * Calls onFinish() directly so the send button returns and the burst count resets at once,
     * then cancel() stops further ticks. The timer object is kept, so a later call runs the same
     * reset again.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    //开始一个倒计时
    private void startCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        //连击礼物播放计时
        countDownTimer = new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isActivityFinishing()) {
                    lianjiLayout.setVisibility(VISIBLE);
                    sendText.setVisibility(GONE);
                    lianjiTimeText.setText("" + millisUntilFinished / 1000);
                }
            }

            @Override
            public void onFinish() {
                //取消倒计时的布局
                if (!isActivityFinishing()) {
                    lianjiLayout.setVisibility(GONE);
                    sendText.setVisibility(VISIBLE);
                    //重置连击礼物的数量
                    pagerView.getGiftBurstBean().reset();
                }
            }
        };
        countDownTimer.start();
        lianjiLayout.setVisibility(VISIBLE);
        sendText.setVisibility(GONE);
        // Set at once so the label is filled before the first tick.
        lianjiTimeText.setText("9");
    }

    /**
     * Unregisters from EventBus and drops the context. After this, isActivityFinishing() returns
     * true and pending callbacks skip their UI work.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        context = null;
    }

    /**
     * Delivered on the main thread; event type 65539 hides the panel and type 65538 calls
     * pagerView.getGiftList().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMainEvent(LiveEvent event) {
        if (event != null && !isActivityFinishing()) {
            if (event.type == 65539) {
                this.hide();
            } else if (event.type == 65538) {
                pagerView.getGiftList();
            }
        }
    }

    //显示动画
    private AnimatorListenerAdapter showAnimatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            setVisibility(VISIBLE); // 让自己可见
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!isActivityFinishing()) {
                setVisibility(VISIBLE);
            }
        }
    };

    /**
     * isShowing() stays true during the whole hide animation and turns false only when this
     * listener makes the view INVISIBLE.
     */
    private AnimatorListenerAdapter hideAnimatorListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            setVisibility(VISIBLE); // 让自己可见
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!isActivityFinishing()) {
                setVisibility(INVISIBLE);
            }

        }
    };


}
