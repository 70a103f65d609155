/*
 * Profile record compared by uid alone. equals and hashCode ignore every other field, so contains,
 * indexOf and hash sets treat two profiles with the same uid as one. Fields with no modifier are
 * set directly by classes in this package, as LiveDataManager.addViewer does.
 */
package unnamed;

import java.io.Serializable;

/** A live user (viewer or anchor); the passport answer also carries the token and the login profile. */
public class UserInfo implements Serializable {
    long uid;
    String token;
    public UserInfo loginInfo;
    public String hostId;
    public String avatar;
    String nickname;
    int vipLevel;
    boolean verified;
    int level;
    int levelType;
    String sex;
    int liveStatus;

    public long getUid() {
        return uid;
    }

    /**
     * Decimal text of uid, so 42 gives "42".
     */
    public String getUserId() {
        return String.valueOf(uid);
    }

    public String getToken() {
        return token;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Reads the same field as getAvatar.
     */
    public String getAvatarUrl() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * Returns the same value as getVipLevel.
     */
    public int getVip() {
        return vipLevel;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getLevel() {
        return level;
    }

    public int getLevelType() {
        return levelType;
    }

    public String getSex() {
        return sex;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserInfo && ((UserInfo) o).uid == uid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(uid);
    }
}
