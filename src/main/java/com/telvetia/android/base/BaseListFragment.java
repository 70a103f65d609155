package com.telvetia.android.base;

/**
 * Base of the pager's list pages: loadOnVisible runs each time the page becomes the visible one.
 */
public abstract class BaseListFragment extends BaseFragment {
    protected boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // This runs on every return to this page, not only the first, so loadOnVisible must cope
        // with repeated calls.
        if (isVisibleToUser) {
            loadOnVisible();
        }
    }

    protected abstract void loadOnVisible();
}
