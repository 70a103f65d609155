/*
 * No field has a setter, so code here only reads the values an instance was filled with. The list
 * beans extend this class without adding fields, so every list item exposes this same set of
 * getters.
 */
package com.telvetia.android.bean;

import java.io.Serializable;
import java.util.List;

/** One video/subject/ad row as the server sends it; the list beans' item classes share it. */
public class VideoItem implements Serializable {

    private String dataId;
    private String videoId;
    private String gameId;
    /**
     * styleType and dataType are int codes, 0 when never set, while every String field is null in
     * that case.
     */
    private int styleType;
    private int dataType;
    private String dataUrl;
    private String title;
    private String author;
    private String thumbnail;
    private String playCount;
    private String playTime;
    private String tag;
    private String label;
    private String subjectName;
    /**
     * Lets one item carry nested items. ContentBean itself extends VideoItem, so the nesting can
     * repeat at any depth.
     */
    private List<SpecialSubjectBean.ListBean.ContentBean> content;

    public String getDataId() { return dataId; }
    public String getVideoId() { return videoId; }
    public String getGameId() { return gameId; }
    public int getStyleType() { return styleType; }
    public int getDataType() { return dataType; }
    public String getDataUrl() { return dataUrl; }
    public String getTitle() { return title; }
    public String getAuthor() { return author; }
    public String getThumbnail() { return thumbnail; }
    public String getPlayCount() { return playCount; }
    public String getPlayTime() { return playTime; }
    public String getTag() { return tag; }
    public String getLabel() { return label; }
    public String getSubjectName() { return subjectName; }
    public List<SpecialSubjectBean.ListBean.ContentBean> getContent() { return content; }
}
