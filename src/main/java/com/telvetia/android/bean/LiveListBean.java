/*
 * A list of live rooms with a request id; each ListBean gives the room and anchor ids, the stream
 * URL, title, nickname and cover.
 */
package com.telvetia.android.bean;

import java.util.List;

public class LiveListBean {

    /**
     * The same requestId field appears in the search, history and video list responses.
     */
    private String requestId;
    private List<ListBean> list;

    public String getRequestId() { return requestId; }
    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String roomId;
        private String anchorId;
        private String liveUrl;
        private String title;
        private String nickname;
        private String avatar;
        private String cover;

        public String getRoomId() { return roomId; }
        public String getAnchorId() { return anchorId; }
        public String getLiveUrl() { return liveUrl; }
        public String getTitle() { return title; }
        public String getNickname() { return nickname; }
        public String getCover() { return cover; }
    }
}
