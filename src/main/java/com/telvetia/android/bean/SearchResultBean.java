/*
 * Search results: a request id and a list whose items are VideoItem subclasses with no fields of
 * their own.
 */
package com.telvetia.android.bean;

import java.util.List;

public class SearchResultBean {

    private String requestId;
    private List<ListBean> list;

    public String getRequestId() { return requestId; }
    public List<ListBean> getList() { return list; }

    public static class ListBean extends VideoItem {
    }
}
