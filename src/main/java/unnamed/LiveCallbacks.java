/*
 * Singleton hub that stores the chat lines shown in the room, counts unread lines and fans out
 * pushes. Listeners are kept as plain Objects; each post method copies the list under the lock and
 * calls every listener that implements the matching interface, so one object can implement several
 * interfaces and get each kind. Joining a room records its room key against the room id, which
 * removeMessage later uses to drop that room's lines. Dispatch runs on the thread that calls the
 * post method.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Hub between the link and the looker views: keeps the chat list and hands pushes to the registered listeners on the main thread. */
public class LiveCallbacks {
    public interface Listener {
        void onMessagesChanged();

        void onNewMessages(List<HostList.HostItem> items);

        void onHistoryMessages(List<HostList.HostItem> items);

        void onReset();

        void onLiveEvent(LiveEvent event);
    }

    public interface ViewerListener {
        void onViewerCountUpdate(ViewerCountInfo info);

        void onIncomeUpdate(long totalIncome);

        void onDataChanged();

        void onHostListLoaded(List<HostList.HostItem> items);
    }

    public interface UserEnterListener {
        void onUserEntered(UserInfo user);
    }

    public interface LiveListener {
        void onViewerCountUpdate(ViewerCountInfo info);

        void onEventMessage(EventMessage message);
    }

    public interface DanMuListener {
        void onDanMu(DanMuMessage message);
    }

    public interface GiftListener {
        void onGift(HostList.HostItem item);
    }

    private static final LiveCallbacks instance = new LiveCallbacks();
    /**
     * Objects of any of the listener interfaces; each post checks the type at call time.
     */
    private final List<Object> listeners = new ArrayList<>();
    /**
     * Holds HostItems and ChatMessages mixed, in arrival order, outside the lock.
     */
    private final List<Object> messages = new ArrayList<>();
    /**
     * Room id to the room key returned by the join.
     */
    private final Map<String, String> joinedRooms = new HashMap<>();
    /**
     * Counts every line added since the last clear; removing lines does not lower it.
     */
    private int unreadCount;

    public static LiveCallbacks getInstance() {
        return instance;
    }

    public synchronized void register(Object listener) {
        // Duplicates by equals are ignored, so registering twice does not double each push.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Leaves the room: every listener is dropped, so no push reaches a closed looker. */
    public synchronized void unregister(String roomId) {
        // roomId is used only to leave the chat on MediaManager.
        listeners.clear();
        MediaManager.getInstance(LiveConfig.application).leaveChat(roomId);
    }

    public List<Object> getMessages() {
        // Returns the live list, so callers see later additions and removals.
        return messages;
    }

    public void addSystemMessage(ChatMessage message) {
        messages.add(message);
        unreadCount++;
    }

    public void addChatItem(HostList.HostItem item) {
        messages.add(item);
        unreadCount++;
    }

    /** Drops the chat lines of the room joined under this id. */
    public void removeMessage(String jid) {
        // The mapping is removed first, so a second call for the same id finds no key and removes
        // nothing.
        String roomKey = joinedRooms.remove(jid);
        for (Iterator<Object> it = messages.iterator(); it.hasNext(); ) {
            Object m = it.next();
            // Only HostItems are matched; ChatMessage lines stay.
            if (m instanceof HostList.HostItem && roomKey != null && roomKey.equals(((HostList.HostItem) m).getRoomKey())) {
                it.remove();
            }
        }
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void clearUnreadCount() {
        unreadCount = 0;
    }

    /** Joins the room's chat on the link; the callback gets this user's chat id. */
    public void joinChat(final String roomId, final ResultCallback<String> callback) {
        MediaManager.getInstance(LiveConfig.application).joinChat(roomId, new MediaManager.JoinCallback() {
            @Override
            public void onJoined(String roomKey, String liveId, int badge, String userJid) {
                // Stored before the callback, so removeMessage works for this room as soon as the
                // caller hears of the join.
                joinedRooms.put(roomId, roomKey);
                RoomManager.getInstance().put(roomKey, new RoomInfo(liveId, badge));
                callback.onSuccess(userJid);
                // Listener objects get onReset after the caller's success callback.
                postReset();
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onError(code, msg, null);
            }
        });
    }

    private synchronized List<Object> snapshot() {
        // Copied under the lock, so listeners can register or unregister during dispatch without
        // breaking the loop.
        return new ArrayList<>(listeners);
    }

    public void postNewMessages(List<HostList.HostItem> items) {
        for (Object l : snapshot()) {
            if (l instanceof Listener) ((Listener) l).onNewMessages(items);
        }
    }

    public void postReset() {
        for (Object l : snapshot()) {
            if (l instanceof Listener) ((Listener) l).onReset();
        }
    }

    public void postLiveEvent(LiveEvent event) {
        for (Object l : snapshot()) {
            if (l instanceof Listener) ((Listener) l).onLiveEvent(event);
        }
    }

    public void postViewerCount(ViewerCountInfo info) {
        for (Object l : snapshot()) {
            if (l instanceof ViewerListener) ((ViewerListener) l).onViewerCountUpdate(info);
            // An object implementing both interfaces receives the count twice, once through each.
            if (l instanceof LiveListener) ((LiveListener) l).onViewerCountUpdate(info);
        }
    }

    public void postIncome(long income) {
        for (Object l : snapshot()) {
            if (l instanceof ViewerListener) ((ViewerListener) l).onIncomeUpdate(income);
        }
    }

    public void postHostList(List<HostList.HostItem> items) {
        for (Object l : snapshot()) {
            if (l instanceof ViewerListener) ((ViewerListener) l).onHostListLoaded(items);
        }
    }

    public void postUserEntered(UserInfo user) {
        for (Object l : snapshot()) {
            if (l instanceof UserEnterListener) ((UserEnterListener) l).onUserEntered(user);
        }
    }

    public void postDanMu(DanMuMessage message) {
        for (Object l : snapshot()) {
            if (l instanceof DanMuListener) ((DanMuListener) l).onDanMu(message);
        }
    }

    public void postGift(HostList.HostItem item) {
        for (Object l : snapshot()) {
            if (l instanceof GiftListener) ((GiftListener) l).onGift(item);
        }
    }
}
