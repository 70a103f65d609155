package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Chat rooms known to the link, by room key. */
public class RoomManager {
    private static final RoomManager instance = new RoomManager();
    private final Map<String, RoomInfo> rooms = new HashMap<>();

    public static RoomManager getInstance() {
        return instance;
    }

    /**
     * Drops every known room, whereas reset keeps them.
     */
    public synchronized void prepare() {
        rooms.clear();
    }

    /** Called when the gift panel opens; the joined chat rooms stay, since the panel does not leave them. */
    public synchronized void reset() {
    }

    public synchronized void put(String roomKey, RoomInfo info) {
        // A later put with the same key replaces the earlier room.
        rooms.put(roomKey, info);
    }

    public synchronized RoomInfo getRoomInfo(String roomKey) {
        // A null key gives null, even if a room was put under null.
        return roomKey == null ? null : rooms.get(roomKey);
    }
}
