/*
 * Runs the viewer screen of a live stream. It reads a room id from the launching intent, asks the
 * server for the room, then either starts the stream or forwards to an end screen. Stream
 * callbacks and viewer-count updates are queued on the handler and processed in handleMessage,
 * which updates anchor income, queues like animations, toggles the media view's leave control, or
 * closes the room. Taps on the background count likes, which are sent in batches once per
 * three-second window. A global layout listener infers the soft keyboard from the window height
 * and swaps the bottom controls for the input area.
 */
package com.zendavo.uiandlogic.live.looker;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zendavo.uiandlogic.live.base.BaseFragmentActivity;
import com.zendavo.uiandlogic.live.looker.view.LiveBottomEditText;
import com.zendavo.uiandlogic.live.looker.view.LiveChatMsgView;
import com.zendavo.uiandlogic.live.looker.view.LiveMediaView;
import com.zendavo.uiandlogic.live.looker.view.LiveTopPersonView;
import com.zendavo.uiandlogic.live.looker.view.LiveUserView;
import com.zendavo.uiandlogic.live.looker.view.VoteSurface;
import com.zendavo.uiandlogic.live.looker.view.danmu.LiveDanMuContainerView;
import com.zendavo.uiandlogic.live.looker.view.gift.LiveAnimationParentView;
import com.zendavo.uiandlogic.live.looker.view.gift.LiveGiftListView;
import com.zendavo.uiandlogic.live.looker.view.gift.LiveGiftParentView;

import java.util.Random;

import org.greenrobot.eventbus.ThreadMode;

import com.telvetia.android.R;
import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.SafeHandler;
import org.greenrobot.eventbus.EventBus;
import unnamed.ApiError;
import unnamed.ApiCallback;
import unnamed.UserSession;
import unnamed.LiveEvent;
import unnamed.LiveRoomResponse;
import unnamed.LiveRoomInfo;
import unnamed.ViewerCountInfo;
import unnamed.EventMessage;
import unnamed.PayInfo;
import unnamed.LiveCallbacks;
import unnamed.LiveDataManager;
import unnamed.LinkHostApi;
import unnamed.LiveStateManager;
import unnamed.LiveDanMuManager;
import unnamed.LiveGiftManager;
import org.greenrobot.eventbus.Subscribe;

/**
 * 观看直播页面
 */
public class LookerActivity extends BaseFragmentActivity implements SafeHandler.MessageCallback, View.OnClickListener, LiveCallbacks.LiveListener, LiveStateManager.LiveStateListener {
    private static final String TAG = "LookerActivity";

    /**
     * Handler message codes, built as offsets from one base so they stay distinct; handleMessage
     * switches on them.
     */
    private static final int MSG_BASE = 4096;
    private static final int MSG_SEND_TAPS = MSG_BASE + 1;
    private static final int MSG_LIVE_INFO = MSG_BASE + 2;
    private static final int MSG_EVENT = MSG_BASE + 3;

    private String liveUrl;
    private int userId;
    private String roomId;
    /**
     * Likes tapped since the last batch was sent; reset to 0 when MSG_SEND_TAPS is handled with a
     * cached room.
     */
    private int pendingTaps;
    private boolean hasPendingTaps;
    /**
     * Random value from 1 to 8, chosen once in initLive; it is sent with every tap batch and
     * passed to showLike.
     */
    private int praiseStep;
    private boolean keyboardShown; // 键盘是否显示
    /**
     * Set true once the stream reports it started and false whenever the room is closed from
     * handleMessage.
     */
    private boolean liveStarted;
    /**
     * Mirrors the last value given to setPlaybackEnabled, so handleMessage only calls it when the
     * state must change.
     */
    private boolean mediaPlaying;

    /**
     * Delivers this activity's queued messages back to handleMessage; pending work is removed and
     * the field nulled in onDestroy.
     */
    SafeHandler handler = new SafeHandler(this);

    RelativeLayout parentLayout;
    LiveMediaView mediaView;
    LiveTopPersonView topPersonView;
    RelativeLayout readyLayout;
    ImageView placeholderImage;
    ImageView loadingImage;
    ImageView loadingAnimImage;
    ImageView giftButton;
    LiveGiftListView giftListView;
    ImageView keyboardButton;
    View keyboardHintView;
    LiveGiftParentView giftParentView;
    LiveAnimationParentView giftAnimationView;
    LiveChatMsgView chatMsgView;
    LiveUserView userVipView;
    LiveDanMuContainerView danMuView;
    VoteSurface praiseSurface;
    LiveBottomEditText inputArea;
    ImageView closeHolidayButton;
    View bottomButtonsLayout;

