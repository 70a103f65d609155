/*
 * Refresh header that shows one status line, picked from a fixed text table by the inherited
 * state.
 */
package com.zendavo.views.refreshlistview.header;

import android.content.Context;

/** The header with one status line. */
public class TextRefreshHeader extends AbsRefreshHeader {
    private static final String[] TEXTS = {"下拉刷新", "松开刷新", "正在刷新…", "刷新成功", "刷新失败"};

    public TextRefreshHeader(Context context) {
        super(context);
    }

    @Override
    protected void onStateChanged() {
        // The state must stay within 0 to 4, the indexes of TEXTS.
        statusText.setText(TEXTS[state]);
    }
}
