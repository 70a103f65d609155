/*
 * Height changes go to an inner container, not to the header itself, so getVisiableHeight and
 * setVisiableHeight both act on it. onPull adds the delta and switches between normal and ready
 * around normalHeight. startRefresh, onRefreshSuccess, onRefreshFailure and reset each go through
 * setState, which calls onStateChanged; the constructor also calls it once.
 */
package com.zendavo.views.refreshlistview.header;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Pull-to-refresh header: its visible height follows the pull; states normal, ready, refreshing, success, failure. */
public abstract class AbsRefreshHeader extends LinearLayout {
    /**
     * Nothing here limits transitions, so, for example, reset is allowed straight from REFRESHING
     * or FAILURE.
     */
    protected static final int NORMAL = 0, READY = 1, REFRESHING = 2, SUCCESS = 3, FAILURE = 4;
    protected int state = NORMAL;
    protected int normalHeight;
    /**
     * Set only by startRefresh, so getBeginMillis returns 0 before the first refresh; subtracting
     * it from the current time gives the elapsed ms.
     */
    protected long beginMillis;
    protected final TextView statusText;
    protected final TextView contentText;
    /** Holds the texts and takes the visible height: a list measures a header of height 0 as unbounded. */
    private final LinearLayout container;

    public AbsRefreshHeader(Context context) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        container.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        container.setPadding(0, pad, 0, pad);
        statusText = new TextView(context);
        contentText = new TextView(context);
        container.addView(statusText);
        container.addView(contentText);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The tips line starts hidden until setShowTips(true).
        contentText.setVisibility(GONE);
        // Fully qualified because, inside this class, LayoutParams means
        // LinearLayout.LayoutParams.
        setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs before any subclass constructor body, so the hook should read only static fields or
        // fields of this class.
        onStateChanged();
    }

    protected abstract void onStateChanged();

    public void setHeaderNormalHeight(int height) {
        normalHeight = height;
    }

    public void setVisiableHeight(int height) {
        // These params exist because the constructor added the container with them.
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = Math.max(0, height);
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // A negative height means WRAP_CONTENT, so the laid-out height is used instead, e.g.
        // before the first pull.
        return container.getLayoutParams().height < 0 ? container.getHeight() : container.getLayoutParams().height;
    }

    public void setShowTips(boolean show) {
        contentText.setVisibility(show ? VISIBLE : GONE);
    }

    public TextView getTipsStatusTv() {
        return statusText;
    }

    public TextView getTipsContentTv() {
        return contentText;
    }

    public boolean isNormal() {
        return state == NORMAL;
    }

    public boolean isReadyToRefresh() {
        return state == READY;
    }

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    public boolean isRefreshSuccess() {
        return state == SUCCESS;
    }

    public boolean isRefreshFailure() {
        return state == FAILURE;
    }

    public long getBeginMillis() {
        return beginMillis;
    }

    private void setState(int s) {
        state = s;
        onStateChanged();
    }

    public void startRefresh() {
        // Recorded before the state change, so onStateChanged can already read it.
        beginMillis = System.currentTimeMillis();
        setState(REFRESHING);
    }

    public void onRefreshSuccess() {
        setState(SUCCESS);
    }

    public void onRefreshFailure() {
        setState(FAILURE);
    }

    public void reset() {
        setState(NORMAL);
    }

    /** Grows by the pull; crossing the resting height switches normal and ready. */
    public void onPull(int delta) {
        setVisiableHeight(getVisiableHeight() + delta);
        // E.g. with normalHeight 120, a pull from 100 by 30 reaches 130 and turns READY, and a
        // push back to 110 returns to NORMAL. Other states keep their value and only the height
        // changes. With normalHeight left at 0, any pull from NORMAL turns READY.
        if (state == NORMAL && getVisiableHeight() >= normalHeight) {
            setState(READY);
        } else if (state == READY && getVisiableHeight() < normalHeight) {
            setState(NORMAL);
        }
    }
}