    @Override
    public void handleMessage(Message message) {
        if (!this.isFinishing()) {
            switch(message.what) {
                case MSG_LIVE_INFO:
                    // Only ViewerCountInfo payloads are acted on; any other object is dropped.
                    if (message.obj != null && message.obj instanceof ViewerCountInfo) {
                        ViewerCountInfo info = (ViewerCountInfo)message.obj;
                        if (info != null) {
                            // A status of 1 updates the running room; any other status closes it,
                            // with or without an end screen depending on whether a room is cached.
                            if (info.getStatus() == 1) {
                                if (LiveDataManager.getInstance().getCurrentRoom() != null) {
                                    // Writes the reported income into the room cached by
                                    // LiveDataManager, skipped when no room has been cached yet.
                                    LiveDataManager.getInstance().getCurrentRoom().anchor.income = info.getIncome();
                                }

                                // Like entries are queued only when the count is positive and the
                                // list is non-null and non-empty.
                                if (info.getTopCount() > 0 && info.getTopList() != null && info.getTopList().size() > 0) {
                                    this.praiseSurface.enqueueLikes(info.getTopList());
                                }

                                // A non-zero count enables playback if it is off, zero disables it
                                // if it is on; e.g. count 5 with mediaPlaying false calls
                                // setPlaybackEnabled(true).
                                if (info.getViewerCount() != 0) {
                                    if (!this.mediaPlaying) {
                                        this.setPlaybackEnabled(true);
                                    }
                                } else if (this.mediaPlaying) {
                                    this.setPlaybackEnabled(false);
                                }
                            } else if (LiveDataManager.getInstance().getCurrentRoom() == null) {
                                this.releaseMedia();
                                this.liveStarted = false;
                                this.chatMsgView.removeMessage(this.roomId);
                                LinkHostApi.exitLive(this.roomId);
                                this.finish();
                            } else {
                                // Builds the end summary from the cached room plus the income in
                                // this update, opens the end screen, then releases the stream and
                                // leaves chat and room.
                                this.hideKeyboard(this.parentLayout);
                                LiveRoomInfo endInfo = new LiveRoomInfo();
                                endInfo.userId = UserSession.getUid();
                                endInfo.hostId = LiveDataManager.getInstance().getCurrentRoom().viewer.hostId;
                                endInfo.hostName = LiveDataManager.getInstance().getCurrentRoom().anchor.nickname;
                                endInfo.income = info.getIncome();
                                endInfo.roomId = this.roomId;
                                endInfo.anchor = LiveDataManager.getInstance().getCurrentRoom().viewer;
                                LiveWatchEndActivity.start(this, endInfo);
                                this.releaseMedia();
                                this.finish();
                                this.chatMsgView.removeMessage(this.roomId);
                                LinkHostApi.exitLive(this.roomId);
                                this.liveStarted = false;
                            }
                        }
                    }
                    break;
                case MSG_SEND_TAPS:
                    // Sends only when a room is cached; otherwise pendingTaps keeps its count and
                    // the next tap schedules another attempt.
                    if (LiveDataManager.getInstance().getCurrentRoom() != null) {
                        // Sends the anchor id, the tap count and praiseStep as strings, e.g. 4
                        // taps with step 3 gives "4" and "3", then resets the batch.
                        LinkHostApi.sendTaps(LiveDataManager.getInstance().getCurrentRoom().anchor.id, String.valueOf(this.pendingTaps), String.valueOf(this.praiseStep));
                        this.pendingTaps = 0;
                        this.hasPendingTaps = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the "livedata" bundle; a missing bundle leaves liveUrl and roomId null and userId 0,
     * while missing keys give "" for the strings and 0 for uid.
     */
    private void readIntentData() {
        Bundle bundleExtra = this.getIntent().getBundleExtra("livedata");
        if (bundleExtra != null) {
            this.liveUrl = bundleExtra.getString("live_url", "");
            this.userId = bundleExtra.getInt("uid");
            this.roomId = bundleExtra.getString("room_id", "");
        }

    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.yaobosdk_activity_live_looker);
        EventBus.getDefault().register(this);
        LiveStateManager.getInstance().addListener(this);
        this.readIntentData();
        this.bindViews();
        this.initLive();
    }

    /**
     * Looks up the views, wires the click listeners and ends with the loading animation running
     * and the margins set for a hidden keyboard.
     */
    private void bindViews() {
        this.parentLayout = (RelativeLayout)this.findViewById(R.id.rl_parent);
        this.parentLayout.setOnClickListener(this);
        // Returning true consumes the touch so the parent's onClick does not fire; while the
        // keyboard is shown, a touch outside the input therefore closes it instead of counting a
        // like.
        this.parentLayout.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0.0F;
            boolean tracking = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger.log(TAG, "ACTION_DOWN");
                    if (LookerActivity.this.keyboardShown && LookerActivity.this.isTouchOutside(LookerActivity.this.inputArea, motionEvent)) {
                        return true;
                    }

                    this.downX = motionEvent.getX();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    Logger.log(TAG, "ACTION_MOVE");
                    if (LookerActivity.this.keyboardShown && LookerActivity.this.isTouchOutside(LookerActivity.this.inputArea, motionEvent)) {
                        return true;
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Logger.log(TAG, "ACTION_UP");
                    this.tracking = false;
                    // On release outside the input, the input is hidden, its text cleared and the
                    // keyboard dismissed.
                    if (LookerActivity.this.keyboardShown && LookerActivity.this.isTouchOutside(LookerActivity.this.inputArea, motionEvent)) {
                        LookerActivity.this.inputArea.setVisibility(View.GONE);
                        LookerActivity.this.inputArea.getContentView().setText("");
                        LookerActivity.this.hideKeyboard(LookerActivity.this.parentLayout);
                        return true;
                    }
                }

                // Returning false lets normal click handling run, so a plain tap reaches onClick
                // and counts as a like.
                return false;
            }
        });
        this.mediaView = (LiveMediaView)this.findViewById(R.id.vv_media);
        this.topPersonView = (LiveTopPersonView)this.findViewById(R.id.vv_live_top);
        this.readyLayout = (RelativeLayout)this.findViewById(R.id.rl_looker_ready);
        this.loadingImage = (ImageView)this.findViewById(R.id.iv_loading);
        this.loadingAnimImage = (ImageView)this.findViewById(R.id.iv_loading_anim);
        this.giftButton = (ImageView)this.findViewById(R.id.btn_gift);
        this.giftButton.setOnClickListener(this);
        this.giftListView = (LiveGiftListView)this.findViewById(R.id.live_gift_view);
        this.giftAnimationView = (LiveAnimationParentView)this.findViewById(R.id.gift_animation);
        this.giftParentView = (LiveGiftParentView)this.findViewById(R.id.gift_parent);
        this.userVipView = (LiveUserView)this.findViewById(R.id.vv_user_vip);
        this.chatMsgView = (LiveChatMsgView)this.findViewById(R.id.rl_lv_chat);
        this.danMuView = (LiveDanMuContainerView)this.findViewById(R.id.danmu);
        this.praiseSurface = (VoteSurface)this.findViewById(R.id.vv_praise);
        this.keyboardButton = (ImageView)this.findViewById(R.id.iv_keyboard);
        this.keyboardButton.setOnClickListener(this);
        this.keyboardHintView = this.findViewById(R.id.vv_keyboard_hint);
        this.inputArea = (LiveBottomEditText)this.findViewById(R.id.input_area);
        this.closeHolidayButton = (ImageView)this.findViewById(R.id.iv_close_holiday);
        this.closeHolidayButton.setOnClickListener(this);
        this.bottomButtonsLayout = this.findViewById(R.id.ll_bottom_btn);
        // Margins start at the 51dp used while the keyboard is hidden.
        this.setLoadingVisible(true);
        this.setBottomMargins(false);
    }

