/*
 * Shows the room's chat list, which is held in LiveCallbacks; this view only adds to that list and
 * redraws it. Each LiveCallbacks.Listener callback just posts a message to the SafeHandler, and
 * handleMessage does the work. Redraws are throttled to one per 500 ms by rescheduling early
 * requests. A scroll listener keeps isAtBottom up to date, and each redraw uses it to choose
 * between auto-scrolling and an unread-count hint. The first flush or new message also runs
 * resetChat once, which clears the list and posts the welcome line.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavo.uiandlogic.live.looker.LookerActivity;

import java.util.List;

import unnamed.ChatAdapter;
import unnamed.ChatMessage;
import unnamed.DisplayUtils;
import unnamed.HostList;
import unnamed.LiveCallbacks;
import unnamed.LiveDataManager;
import unnamed.LiveEvent;
import com.telvetia.android.R;
import unnamed.Logger;
import unnamed.ResultCallback;
import unnamed.RoomInfo;
import unnamed.RoomManager;
import unnamed.SafeHandler;
import unnamed.SpacingDecoration;
import unnamed.UserSession;

//消息列表的显示
public class LiveChatMsgView extends RelativeLayout implements SafeHandler.MessageCallback,LiveCallbacks.Listener {

    private static final String TAG = "LiveChatMsgView";


    private Context context;
    RecyclerView chatRecycler;
    RelativeLayout unreadHintLayout;//有未读消息时显示的视图
    TextView unreadHintText;//文字描述

    ChatAdapter adapter;

    /**
     * Set once resetChat has run; after that resetChat does nothing and removeMessage starts
     * acting.
     */
    boolean welcomeSent;

    /**
     * Starts true, so the first redraw scrolls to the end; after that only scroll state changes
     * update it.
     */
    private boolean isAtBottom = true;
    private long lastFlushTime;//上次刷新时间
    private long currentFlushTime;//当前刷新时间
    /**
     * Minimum gap between two redraws; see the MSG_FLUSH case in handleMessage.
     */
    private long flushIntervalMs = 500;


    /**
     * what codes handled in handleMessage; each listener callback maps to one of them.
     */
    private static final int MSG_FLUSH = 0x100;
    private static final int MSG_NEW_MESSAGES = 0x200;
    private static final int MSG_HISTORY_MESSAGES = 0x300;
    private static final int MSG_RESET = 0x400;



    /**
     * Built with this view as callback, so every message sent through it reaches handleMessage.
     */
    SafeHandler handler = new SafeHandler(this);

    public LiveChatMsgView(Context context) {
        this(context,null);
    }

    public LiveChatMsgView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LiveChatMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
        initViews();
        initAdapter();
    }


    private void initViews() {
        inflate(context, R.layout.yaobosdk_view_live_chat_message, this);
        chatRecycler=this.findViewById(R.id.rcv_chat);
        unreadHintLayout = this.findViewById(R.id.rl_chat_unread_hint);
        unreadHintText=findViewById(R.id.tv_message_unread_hint);
        chatRecycler.setVerticalScrollBarEnabled(false);
        chatRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Adds 4 dp of vertical spacing between chat items.
        chatRecycler.addItemDecoration(new SpacingDecoration(DisplayUtils.dpToPx(4,context) ,SpacingDecoration.VERTICAL));
        chatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.d(TAG,"addOnScrollListener newState:"+newState);
                // Rechecked on every scroll state change. Reaching the bottom hides the unread
                // hint at once, without waiting for a redraw.
                if (isAtBottom(chatRecycler))
                {
                    isAtBottom=true;
                    unreadHintLayout.setVisibility(View.GONE);
                    Logger.d(TAG, "addOnScrollListener 最底部");
                }
                else
                {
                    Logger.d(TAG, "addOnScrollListener 不是最底部");
                    isAtBottom=false;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    private void initAdapter() {
        adapter = new ChatAdapter(context);
        chatRecycler.setAdapter(adapter);
    }

    /**
     * Hands the whole shared list to the adapter and redraws everything, then either follows new
     * messages or shows how many are unread.
     */
    private synchronized void refreshMessages() {
        adapter.setData(LiveCallbacks.getInstance().getMessages());
        adapter.notifyDataSetChanged();

        if (isAtBottom)
        {
            //滚到最底部
            unreadHintLayout.setVisibility(View.GONE);
            // Scrolls 80 ms later, after the redraw requested above has had time to lay out.
            // LinearLayoutManager scrolls only as far as the content allows, so Integer.MAX_VALUE
            // lands on the last item.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only an Activity context can be finishing; any other context always scrolls.
                    if(!(context instanceof Activity)||!((Activity) context).isFinishing())//当Activity销毁了就没必要滚动
                    chatRecycler.scrollBy(0, Integer.MAX_VALUE);
                }
            }, 80);
            // At the bottom every message is seen, so the shared unread count goes back to zero.
            LiveCallbacks.getInstance().clearUnreadCount();
        } else {
            if (LiveCallbacks.getInstance().getUnreadCount() > 0) {
                unreadHintLayout.setVisibility(View.VISIBLE);
                // Example: 150 unread shows "99+"; 7 unread shows "7".
                if (LiveCallbacks.getInstance().getUnreadCount() > 99) {
                    unreadHintText.setText("有新消息 99+");
                } else {
                    unreadHintText.setText("有新消息 " + LiveCallbacks.getInstance().getUnreadCount() );
                }
            } else {
                unreadHintLayout.setVisibility(View.GONE);
            }
            Logger.d(this.getClass().getSimpleName(),"未读消息数量是:"+LiveCallbacks.getInstance().getUnreadCount());
        }
    }

    /**
     * Goes through the handler so the 500 ms throttle in handleMessage applies.
     */
    public synchronized void scheduleFlush() {
        handler.sendEmptyMessage(MSG_FLUSH);
    }


    /**
     * Runs only once. It asks a LookerActivity context to retry, empties the shared list, adds the
     * welcome system line and schedules a redraw.
     */
    public synchronized void resetChat() {
        if (!welcomeSent) {//只显示一次欢迎信息
            if(context!=null&&context instanceof LookerActivity){
                ((LookerActivity)context).onRetry();
            }

            // The list is cleared before the welcome line is added, so the welcome is first. The
            // new-message path calls this before addMessage, so the first incoming message is not
            // wiped.
            LiveCallbacks.getInstance().getMessages().clear();
            LiveCallbacks.getInstance().addSystemMessage(new ChatMessage("欢迎来到星河，玩得开心！在这里我们提倡绿色直播，任何低俗、暴露等内容都会被封号。"));
            welcomeSent = true;
            scheduleFlush();
        }
    }

    /**
     * Looks up the item's room by its room key and copies that room id onto the item. Badge 1 or 2
     * always adds the item. Badge 4 adds it only when the current room's anchor id equals that
     * room id. Any other badge, or an unknown room, drops it. A redraw is scheduled either way.
     */
    private void addMessage(HostList.HostItem item) {
        RoomInfo hubRoomInfo = RoomManager.getInstance().getRoomInfo(item.getRoomKey());
        if(hubRoomInfo !=null) {
            item.setRoomId(hubRoomInfo .getRoomId());
        }
        float badgeNum=0;
        if (hubRoomInfo != null) {
            badgeNum = hubRoomInfo.getBadge();
            if (badgeNum == 1 || badgeNum == 2)
            {
                LiveCallbacks.getInstance().addChatItem(item);
            } else if (badgeNum == 4) {
                if(LiveDataManager.getInstance().getCurrentRoom()!=null){
                    if (LiveDataManager.getInstance().getCurrentRoom().anchor.id.equals(item.getRoomId())) {
                        LiveCallbacks.getInstance().addChatItem(item);
                    }
                }

            }
        }
        scheduleFlush();
    }
    /**
     * Both outcomes of the join are ignored.
     */
    public void joinChat(String roomId) {
        LiveCallbacks.getInstance().joinChat(roomId, new ResultCallback<String>() {
            @Override
            public void onSuccess(String userJid) {
            }

            @Override
            public void onError(int code, String error, Object data) {

            }
        });
    }

    /**
     * Does nothing until the one-time reset has run.
     */
    public void removeMessage(String jid) {
        if (welcomeSent) {
            LiveCallbacks.getInstance().removeMessage(jid);
        }
    }

    //判断列表是否到底的方法
    public static boolean isAtBottom(RecyclerView recyclerView)
    {
        if (recyclerView != null)
        {
            // The bottom is reached when visible height plus scroll offset covers the full range.
            // Example: extent 800, offset 1200, range 2000 gives 2000 ≥ 2000, so true. A null view
            // counts as not at the bottom.
            return recyclerView.computeVerticalScrollExtent()+recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
        }
        return false;
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what)
        {
            case MSG_FLUSH:
                // 限制刷新频率，间隔不足时延后再刷新
                currentFlushTime = System.currentTimeMillis();
                // Example: last redraw at 1000, request at 1300; 300 ≤ 500, so delay = 500 − 300 +
                // 50 = 250 and it runs again at 1550. removeMessages merges repeated early
                // requests into one pending flush.
                if (currentFlushTime - lastFlushTime > flushIntervalMs) {
                    lastFlushTime = currentFlushTime;
                    // resetChat runs before the redraw, so the very first flush already shows the
                    // welcome line.
                    resetChat();
                    refreshMessages();
                } else {
                    long delay = flushIntervalMs - (currentFlushTime - lastFlushTime) + 50;
                    handler.removeMessages(MSG_FLUSH);
                    handler.sendEmptyMessageDelayed(MSG_FLUSH, delay);

                }
                break;
            case MSG_NEW_MESSAGES:
                List<HostList.HostItem> newItems = (List<HostList.HostItem>) msg.obj;
                if (newItems != null) {
                    for (HostList.HostItem item : newItems) {
                        // Every item is recorded in LiveDataManager, including the user's own. Own
                        // items, matched by comparing the sender id as a string with UserSession's
                        // uid, are not displayed.
                        LiveDataManager.getInstance().addItem(item);
                        if (!UserSession.getUid().equals(String.valueOf(item.getSenderId()))) //跳过自己的消息
                        {
                            resetChat();
                            addMessage(item);
                        }
                    }
                }
                break;

            case MSG_HISTORY_MESSAGES:
                List<HostList.HostItem> items = (List<HostList.HostItem>) msg.obj;
                if (items != null) {
                    for (HostList.HostItem item : items) {
                        // History items skip the one-time reset and the own-sender filter.
                        addMessage(item);
                    }
                }
                break;
            case MSG_RESET:
                resetChat();
                break;
        }
    }

    @Override
    public void onMessagesChanged() {
        // Change notices go through the same throttled flush as scheduleFlush.
        handler.sendEmptyMessage(MSG_FLUSH);
    }

    @Override
    public void onNewMessages(List<HostList.HostItem> items) {
        // The list is passed by reference in obj, not copied, and is read later when handleMessage
        // runs.
        Message message = Message.obtain();
        message.what = MSG_NEW_MESSAGES;
        message.obj = items;
        handler.sendMessage(message);
    }

    @Override
    public void onHistoryMessages(List<HostList.HostItem> items) {
        Message message = Message.obtain();
        message.what = MSG_HISTORY_MESSAGES;
        message.obj = items;
        handler.sendMessage(message);
    }

    @Override
    public void onReset() {
        handler.sendEmptyMessage(MSG_RESET);
    }

    @Override
    public void onLiveEvent(LiveEvent event) {
        if(event!=null){
            // Type 5 with a nonzero value posts a system line; getCurrentRoom must not be null
            // while isInRoom is true.
            if(event.getType()==5&&LiveDataManager.getInstance().isInRoom()){
                if(event.getValue()!=0){
                    ChatMessage msg=new ChatMessage("主播"+LiveDataManager.getInstance().getCurrentRoom().viewer.getNickname()+"上热门了！");
                    LiveCallbacks.getInstance().addSystemMessage(msg);
                    scheduleFlush();

                }
            }
        }
    }
}
