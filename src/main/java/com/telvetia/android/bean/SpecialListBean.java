package com.telvetia.android.bean;

/** One subject row: the video and the section name shown above it. */
public class SpecialListBean {

    private SpecialSubjectBean.ListBean listBean;
    /**
     * The section name is stored on every row, not once per section, so each row knows its header
     * on its own.
     */
    private String modelName;

    public SpecialSubjectBean.ListBean getListBean() { return listBean; }
    public void setListBean(SpecialSubjectBean.ListBean listBean) { this.listBean = listBean; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
}
