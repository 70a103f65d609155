/*
 * Shows the top bar of a live room: the streamer's avatar and name, accumulated income,
 * viewer-count text and a horizontal row of viewer avatars. Viewer-count, income and list-change
 * callbacks from LiveCallbacks.ViewerListener are turned into messages for a Handler on the thread
 * that created the view. That Handler updates the shared LiveDataManager and the widgets. bind
 * must come first: it stores displayType, liveId and the counts, fills the header and, when the
 * room is not the logged-in user's, fetches the viewer list. Avatar-list refreshes are throttled
 * to one per refreshInterval, and a request that arrives too early is retried later.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.DefaultAvatar;
import unnamed.DisplayUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.HostList;
import unnamed.LinkHostApi;
import unnamed.LiveCallbacks;
import unnamed.LiveDataManager;
import unnamed.LiveEvent;
import unnamed.LiveUserAdapter;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.R;
import unnamed.SpacingDecoration;
import unnamed.UserInfo;
import unnamed.UserListResponse;
import unnamed.UserSession;
import unnamed.ViewerCountInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import org.greenrobot.eventbus.Subscribe;

public class LiveTopPersonView extends LinearLayout implements View.OnClickListener, LiveCallbacks.ViewerListener {
    private static final String TAG = "LiveTopPersonView";
    private Context context;
    private LiveDataManager dataManager;
    private TextView incomeText;
    private RoundedImageView avatarImage;
    private LinearLayout incomeLayout;
    private ImageView lightImage;
    private TextView hotCountText;
    private TextView personCountText;
    private TextView liveTimeText;
    private TextView authorName;
    private TextView viewerCountText;
    private RecyclerView liveUserRecycler;
    private RelativeLayout liveLayout;
    private RelativeLayout authorLayout;

    private RelativeLayout hotLayout;

    /**
     * Selects wording and layout: 256, 512 and 768 are handled in setSeeCount and setData. Any
     * other value gets the default "人" suffix and leaves layout visibility unchanged.
     */
    private int displayType;
    private UserInfo userInfo;
    private String liveId;
    /**
     * Latest total viewer count, from bind or from a type-1 count update. The refresh handler
     * compares it with 10.
     */
    private int viewerCount;
    /**
     * Holds income divided by 100 once setAccumulatewithdrawalsamount has run.
     */
    private long accumulatedIncome;
    private LiveUserAdapter viewerAdapter;

    /**
     * Minimum gap in milliseconds between two applied avatar-list refreshes.
     */
    private long refreshInterval = 500;

    /**
     * lastRefreshTime is when the list was last pushed to the adapter; lastMessageTime is when the
     * latest refresh message was handled.
     */
    private long lastRefreshTime;
    private long lastMessageTime;

    private static final int MSG_INCOME = 0x100;
    /**
     * The public constants expose the same what codes as the private ones.
     */
    public static final int INCOME_WHAT = MSG_INCOME;
    private static final int MSG_VIEWER_COUNT = 0x200;
    public static final int VIEWER_WHAT = MSG_VIEWER_COUNT;
    private static final int MSG_REFRESH_LIST = 0x300;
    public static final int REFRESH_WHAT = MSG_REFRESH_LIST;
    private int unusedCount;
    /**
     * The no-argument Handler binds to the creating thread's looper. All work happens in
     * dispatchMessage before super is called.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_INCOME:
                    if (msg.obj != null) {
                        if (dataManager.getCurrentRoom() != null && dataManager.getCurrentRoom().anchor != null) {
                            // Stores the new income on the current room's anchor so the shared
                            // data matches the text. When there is no room or anchor, the income
                            // text is not updated either.
                            dataManager.getCurrentRoom().anchor.income = (long) msg.obj;
                            setAccumulatewithdrawalsamount((long) msg.obj);
                        }
                    }
                    break;

                case MSG_VIEWER_COUNT:
                    if (msg.obj != null) {
                        if (msg.obj instanceof ViewerCountInfo) {
                            ViewerCountInfo viewerInfo = (ViewerCountInfo) msg.obj;
                            // Only type 1 updates change the count; other types are dropped.
                            if (viewerInfo != null && viewerInfo.getType() == 1) {
                                viewerCount = viewerInfo.getCount();
                                // With fewer than 10 avatars held and a mismatching count, the
                                // list is refetched instead of the count being shown. For example,
                                // a count of 7 with 5 avatars triggers a reload, while a count of
                                // 250 with 10 avatars shows 250.
                                if (dataManager.getViewers().size() < 10 && viewerInfo.getCount() != dataManager.getViewers().size()) {
                                    Logger.log(TAG, "数据不一致,重新获取头像数据");
                                    loadViewerList();
                                } else {
                                    setSeeCount(viewerInfo.getCount());
                                }
                            }
                        }
                    }
                    break;

                case MSG_REFRESH_LIST:
                    long current = System.currentTimeMillis();
                    lastMessageTime = current;
                    // Throttle trace: last refresh at 1000 and a message at 1300 gives 300 ≤ 500,
                    // so delay = 500 − 300 + 50 = 250. The retry then fires at 1550, which is 550
                    // after the last refresh, so it passes. Removing any queued refresh first
                    // collapses a burst into one.
                    if (current - lastRefreshTime > refreshInterval) {
                        lastRefreshTime = current;
                        if (viewerAdapter != null) {
                            viewerAdapter.setData(dataManager.getViewers());
                            viewerAdapter.notifyDataSetChanged();
                        }
                        if ((viewerCount < 10) || (dataManager.getViewers().size() < 10)) {  //观众数和头像列表都达到10人时不再用列表人数更新
                            setSeeCount(dataManager.getViewers().size());   //头像列表看到的观众数
                        }
                    } else {
                        //距上次刷新不足间隔时延迟刷新
                        long delay = refreshInterval - (lastMessageTime - lastRefreshTime) + 50;
                        handler.removeMessages(MSG_REFRESH_LIST);
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, delay);
                    }
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    public LiveTopPersonView(Context context) {
        this(context, null);
    }

    /**
     * Only this constructor (also reached from the one-argument one) registers with the event bus
     * and inflates the layout. A view created with the three-argument constructor has null child
     * views, and any setter will throw.
     */
    public LiveTopPersonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        dataManager = LiveDataManager.getInstance();
        // Paired with the unregister call in onDetachedFromWindow.
        EventBus.getDefault().register(this);
        initView();
    }

    public LiveTopPersonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onResume() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMainEvent(LiveEvent event) {
        if (event != null) {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
            }
        }
    }

    /**
     * Counts of 100000 or more are shown in units of 10000 using integer division, so 123456 gives
     * "12  万"; smaller counts are shown as is with a trailing space. displayType 512 appends
     * "人看过", all others "人". The same text goes to both count views.
     */
    public void setSeeCount(int seeCount) {
        String countStr;
        SpannableStringBuilder spanBuilder;
        if (seeCount >= 100000) {
            countStr = (seeCount / 10000) + "  万";
        } else {
            countStr = seeCount + " ";
        }
        switch (displayType) {
            case 256:
            case 768:
                spanBuilder = new SpannableStringBuilder(countStr + "人");
                break;

            case 512:
                spanBuilder = new SpannableStringBuilder(countStr + "人看过");
                break;
            default:
                spanBuilder = new SpannableStringBuilder(countStr + "人");
                break;
        }
        viewerCountText.setText(spanBuilder);
        personCountText.setText(spanBuilder);
    }

    /**
     * Inflates into this view, so the lookups below find the children. The avatar row is a
     * horizontal list with 2dp spacing.
     */
    private void initView() {
        View.inflate(context, R.layout.yaobosdk_view_live_top_person, this);
        setOrientation(VERTICAL);
        incomeText = (TextView) findViewById(R.id.tv_all_income);
        avatarImage = (RoundedImageView) findViewById(R.id.iv_user_photo);
        avatarImage.setOnClickListener(this);
        incomeLayout = (LinearLayout) findViewById(R.id.ll_income);
        incomeLayout.setBackgroundResource(R.drawable.yaobosdk_shape_live_top_income_bg);
        incomeLayout.setOnClickListener(this);
        lightImage = (ImageView) findViewById(R.id.iv_light);
        liveLayout = (RelativeLayout) findViewById(R.id.rl_live);
        authorLayout = (RelativeLayout) findViewById(R.id.rl_author);
        hotLayout = (RelativeLayout) findViewById(R.id.rl_live_hot);
        hotLayout.setOnClickListener(this);

        hotCountText = (TextView) findViewById(R.id.tv_hot_count);
        personCountText = (TextView) findViewById(R.id.tv_person_count);
        liveTimeText = (TextView) findViewById(R.id.tv_live_time);
        authorName = (TextView) findViewById(R.id.tv_author_name);
        viewerCountText = (TextView) findViewById(R.id.tv_live_person_count);

        liveUserRecycler = (RecyclerView) findViewById(R.id.rlv_live_person);
        liveUserRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        liveUserRecycler.addItemDecoration(new SpacingDecoration(DisplayUtils.dpToPx(2f, context), 256));
        viewerAdapter = new LiveUserAdapter(getContext());
        liveUserRecycler.setAdapter(viewerAdapter);
    }

    /**
     * When info's uid equals the session uid, name, avatar, verified mark and VIP level come from
     * UserSession; otherwise they come from info. VIP level above 0 colours the name and avatar
     * border 0xffffe02d; otherwise both are white.
     */
    public void setData(UserInfo info) {
        userInfo = info;
        if (userInfo == null) {
            // userInfo has already been overwritten with null when this throws.
            throw new RuntimeException("uid is null");
        }
        // Compares the ids as strings by appending the numeric uid to "".
        if (UserSession.getUid().equals("" + info.getUid())) {
            avatarImage.setVerified(UserSession.isVerified());
            if (UserSession.getVipLevel() > 0) {
                authorName.setTextColor(0xffffe02d);
                avatarImage.setBorderColor(0xffffe02d);
            } else {
                authorName.setTextColor(Color.WHITE);
                avatarImage.setBorderColor(Color.WHITE);
            }
            authorName.setText(UserSession.getNickname());
            ImageLoader.getInstance().displayImage(UserSession.getLoginInfo().avatar, avatarImage, DefaultAvatar.getDisplayOptions());
        } else {
            avatarImage.setVerified(userInfo.isVerified());
            authorName.setText(userInfo.getNickname());
            if (userInfo.getVipLevel() > 0) {
                authorName.setTextColor(0xffffe02d);
                avatarImage.setBorderColor(0xffffe02d);
            } else {
                authorName.setTextColor(Color.WHITE);
                avatarImage.setBorderColor(Color.WHITE);
            }
            ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarImage, DefaultAvatar.getDisplayOptions());
        }

        // 512 and 768 show the author header and hide the live block, 256 does the reverse, and
        // other values leave both as they were.
        switch (displayType) {

            case 768:
                authorLayout.setVisibility(VISIBLE);
                liveLayout.setVisibility(GONE);
                break;

            case 512:
                authorLayout.setVisibility(VISIBLE);
                liveLayout.setVisibility(GONE);
                break;
            case 256:
                authorLayout.setVisibility(GONE);
                liveLayout.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Fields are stored before the setters run, so setSeeCount already sees the new displayType.
     * The int income is widened to long, and accumulatedIncome is then overwritten with
     * income/100.
     */
    public void bind(int type, UserInfo info, int viewerCount, String liveId,int income) {
        userInfo = info;
        this.viewerCount = viewerCount;
        this.liveId = liveId;
        this.displayType = type;
        this.accumulatedIncome=income;
        if (userInfo == null) {
            throw new RuntimeException("uid is null");
        }
        setSeeCount(viewerCount);
        setAccumulatewithdrawalsamount(income);
        setData(info);
        // The viewer list is fetched only when watching someone else's room.
        if (!UserSession.getUid().equals("" + info.getUid())) {
            loadViewerList();
        }
    }

    public void setAccumulatewithdrawalsamount(long income){
        // Long integer division truncates: 12345 becomes 123. The result goes to NumberFormatter
        // with 3 and "," and gets a leading space.
        accumulatedIncome=income/100;
        incomeText.setText(" "+ NumberFormatter.format(accumulatedIncome, 3, ","));
    }
    /**
     * Uses the liveId stored by bind.
     */
    public void loadViewerList() {
        LinkHostApi.getLiveUsers(liveId, new ApiCallback<UserListResponse>() {
            @Override
            public void onSuccess(UserListResponse rspData) {
                if (rspData != null && rspData.users != null && rspData.users.size() > 0) {
                    List userList = dataManager.getViewers();
                    // Walks the local list from its end and inserts each entry missing from the
                    // response at index 0, which keeps local-only viewers at the front in their
                    // original order. Local [A,B,C] and response [B,X] give [C,B,X] and then
                    // [A,C,B,X]. Membership relies on the elements' equals.
                    for (int i = userList.size() - 1; i >= 0; i--) {
                        if (!rspData.users.contains(userList.get(i))) {
                            ((List) rspData.users).add(0, userList.get(i));
                        }
                    }
                    // The shared list is refilled in place rather than replaced. A null or empty
                    // response leaves it untouched.
                    dataManager.getViewers().clear();
                    dataManager.getViewers().addAll(rspData.users);
                    scheduleRefresh();
                }
            }

            @Override
            public void onFailure(ApiError error, int httpStatusCode, String httpErrorCode, UserListResponse rspData) {
                // A failure is only logged; the list and the count stay as they were.
                Logger.log(TAG, "获取头像失败");
            }
        });
    }

    public void onPause() {

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    public void setLiveName(String liveName) {
        this.setLiveInfo(liveName, null);
    }

    public void setLiveInfo(String liveName, String liveInfo) {
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Only queues a refresh; the throttling happens in the handler.
     */
    public synchronized void scheduleRefresh() {
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    public void setMuted(boolean mutted) {


    }

    @Override
    public void onViewerCountUpdate(ViewerCountInfo viewerInfo) {
        // Count and income updates are marshalled through the handler so that view changes run on
        // its thread.
        Message msg = Message.obtain();
        msg.what = MSG_VIEWER_COUNT;
        msg.obj = viewerInfo;
        handler.sendMessage(msg);
    }

    @Override
    public void onIncomeUpdate(long totalIncome) {
        Message msg = Message.obtain();
        msg.what = MSG_INCOME;
        msg.obj = totalIncome;
        handler.sendMessage(msg);
    }

    @Override
    public void onDataChanged() {
        scheduleRefresh();
    }

    @Override
    public void onHostListLoaded(List<HostList.HostItem> hostItems) {
        if (hostItems != null) {
            // Sends one refresh per entry; the throttle merges them into at most one update per
            // interval.
            for (HostList.HostItem entry : hostItems) {
                dataManager.addViewer(entry);
                scheduleRefresh();
            }
        }
    }
}
