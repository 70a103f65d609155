/*
 * Splash content: a cover image plus a target described by dataType, dataId, gameId, dataUrl,
 * subjectName and extra. Every field is read-only through its getter.
 */
package com.telvetia.android.bean;

public class SplashBean {

    private String cover;
    private int dataType;
    private String dataId;
    private String gameId;
    private String dataUrl;
    private String subjectName;
    private String extra;

    public String getCover() { return cover; }
    public int getDataType() { return dataType; }
    public String getDataId() { return dataId; }
    public String getGameId() { return gameId; }
    public String getDataUrl() { return dataUrl; }
    public String getSubjectName() { return subjectName; }
    public String getExtra() { return extra; }
}
