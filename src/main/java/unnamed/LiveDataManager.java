/*
 * Holds, for the whole process, the watched room and its viewers. The room set by setRoomResponse
 * decides isInRoom, and release drops the room, the viewers and the items together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The watched room: its info, its viewers and the chat items seen. */
public class LiveDataManager {
    private static final LiveDataManager instance = new LiveDataManager();
    private LiveRoomResponse currentRoom;
    private final List<UserInfo> viewers = new ArrayList<>();
    private final List<HostList.HostItem> items = new ArrayList<>();

    public static LiveDataManager getInstance() {
        return instance;
    }

    public LiveRoomResponse getCurrentRoom() {
        return currentRoom;
    }

    public void setRoomResponse(LiveRoomResponse room) {
        currentRoom = room;
    }

    public boolean isInRoom() {
        return currentRoom != null;
    }

    public void release() {
        currentRoom = null;
        viewers.clear();
        items.clear();
    }

    public void addItem(HostList.HostItem item) {
        items.add(item);
    }

    /**
     * Returns the list itself, not a copy, so later viewers show up for callers;
     * LiveUserAdapter.setData copies it.
     */
    public List getViewers() {
        return viewers;
    }

    public void addViewer(HostList.HostItem item) {
        UserInfo user = new UserInfo();
        user.uid = item.getSenderId();
        user.nickname = item.getName();
        user.avatar = item.getPhotoUrl();
        user.level = item.getLevel();
        user.verified = item.isVerified();
        user.vipLevel = item.getVipLevel();
        // contains uses UserInfo.equals, which compares uid only, so a second item from the same
        // sender keeps the first profile stored.
        if (!viewers.contains(user)) {
            viewers.add(user);
        }
    }
}
