/*
 * Hot search words. Each word's background and font colours are Strings rather than ints, so they
 * must be parsed before they can be applied to a view.
 */
package com.telvetia.android.bean;

import java.util.List;

public class SearchHotBean {

    private List<HotsBean> hots;

    public List<HotsBean> getHots() { return hots; }

    public static class HotsBean {
        private String name;
        private String backgroundColor;
        private String fontColor;

        public String getName() { return name; }
        public String getBackgroundColor() { return backgroundColor; }
        public String getFontColor() { return fontColor; }
    }
}
