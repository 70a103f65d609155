/*
 * Subject page: a header VideoItem plus named models, each holding a list of ListBean items.
 * ListBean.ContentBean is the element type of VideoItem.content, so items can carry nested items.
 */
package com.telvetia.android.bean;

import java.util.List;

public class SpecialSubjectBean {

    private HeaderBean header;
    private List<ModelsBean> models;

    public HeaderBean getHeader() { return header; }
    public List<ModelsBean> getModels() { return models; }

    public static class HeaderBean extends VideoItem {
    }

    public static class ModelsBean {
        private String modelName;
        private List<ListBean> list;

        public String getModelName() { return modelName; }
        public List<ListBean> getList() { return list; }
    }

    public static class ListBean extends VideoItem {
        public static class ContentBean extends VideoItem {
        }
    }
}
