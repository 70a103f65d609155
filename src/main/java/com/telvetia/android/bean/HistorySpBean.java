package com.telvetia.android.bean;

import java.util.List;

/** The search words kept on the device, newest first. */
public class HistorySpBean {

    /**
     * This may be null until it is set; nothing in this class keeps the list newest first.
     */
    private List<String> contents;

    public List<String> getContents() { return contents; }
    public void setContents(List<String> contents) { this.contents = contents; }
}
