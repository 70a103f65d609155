/*
 * ListView that adds a loading footer and asks a LoadMoreListener for more rows when the last item
 * comes into view, once the list has been scrolled off its first row. The loading flag allows one
 * request at a time: reaching the bottom clears it, showFooter sets it again, and setFooterText
 * clears it while changing the footer message. Three optional callbacks observe scrolling.
 * ScrollListener hears every scroll, ScrollChangeListener receives the raw positions, and
 * BottomScrollListener is told, when scrolling settles, whether the list rests at its end.
 */
package com.telvetia.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.android.R;

/**
 * 滚动加载listView
 */
public class LoadMoreListView extends ListView {
    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private View footerView;
    private TextView footerText;
    private ScrollListener scrollListener;
    private  LinearLayout footerLayout;
    private ScrollChangeListener scrollChangeListener;
    private BottomScrollListener bottomScrollListener;
    private boolean loading;

    private void initView(final Context context) {
        footerView = LayoutInflater.from(context).inflate(2130968616, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_getmore_txt);
        footerLayout = (LinearLayout) footerView.findViewById(R.id.footer_view);
        footerText.setText("正在加载...");
        footerText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // 判断ListView中是否有数据，如果没有，不显示“加载更多”视图
        if (getAdapter() != null && getAdapter().getCount() >= 2) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
        addFooterView(footerView);
        loading = true;
        // 添加滚动监听
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a settled list is judged. The last position is compared with getCount() -
                // 1, and that count includes the footer, so "bottom" means the footer row is in
                // view. Example: 20 rows plus the footer give a count of 21, so position 20 must
                // be visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (bottomScrollListener != null) {//滚动到底部
                            bottomScrollListener.onScrollToBottom();
                        }
                    } else {
                        if (bottomScrollListener != null) {
                            bottomScrollListener.onScrollAwayFromBottom();
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible position reaches the total, footer included.
                // Example: first 12 plus visible 8 equals total 20.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // firstVisibleItem > 0 requires the first row to have scrolled away. So first
                    // 0, visible 8, total 8 never loads, while first 2, visible 6, total 8 does.
                    // loading drops to false, so one request is made per arming.
                    if (loading && totalItemCount > 0 && firstVisibleItem > 0) {
                        loading = false;
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
                if (scrollListener != null) {
                    scrollListener.onScrolled();
                }
                if (scrollChangeListener != null) {
                    // Gets the same arguments as onScroll on every callback, whether or not a load
                    // was triggered.
                    scrollChangeListener.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }
    // 显示footerView并恢复加载状态
    public void showFooter() {
            // Both branches set the same text; the only difference is making a GONE footer
            // visible. Turning loading back on allows the next bottom reach to request again.
            if (footerView.getVisibility() == View.GONE) {
                footerView.setVisibility(View.VISIBLE);
                footerText.setText("正在加载...");
            }else{
                footerText.setText("正在加载...");
            }
            loading = true;
    }

    public void hideFooter() {
        // 移出footerView
        removeFooterView(footerView);
    }

    public void restoreFooter() {
        addFooterView(footerView);
    }

    /**
     * @param text
     *            为空时清空提示文字，否则显示提示信息；调用后不再触发加载更多
     */
    public void setFooterText(String text) {
        // Null and empty both clear the text. Setting loading to false stops further requests
        // until showFooter is called.
        if (TextUtils.isEmpty(text)) {
            footerText.setText("");
        } else {
            footerText.setText(text);
        }
        loading = false;
    }

    private LoadMoreListener loadMoreListener;

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface ScrollListener {
        void onScrolled();
    }

    public interface ScrollChangeListener {
        void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface BottomScrollListener {
        void onScrollToBottom();
        void onScrollAwayFromBottom();
    }

    public void setOnMyScrollChange(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setOnScrollChange(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }
    public void setFooterBgColor(int color){
    	try {
			// color is a color resource id; if it is not found, the stack trace is printed and the
			// background stays as it was.
			footerLayout.setBackgroundColor(getResources().getColor(color));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
    }
    public void setOnScrollBottom(BottomScrollListener listener){
    	// The listener is only consulted when scrolling reaches the idle state, not during flings
    	// or drags.
    	this.bottomScrollListener = listener;
    }
}
