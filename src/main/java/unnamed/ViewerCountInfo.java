/*
 * Carries one room-state push as read-only fields. There are no setters or constructors, so values
 * appear only when something fills the private fields reflectively; otherwise they read as 0 and
 * null.
 */
package unnamed;

import java.util.List;

/** Periodic room state from the link: viewers, income, likes since the last push; status 0 = ended. */
public class ViewerCountInfo {
    private int type;
    private int count;
    private int status;
    private int viewerCount;
    private long income;
    private int topCount;
    /**
     * Null until filled, so a reader must check it before iterating; nothing here ties topCount to
     * the list's size.
     */
    private List<Entry> topList;

    public static class Entry {
        private int count;
        private int value;

        public int getCount() {
            return count;
        }

        public int getValue() {
            return value;
        }
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public int getViewerCount() {
        return viewerCount;
    }

    public long getIncome() {
        return income;
    }

    public int getTopCount() {
        return topCount;
    }

    public List<Entry> getTopList() {
        return topList;
    }
}