    private void initLive() {
        // nextInt(8) gives 0 to 7 and the increment shifts it to 1 to 8.
        this.praiseStep = (new Random()).nextInt(8);
        ++this.praiseStep;
        this.listenKeyboardVisibility(this.parentLayout);
        // This activity, the top bar, chat and VIP views and both managers are registered with
        // LiveCallbacks so they all receive stream events; the gift manager is given its three
        // views before it is registered.
        LiveCallbacks.getInstance().register(this);
        LiveCallbacks.getInstance().register(this.topPersonView);
        LiveCallbacks.getInstance().register(this.chatMsgView);
        LiveCallbacks.getInstance().register(this.userVipView);
        this.giftListView.setLiveId(this.roomId);
        LiveGiftManager.getInstance().init(this.giftParentView, this.giftAnimationView, this.giftListView);
        LiveCallbacks.getInstance().register(LiveGiftManager.getInstance());
        LiveDanMuManager.getInstance().attach(this.danMuView);
        LiveCallbacks.getInstance().register(LiveDanMuManager.getInstance());
        // The room request comes last so every listener is registered before any stream callback
        // can arrive.
        this.requestRoomInfo();
        this.refreshAccountInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    }

    /**
     * Enters the room by roomId and fetches it. Success with both viewer and anchor present either
     * caches the response and starts the stream (status 1) or shows the end screen; missing fields
     * or a failed request show a toast and finish.
     */
    private void requestRoomInfo() {
        LinkHostApi.enterLive(this.roomId);
        LinkHostApi.fetchRoomInfo("1", this.roomId, new ApiCallback<LiveRoomResponse>() {
            @Override
            public void onSuccess(LiveRoomResponse liveRoomResponse) {
                // Skips the result if the screen is already closing.
                if (!LookerActivity.this.isFinishing()) {
                    if (liveRoomResponse != null && liveRoomResponse.viewer != null && liveRoomResponse.anchor != null) {
                        if (liveRoomResponse.status == 1) {
                            LiveDataManager.getInstance().setRoomResponse(liveRoomResponse);
                            LinkHostApi.enterLive(liveRoomResponse.anchor.id);
                            // Uses the anchor's name, or fallbackName when name is null or empty,
                            // and the viewer's user id as the stream id.
                            LookerActivity.this.playMedia(TextUtils.isEmpty(liveRoomResponse.anchor.name) ? liveRoomResponse.anchor.fallbackName : liveRoomResponse.anchor.name, liveRoomResponse.viewer.getUserId());
                            LookerActivity.this.topPersonView.bind(768, liveRoomResponse.viewer, (int) liveRoomResponse.anchor.income, liveRoomResponse.anchor.id, 0);
                        } else {
                            LookerActivity.this.hideKeyboard(LookerActivity.this.parentLayout);
                            LiveRoomInfo endInfo = new LiveRoomInfo();
                            endInfo.userId = UserSession.getUid();
                            endInfo.hostId = liveRoomResponse.viewer.hostId;
                            endInfo.hostName = liveRoomResponse.anchor.nickname;
                            endInfo.income = liveRoomResponse.anchor.income;
                            endInfo.roomId = LookerActivity.this.roomId;
                            endInfo.anchor = liveRoomResponse.viewer;
                            LiveWatchEndActivity.start(LookerActivity.this, endInfo);
                            LinkHostApi.exitLive(LookerActivity.this.roomId);
                            LookerActivity.this.finish();
                        }
                    } else {
                        Toast.makeText(LookerActivity.this, "获取房间信息失败", Toast.LENGTH_SHORT).show();
                        LookerActivity.this.finish();
                    }
                }
            }

            @Override
            public void onFailure(ApiError apiError, int code, String message, LiveRoomResponse liveRoomResponse) {
                if (!LookerActivity.this.isFinishing()) {
                    Toast.makeText(LookerActivity.this, "获取房间信息失败，请检查您的网络！", Toast.LENGTH_SHORT).show();
                    LookerActivity.this.finish();
                }
            }
        });
    }

