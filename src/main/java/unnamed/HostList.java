/*
 * Namespace for HostItem, one chat message record: the sender's id, name, photo, level, verified
 * flag and vip level, plus the message text or a gift id with a count, and the room it belongs to.
 */
package unnamed;

/** Messages of a chat room as the link delivers them. */
public class HostList {
    public static class HostItem {
        private String roomKey;
        private String roomId;
        private long senderId;
        private String name;
        private String photoUrl;
        private int level;
        private boolean verified;
        private int vipLevel;
        private String text;
        private String giftId;
        private int count;

        /**
         * Key of the room the item came from; LiveCallbacks.removeMessage matches chat lines on
         * it.
         */
        public String getRoomKey() {
            return roomKey;
        }

        public String getRoomId() {
            return roomId;
        }

        /**
         * roomId is the only field with a setter.
         */
        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public long getSenderId() {
            return senderId;
        }

        /**
         * Returns the same value as getSenderId.
         */
        public long getUid() {
            return senderId;
        }

        public String getName() {
            return name;
        }

        public String getPhotoUrl() {
            return photoUrl;
        }

        public int getLevel() {
            return level;
        }

        public boolean isVerified() {
            return verified;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public String getText() {
            return text;
        }

        public String getGiftId() {
            return giftId;
        }

        public int getCount() {
            return count;
        }
    }
}
