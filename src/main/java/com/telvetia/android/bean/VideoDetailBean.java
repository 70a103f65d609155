/*
 * Video detail: display fields (title, author, play count and time, thumbnail), the playback URL
 * and an int videoType, share data, and recommended videos as VideoItem rows.
 */
package com.telvetia.android.bean;

import java.util.List;

public class VideoDetailBean {

    private String videoId;
    private String dataId;
    private String gameId;
    private String title;
    private String author;
    /**
     * playCount and playTime are Strings, so they are shown as received rather than computed or
     * formatted here.
     */
    private String playCount;
    private String playTime;
    private String thumbnail;
    private String videoUrl;
    /**
     * videoType is a bare int, 0 when never set; no constants for it exist in this class.
     */
    private int videoType;
    private ShareBean share;
    private List<RecomendVideosBean> recomendVideos;

    public String getTitle() { return title; }
    public String getAuthor() { return author; }
    public String getPlayCount() { return playCount; }
    public String getPlayTime() { return playTime; }
    public String getThumbnail() { return thumbnail; }
    public String getVideoUrl() { return videoUrl; }
    public int getVideoType() { return videoType; }
    public ShareBean getShare() { return share; }
    public List<RecomendVideosBean> getRecomendVideos() { return recomendVideos; }

    public static class RecomendVideosBean extends VideoItem {
    }

    /**
     * Share data: a title, body text, a url and an icon, all Strings read through getters.
     */
    public static class ShareBean {
        private String title;
        private String content;
        private String url;
        private String icon;

        public String getTitle() { return title; }
        public String getContent() { return content; }
        public String getUrl() { return url; }
        public String getIcon() { return icon; }
    }
}
