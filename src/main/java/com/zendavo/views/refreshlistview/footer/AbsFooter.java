/*
 * onStateChanged runs after every state change and once at the end of the base constructor, before
 * any subclass constructor body, so a subclass hook should read only static fields or fields of
 * this class. startLoading, reset and setNoMore set the state; onPull adds a pull delta to the
 * layout-param height, clamped at 0.
 */
package com.zendavo.views.refreshlistview.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Load-more footer: visible height follows the pull; states normal, loading, no more. */
public abstract class AbsFooter extends LinearLayout {
    /**
     * RefreshFooterExample indexes its text array by state, so these values must stay 0, 1 and 2
     * in this order.
     */
    protected static final int NORMAL = 0, LOADING = 1, NO_MORE = 2;
    protected int state = NORMAL;
    protected int normalHeight;
    protected final TextView footerText;

    public AbsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        footerText = new TextView(context);
        addView(footerText);
        // AbsListView params, so the footer can sit in a list; the height starts as WRAP_CONTENT.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        onStateChanged();
    }

    protected abstract void onStateChanged();

    public void setFootText(String text) {
        footerText.setText(text);
    }

    public TextView getFooterText() {
        return footerText;
    }

    public int getVisiableHeight() {
        // A negative height means WRAP_CONTENT or MATCH_PARENT, so the laid-out height is used
        // instead; e.g. before any pull it reports the real height, not -2.
        return getLayoutParams().height < 0 ? getHeight() : getLayoutParams().height;
    }

    public void setVisiableHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Clamped so a pull larger than the current height leaves 0, not a negative value that
        // would mean wrap or match.
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    public int getFooterNormalHeight() {
        return normalHeight;
    }

    public void setFooterNormalHeight(int height) {
        // Only stored and returned; nothing in this class compares against it.
        normalHeight = height;
    }

    public boolean isNormal() {
        return state == NORMAL;
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    public boolean isNoMore() {
        return state == NO_MORE;
    }

    public void startLoading() {
        state = LOADING;
        onStateChanged();
    }

    public void reset() {
        state = NORMAL;
        onStateChanged();
    }

    public void setNoMore() {
        state = NO_MORE;
        onStateChanged();
    }

    public void onPull(int delta) {
        setVisiableHeight(getVisiableHeight() + delta);
    }
}
