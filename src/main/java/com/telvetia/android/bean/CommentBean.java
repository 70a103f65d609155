/*
 * Wraps a list of comments; each ListBean carries ids, the poster's name and icon, the text and a
 * time string. Setters exist for some fields, so a comment row can also be built or edited
 * locally.
 */
package com.telvetia.android.bean;

import java.util.List;

public class CommentBean {

    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String commentId;
        private String videoId;
        private String gameId;
        private String userId;
        private String name;
        private String icon;
        private String content;
        /**
         * time stays a String, so any formatting or parsing happens where it is read.
         */
        private String time;

        public String getCommentId() { return commentId; }
        public void setCommentId(String commentId) { this.commentId = commentId; }
        public String getGameId() { return gameId; }
        public void setGameId(String gameId) { this.gameId = gameId; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getIcon() { return icon; }
        public void setIcon(String icon) { this.icon = icon; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getTime() { return time; }
        public void setTime(String time) { this.time = time; }
    }
}
