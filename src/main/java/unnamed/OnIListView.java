package unnamed;

/** What a pull-to-refresh list offers its owner. */
public interface OnIListView {
    /**
     * Called when a header refresh ends; success says whether it worked.
     */
    void setHeaderRefreshFinish(boolean success);

    void setFooterRefreshFinish();

    void startHeaderRefresh();

    void setFooterRefreshNoMore(boolean noMore);

    void setShowFooterIgnoreAnyCase(boolean showFooterAnyCase);
}
