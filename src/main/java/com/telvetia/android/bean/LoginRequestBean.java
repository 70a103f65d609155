/*
 * Write-only: every field has a setter and none has a getter.
 */
package com.telvetia.android.bean;

/** Sent as the JSON body of a third-party login. */
public class LoginRequestBean {

    private String thirdUid;
    /**
     * type is a plain int code, and sex is a String, not an enum, so callers pass values as they
     * are.
     */
    private int type;
    private String avatar;
    private String nickname;
    private String sex;

    public void setThirdUid(String thirdUid) { this.thirdUid = thirdUid; }
    public void setType(int type) { this.type = type; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setSex(String sex) { this.sex = sex; }
}