    public void onRetry() {
    }

    private void playMedia(String name, String id) {
        // id must be a decimal integer string, or Integer.parseInt throws NumberFormatException.
        this.mediaView.bindStream(name, Integer.parseInt(id));
    }

    private void releaseMedia() {
        this.mediaView.unbindStream();
    }

    @Override
    protected void onDestroy() {
        // Releases the stream and the shared managers, removes chat messages for the room, leaves
        // it, and drops queued handler work before unregistering from LiveCallbacks and EventBus.
        this.releaseMedia();
        LiveStateManager.getInstance().release();
        LiveDataManager.getInstance().release();
        LiveGiftManager.getInstance().release();
        LiveDanMuManager.getInstance().release();
        this.chatMsgView.removeMessage(this.roomId);
        LinkHostApi.exitLive(this.roomId);
        this.handler.removeCallbacksAndMessages(null);
        LiveCallbacks.getInstance().unregister(this.roomId);
        this.handler = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            // Uses RELATIVE_TO_SELF for every value, so the image slides from x = 0 to one full
            // width of itself and repeats forever with restart mode.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            // Each pass lasts 800 ms.
            animation.setDuration(800L);
            animation.setFillAfter(false);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setRepeatMode(Animation.RESTART);
            animation.setRepeatCount(Animation.INFINITE);
            this.loadingAnimImage.setVisibility(View.VISIBLE);
            this.loadingAnimImage.startAnimation(animation);
        } else {
            // Clearing the animation stops the infinite repeat before the image is hidden.
            this.loadingAnimImage.clearAnimation();
            this.loadingAnimImage.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps left, top and right margins and sets the bottom of the chat and like views to 10dp
     * when the keyboard is shown or 51dp otherwise; setLayoutParams reapplies them so the layout
     * updates.
     */
    private void setBottomMargins(boolean isKeyboardShown) {
        RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams)this.chatMsgView.getLayoutParams();
        RelativeLayout.LayoutParams praiseParams = (RelativeLayout.LayoutParams)this.praiseSurface.getLayoutParams();
        if (isKeyboardShown) {
            chatParams.setMargins(chatParams.leftMargin, chatParams.topMargin, chatParams.rightMargin, DisplayUtils.dpToPx(10.0F, this));
            praiseParams.setMargins(praiseParams.leftMargin, praiseParams.topMargin, praiseParams.rightMargin, DisplayUtils.dpToPx(10.0F, this));
        } else {
            praiseParams.setMargins(praiseParams.leftMargin, praiseParams.topMargin, praiseParams.rightMargin, DisplayUtils.dpToPx(51.0F, this));
            chatParams.setMargins(chatParams.leftMargin, chatParams.topMargin, chatParams.rightMargin, DisplayUtils.dpToPx(51.0F, this));
        }

        this.chatMsgView.setLayoutParams(chatParams);
        this.praiseSurface.setLayoutParams(praiseParams);
    }

