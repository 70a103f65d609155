/*
 * Carries a comment id and a game id, readable only through getters.
 */
package com.telvetia.android.bean;

public class BackCommentBean {

    private String commentId;
    private String gameId;

    public String getCommentId() { return commentId; }
    public String getGameId() { return gameId; }
}
