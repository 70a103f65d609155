package unnamed;

/** Room info answer: status 1 = live; viewer is the host user, anchor the live itself. */
public class LiveRoomResponse {
    /**
     * isInRoom checks only that a response is set, not this status.
     */
    public int status;
    public UserInfo viewer;
    public Anchor anchor;

    public static class Anchor {
        public String id;
        public String name;
        public String fallbackName;
        public String nickname;
        public String followFlag;
        public long income;
    }
}
