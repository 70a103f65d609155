/*
 * History response: a request id and records, each pairing a time string with its items. ListBean
 * adds no fields to SpecialSubjectBean.ListBean, so each item is a full VideoItem.
 */
package com.telvetia.android.bean;

import java.util.List;

public class HistoryBean {

    private String requestId;
    private List<RecordsBean> records;

    public String getRequestId() { return requestId; }
    public List<RecordsBean> getRecords() { return records; }

    public static class RecordsBean {
        private String time;
        private List<ListBean> list;

        public String getTime() { return time; }
        public List<ListBean> getList() { return list; }
    }

    public static class ListBean extends SpecialSubjectBean.ListBean {
    }
}
