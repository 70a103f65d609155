package com.telvetia.android.bean;

/** One history row: the video and the day header shown above it. */
public class HistoryListBean {

    private HistoryBean.ListBean listBean;
    /**
     * The day header is stored on every row, not once per day, so each row knows its header on its
     * own.
     */
    private String time;

    public HistoryBean.ListBean getListBean() { return listBean; }
    public void setListBean(HistoryBean.ListBean listBean) { this.listBean = listBean; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
}
