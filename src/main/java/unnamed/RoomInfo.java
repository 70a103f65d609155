package unnamed;

/** A chat room the link has joined: the live id it belongs to and its badge (1/2 any room, 4 this room only). */
public class RoomInfo {
    private final String roomId;
    /**
     * Fixed at construction; a changed badge needs a new RoomInfo put into RoomManager.
     */
    private final int badge;

    public RoomInfo(String roomId, int badge) {
        this.roomId = roomId;
        this.badge = badge;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getBadge() {
        return badge;
    }
}
