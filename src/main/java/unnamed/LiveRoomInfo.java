package unnamed;

import java.io.Serializable;

/** What the end screen shows of a finished live. */
public class LiveRoomInfo implements Serializable {
    /**
     * Serializable, so the anchor's UserInfo must stay Serializable too.
     */
    public String userId;
    public String hostId;
    public String hostName;
    public String roomId;
    public long income;
    public UserInfo anchor;
    public long praiseCount;
    public long viewerCount;
}
