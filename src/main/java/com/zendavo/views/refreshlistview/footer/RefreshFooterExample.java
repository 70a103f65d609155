/*
 * Shows one of three fixed texts, picked by indexing TEXTS with the current state.
 */
package com.zendavo.views.refreshlistview.footer;

import android.content.Context;

/** The footer with one status line. */
public class RefreshFooterExample extends AbsFooter {
    /**
     * Ordered NORMAL, LOADING, NO_MORE to match the state values; being static, it is ready at the
     * base constructor's first onStateChanged.
     */
    private static final String[] TEXTS = {"上拉加载更多", "正在加载…", "没有更多了"};

    public RefreshFooterExample(Context context) {
        super(context);
    }

    @Override
    protected void onStateChanged() {
        footerText.setText(TEXTS[state]);
    }
}
