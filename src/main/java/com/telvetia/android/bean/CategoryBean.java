/*
 * A list of categories, each an id and a name string; both classes implement Serializable, so an
 * instance can be written to an Intent or Bundle when the list's own class is serializable too.
 */
package com.telvetia.android.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryBean implements Serializable {

    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean implements Serializable {
        private String categoryId;
        private String categoryName;

        public String getCategoryId() { return categoryId; }
        public String getCategoryName() { return categoryName; }
    }
}