    /**
     * Records the state, hides the keyboard when enabling, and shows or hides the media view's
     * leave control.
     */
    private void setPlaybackEnabled(boolean enabled) {
        this.mediaPlaying = enabled;
        if (enabled) {
            this.hideKeyboard(this.parentLayout);
        }
        this.mediaView.setLeaveVisible(enabled);
    }

    /**
     * Passes the account's PayInfo to the input area and gift list; a failure is only logged. It
     * runs from initLive and on a LiveEvent of type 131074.
     */
    public void refreshAccountInfo() {
        LinkHostApi.fetchAccountInfo(new ApiCallback<PayInfo>() {
            @Override
            public void onSuccess(PayInfo payInfo) {
                Logger.log(TAG, "更新账户信息成功");
                if (!LookerActivity.this.isFinishing()) {
                    LookerActivity.this.inputArea.setPayInfo(payInfo);
                    LookerActivity.this.giftListView.setPayInfo(payInfo);
                }

            }

            @Override
            public void onFailure(ApiError apiError, int code, String message, PayInfo payInfo) {
                if (!LookerActivity.this.isFinishing()) {
                }

                Logger.log(TAG, "更新账户信息失败");
            }
        });
    }

    @Override
    public void onLiveStarted() {
        Logger.log(TAG, "开启流成功");
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                LookerActivity.this.liveStarted = true;
                LookerActivity.this.readyLayout.setVisibility(View.GONE);
                LookerActivity.this.chatMsgView.joinChat(LookerActivity.this.roomId);
                LookerActivity.this.setLoadingVisible(false);
                if ("Y".equals(LiveDataManager.getInstance().getCurrentRoom().anchor.followFlag)) {
                    LookerActivity.this.setPlaybackEnabled(true);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onNetworkPoor() {
        Logger.log(TAG, "网络差");
    }

    @Override
    public void onLiveError() {
        Logger.log(TAG, "直播出错");
        this.finish();
    }

    @Override
    public void onClick(View view) {
        Logger.log(TAG, "点击按钮");
        if (view.getId() == R.id.btn_gift) {
            Logger.log(TAG, "点击礼物按钮");
            if (!this.giftListView.isShowing()) {
                this.giftListView.show();
            }
        } else if (view.getId() == R.id.iv_keyboard) {
            this.keyboardHintView.setVisibility(View.GONE);
            this.inputArea.setVisibility(View.VISIBLE);
            this.showKeyboardByIMM(this.inputArea.getContentView());
        } else if (view.getId() == R.id.rl_parent) {
            if (LiveDataManager.getInstance().getCurrentRoom() != null && LiveDataManager.getInstance().getCurrentRoom().viewer.getUserId() != null && !UserSession.getUid().equals(LiveDataManager.getInstance().getCurrentRoom().viewer.getUserId())) {
                ++this.pendingTaps;
                this.hasPendingTaps = true;
                this.praiseSurface.showLike(this.praiseStep);
                // The first tap schedules one send three seconds later and later taps only raise
                // the count; e.g. five taps within two seconds produce one send of "5".
                if (!this.handler.hasMessages(MSG_SEND_TAPS)) {
                    this.handler.sendEmptyMessageDelayed(MSG_SEND_TAPS, 3000L);
                }
            }
        } else if (view.getId() == R.id.iv_close_holiday) {
            this.finish();
        }

    }

    /**
     * The view is made focusable and focused first so the input method has a target.
     */
    public void showKeyboardByIMM(View view) {
        view.setFocusable(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.parentLayout.getWindowToken(), 0);
    }

    /**
     * Returns true when the point lies outside the view's window bounds, with the top edge
     * extended 10dp upward; strict comparisons count the edges as outside, and a null view gives
     * false. E.g. top 1000, height 100, 10dp as 30px: y 975 is inside, y 965 outside.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        if (view != null) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = view.getMeasuredHeight() + top;
            int right = view.getMeasuredWidth() + left;
            return event.getX() > left && event.getX() < right && event.getY() > top - DisplayUtils.dpToPx(10.0F, this) && event.getY() < bottom ? false : true;
        } else {
            return false;
        }
    }

    /**
     * On every layout pass, compares the root view's height with the bottom of the visible frame;
     * a gap over 200px means the keyboard is shown, e.g. 1920 minus 1100 gives 820. keyboardShown
     * makes changes apply only on transitions.
     */
    private void listenKeyboardVisibility(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                int rootHeight = view.getRootView().getHeight();
                int heightDiff = rootHeight - rect.bottom;
                if (heightDiff > 200) {
                    if (!LookerActivity.this.keyboardShown) {
                        LookerActivity.this.keyboardShown = true;
                        LookerActivity.this.setBottomMargins(true);
                        LookerActivity.this.giftButton.setVisibility(View.INVISIBLE);
                        LookerActivity.this.bottomButtonsLayout.setVisibility(View.INVISIBLE);
                        LookerActivity.this.closeHolidayButton.setVisibility(View.INVISIBLE);
                        LookerActivity.this.inputArea.setVisibility(View.VISIBLE);
                        LookerActivity.this.topPersonView.setVisibility(View.INVISIBLE);
                    }
                } else if (LookerActivity.this.keyboardShown) {
                    LookerActivity.this.keyboardShown = false;
                    LookerActivity.this.setBottomMargins(false);
                    // Hiding the keyboard also hides the input and discards any typed text.
                    LookerActivity.this.inputArea.setVisibility(View.GONE);
                    LookerActivity.this.inputArea.getContentView().setText("");
                    LookerActivity.this.giftButton.setVisibility(View.VISIBLE);
                    LookerActivity.this.bottomButtonsLayout.setVisibility(View.VISIBLE);
                    LookerActivity.this.closeHolidayButton.setVisibility(View.VISIBLE);
                    LookerActivity.this.topPersonView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onViewerCountUpdate(ViewerCountInfo info) {
        Message message = Message.obtain();
        message.what = MSG_LIVE_INFO;
        message.obj = info;
        this.handler.sendMessage(message);
    }

    @Override
    public void onEventMessage(EventMessage eventMessage) {
        Message message = Message.obtain();
        message.what = MSG_EVENT;
        message.obj = eventMessage;
        this.handler.sendMessage(message);
    }

    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public void OnMainEvent(LiveEvent event) {
        if (event != null && !this.isFinishing()) {
            if (event.type == 131074) {
                this.refreshAccountInfo();
            }
        }

    }
}
