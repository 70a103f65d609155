/*
 * Login result: a token, the user's uid, nickname and avatar, and a success flag, each with a
 * getter and setter, so a result can be built or changed locally.
 */
package com.telvetia.android.bean;

public class LoginResponseBean {

    private String token;
    private String uid;
    private String nickname;
    private String avatar;
    /**
     * Defaults to false, so a result that never had it set reads as not logged in.
     */
    private boolean sucessLogin;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public boolean isSucessLogin() { return sucessLogin; }
    public void setSucessLogin(boolean sucessLogin) { this.sucessLogin = sucessLogin; }
}
