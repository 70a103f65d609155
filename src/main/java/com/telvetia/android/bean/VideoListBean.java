package com.telvetia.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable end to end, since the row and top classes are Serializable through VideoItem, so
 * the whole page can be serialized.
 */
public class VideoListBean implements Serializable {

    private String requestId;
    private String tips;
    private TopBean top;
    private List<ListBean> list;

    public String getRequestId() { return requestId; }
    public String getTips() { return tips; }
    public TopBean getTop() { return top; }
    public List<ListBean> getList() { return list; }

    public static class ListBean extends VideoItem {
    }

    /** The subject teaser above the list; its dataId is the subject id. */
    public static class TopBean extends VideoItem {
    }
}
