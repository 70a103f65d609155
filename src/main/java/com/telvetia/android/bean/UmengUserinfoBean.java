/*
 * Holds two separate ids, unionid and openId, alongside nickname, image and gender. Every field is
 * a String with a getter and setter, so the profile can be filled one field at a time.
 */
package com.telvetia.android.bean;

/** The profile a sign-in platform hands back. */
public class UmengUserinfoBean {

    private String nickname;
    private String unionid;
    private String image;
    private String openId;
    /**
     * gender is a String, like LoginRequestBean.sex, so a value can be copied across without
     * conversion.
     */
    private String gender;

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getUnionid() { return unionid; }
    public void setUnionid(String unionid) { this.unionid = unionid; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
}
