/*
 * A ListView with a pull-down refresh header and a load-more footer, both of which start collapsed
 * to zero height. Finger movement from handleActionMove is damped and grows or shrinks the header
 * or footer. handleActionUp decides whether a refresh starts and animates the view back through a
 * Scroller. computeScroll turns the Scroller's position into a visible height according to
 * refreshState, and finishes the transition when the animation ends. Callers must answer
 * onHeaderRefresh with setHeaderRefreshFinish and onFooterRefresh with setFooterRefreshFinish;
 * otherwise the header stays refreshing and footerCanLoadMore blocks further load-more callbacks.
 */
package com.zendavo.views.refreshlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.zendavo.views.refreshlistview.footer.AbsFooter;
import com.zendavo.views.refreshlistview.footer.RefreshFooterExample;
import com.zendavo.views.refreshlistview.header.AbsRefreshHeader;

import com.telvetia.android.R;
import unnamed.FooterVisibleType;
import unnamed.PullState;
import unnamed.RefreshScrollState;
import unnamed.RefreshHeaderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * 自定义下拉刷新列表
 * 
 * 
 */
public class RefreshListView extends RefreshAbsListView implements
		AbsListView.OnScrollListener {

	public final static String TAG = RefreshListView.class.getSimpleName();
	
	private Context context = null;
	private Scroller scroller = null;
	private int lastTouchY;
	private int currentTouchY;
	private int pullDelta;
	/**
	 * Used by dampenPullDelta. Moves under 30 pixels are divided by 1.3; larger ones are halved.
	 */
	private final static float DAMPING_FACTOR = 1.3f;

	/**
	 * Starts at -1 so the first onScroll call always counts as a change and sets the footer's
	 * visibility.
	 */
	private int firstVisibleItem = -1;

	/**
	 * Cached from onScroll; it includes the header and footer rows. isFooterAtBottom compares
	 * against it, so it is 0 until the first onScroll call.
	 */
	private int totalItemCount;
	private AbsRefreshHeader headerView = null;
	private AbsFooter footerView = null;

	/**
	 * Natural measured heights. A header pulled past its normal height can start a refresh, and a
	 * refreshing header is held at this height.
	 */
	private int headerNormalHeight = 0;
	private int footerNormalHeight = 0;

	private Handler handler = null;

	/**
	 * Tells computeScroll how to clamp the animated height and what to do when the animation ends.
	 * It is null until the first animation starts.
	 */
	private RefreshScrollState refreshState = null;
	/**
	 * Records whether the current gesture is pulling the header or the footer. handleActionUp
	 * resets it at the end of every gesture.
	 */
	private PullState pullState = PullState.RESET;
	private FooterVisibleType footerVisibleType = FooterVisibleType.DEFAULT_NORMAL;

	// 用户滚动监听
	private OnScrollListener userScrollListener = null;

	// 是否可以加载更多
	private boolean footerCanLoadMore = true;
	// 是否显示加载提示
	private boolean showTips = false;
	// 图片延迟加载监听
	private PauseOnScrollListener pauseOnScrollListener = null;

	public RefreshListView(Context context) {
		super(context);
		init(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * 初始化刷新控件
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		// In the layout editor nothing is built, so the header, footer, scroller and handler stay
		// null. computeScroll checks isInEditMode for the same reason.
		if (!isInEditMode()) {
			// 设置回弹模式
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				// Turns off the platform over-scroll effect, so the only stretch at either edge is
				// the header or footer growing.
				setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			// The list is its own scroll listener, and it needs those callbacks to track the
			// footer. Callers should use setOnMyScrollListener, because ListView keeps a single
			// scroll listener and replacing this one stops footer tracking.
			setOnScrollListener(this);
			this.context = context;
			handler = new Handler();
			scroller = new Scroller(this.context, new LinearInterpolator());
			// 图片加载监听
			pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(),false,true);

			// 默认头部布局类型
			int headerModule = 0;
			// The one-argument constructor passes null, leaving showTips false and header module
			// 0.
			if (attrs != null) {
				TypedArray typedarray = this.context.obtainStyledAttributes(
						attrs, R.styleable.YAOBOSDK_REFRESH_LISTVIEW);
				if (typedarray != null && typedarray.hasValue(R.styleable.YAOBOSDK_REFRESH_LISTVIEW_show_tips)) {
					showTips = typedarray.getBoolean(R.styleable.YAOBOSDK_REFRESH_LISTVIEW_show_tips, false);
				}
				if(typedarray != null && typedarray.hasValue(R.styleable.YAOBOSDK_REFRESH_LISTVIEW_header_module)){
					headerModule = typedarray.getInteger(
							R.styleable.YAOBOSDK_REFRESH_LISTVIEW_header_module, 0);
				}
				typedarray.recycle();
			}
			// 工厂模式
			headerView = RefreshHeaderFactory
					.createHeader(context, headerModule);
			// The header is measured before it is added so its natural height is known. It is then
			// collapsed to 0 so it stays hidden until pulled.
			measureView(headerView);
			headerNormalHeight = headerView.getMeasuredHeight();
			headerView.setHeaderNormalHeight(headerNormalHeight);
			addHeaderView(headerView);
			headerView.setVisiableHeight(0);
			headerView.setShowTips(showTips);

			// 初始化底部布局
			footerView = new RefreshFooterExample(this.context);
			// The footer follows the same order as the header: measure, record the normal height,
			// add it, then collapse it to 0.
			measureView(footerView);
			footerNormalHeight = footerView.getMeasuredHeight();
			footerView.setFooterNormalHeight(footerNormalHeight);
			addFooterView(footerView);
			footerView.setVisiableHeight(0);

		}
	}

	/**
	 * 获取刷新头部
	 * 
	 * @return
	 */
	public AbsRefreshHeader getRefreshHeader() {
		return headerView;
	}

	/**
	 * 设置底部加载的文字内容
	 * 
	 * @param loadText
	 */
	public void setFootTextViewText(String loadText) {
		if (footerView != null) {
			footerView.setFootText(loadText);
		}
	}

	/**
	 * 获取底部加载的textview
	 * 
	 * @return
	 */
	public TextView getFootTextView() {
		if (footerView != null) {
			return footerView.getFooterText();
		}
		return null;
	}

	/**
	 * 获取头部显示状态的TextView
	 */
	public TextView getTipsStatusTv() {
		if (headerView == null)
			return null;
		return headerView.getTipsStatusTv();
	}

	/**
	 * 获取头部默认显示内容的TextView
	 */
	public TextView getTipsContentTv() {
		if (headerView == null)
			return null;
		return headerView.getTipsContentTv();
	}

	/**
	 * 设置是否显示tips
	 */
	public void setHeaderShowTips(boolean onOff) {
		showTips = onOff;
		if (headerView != null) {
			headerView.setShowTips(showTips);
		}
	}

	/***
	 * 获取头部默认的高度
	 */
	public int getHeaderNormalHeight() {
		return headerNormalHeight;
	}

	/**
	 * 设置列表view的滚动监听
	 */
	public final void setOnMyScrollListener(OnScrollListener onChildScroll) {
		userScrollListener = onChildScroll;
	}

	/**
	 * 设置图片的延迟加载
	 * 
	 * @param pauseOnScroll
	 */
	public void setPauseOnScrollListener(PauseOnScrollListener pauseOnScroll) {
		pauseOnScrollListener = pauseOnScroll;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The user listener runs first, then the image-loading pause listener, then the load-more
		// check.
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}

		if (pauseOnScrollListener != null) {
			pauseOnScrollListener.onScrollStateChanged(view, scrollState);
		}

		// A load-more is requested only when scrolling comes to rest with the footer in view, not
		// on every scroll frame, and not once the footer shows that there is no more.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (getFooterRefreshEnable() && isFooterAtBottom() && !footerView.isNoMore()) {
				triggerFooterRefresh();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Stored before anything else so isFooterAtBottom sees the current count.
		this.totalItemCount = totalItemCount;

		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}

		// Footer visibility is recomputed only when the first visible row changes, not on every
		// pixel of scroll.
		if (this.firstVisibleItem != firstVisibleItem) {
			this.firstVisibleItem = firstVisibleItem;

			if (getFooterRefreshEnable() && footerView != null) {
				updateFooterVisibility();
			}
		}
	}

	/**
	 * 底部加载更多UI变化
	 */
	private void updateFooterVisibility() {
		// At the bottom, the footer opens to its normal height unless FORCE_HIDDEN keeps it at 0.
		// A normal footer switches to loading here, but onFooterRefresh is only sent later through
		// triggerFooterRefresh.
		if (isFooterAtBottom()) {
			if (footerVisibleType == FooterVisibleType.FORCE_HIDDEN) {
				if (footerView.getVisiableHeight() != 0)
					footerView.setVisiableHeight(0);
			} else {
				if (footerView.getVisiableHeight() < footerView
						.getFooterNormalHeight()) {
					footerView.setVisiableHeight(footerView
							.getFooterNormalHeight());
				}
			}
			if (footerView.isNormal()) {
				footerView.startLoading();
			}
		} else {
			// Away from the bottom in DEFAULT_NORMAL mode, the footer collapses only once the list
			// is back at the first row.
			if (footerVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
				if (getFirstVisiblePosition() == 0
						&& footerView.getVisiableHeight() != 0) {
					footerView.setVisiableHeight(0);
				}
			} else if (footerVisibleType == FooterVisibleType.FORCE_SHOW) {
				if (footerView.getFooterNormalHeight() != footerView
						.getVisiableHeight()) {
					footerView.setVisiableHeight(footerView
							.getFooterNormalHeight());
				}
			} else if (footerVisibleType == FooterVisibleType.FORCE_HIDDEN) {
				if (footerView.getVisiableHeight() != 0) {
					footerView.setVisiableHeight(0);
				}
			}
		}
	}

	/**
	 * 回调接口触发加载
	 */
	private void triggerFooterRefresh() {
		// footerCanLoadMore is cleared before the callback and set back only by
		// setFooterRefreshFinish. Repeated idle scrolls or releases therefore send one
		// onFooterRefresh per load. The flag is cleared even when no listener is set.
		if (footerCanLoadMore) {
			footerCanLoadMore = false;
			if (refreshListener != null) {
				refreshListener.onFooterRefresh();
			}
		}
	}

	/**
	 * 头部刷新完成或刷新失败，列表复位
	 */
	@Override
	public void setHeaderRefreshFinish(final boolean success) {
		// The call is ignored unless the header is currently refreshing.
		if (headerView.isRefreshing()
				&& !headerView.isNormal()) {
			// Example with a 500 ms minimum: a refresh that began 200 ms ago waits 300 ms more,
			// while one that began 800 ms ago finishes at once.
			long delay = System.currentTimeMillis()
					- headerView.getBeginMillis();
			long wait = getRefreshMinTime() - delay > 0 ? getRefreshMinTime()
					- delay : 0;
			if (wait > 0) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(this);
						finishHeaderRefresh(success);
					}
				}, wait);
			} else {
				finishHeaderRefresh(success);
			}
		}
	}

	/**
	 * 头部刷新完成
	 * 
	 * @param success
	 */
	private void finishHeaderRefresh(final boolean success) {
		// The header first shows success or failure for finishStayTime. It then animates from its
		// current height down to 0, and computeScroll resets it when that animation ends.
		if (success) {
			headerView.onRefreshSuccess();
		} else {
			headerView.onRefreshFailure();
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.removeCallbacks(this);
				refreshState = RefreshScrollState.HEADER_REFRESH_TO_HIDDEN;
				startScrollBack(
						headerView.getVisiableHeight(),
						-headerView.getVisiableHeight());
			}
		}, getFinishStayTime());
	}

	/**
	 * 数据加载完成后底部复位
	 */
	@Override
	public void setFooterRefreshFinish() {
		// Allows the next onFooterRefresh even when the footer is in neither state below.
		footerCanLoadMore = true;
		if (footerView.isLoading() || footerView.isNormal()) {
			footerView.reset();
			if (footerVisibleType == FooterVisibleType.DEFAULT_NORMAL) {
				// In DEFAULT_NORMAL mode the footer animates closed only if the last row is on
				// screen, the list is not at its top and the footer is showing.
				if (getLastVisiblePosition() == (getCount() - 1)
						&& getFirstVisiblePosition() > 0
						&& footerView.getVisiableHeight() > 0) {
					refreshState = RefreshScrollState.FOOTER_CALL_BACK;
					startScrollBack(footerView.getVisiableHeight(),
							-footerView.getVisiableHeight());
				}
			} else if (footerVisibleType == FooterVisibleType.FORCE_SHOW) {
				// do nothing
			} else if (footerVisibleType == FooterVisibleType.FORCE_HIDDEN) {
				footerView.setVisiableHeight(0);
			}
		}
	}

	/**
	 * 头部展开到默认高度并开始刷新
	 */
	@Override
	public void startHeaderRefresh() {
		// The header opens only from its normal state. computeScroll starts the refresh and calls
		// onHeaderRefresh once the header reaches its normal height.
		if (headerView.isNormal()
				&& getHeaderRefreshEnable()) {
			if (firstPullListener != null) {
				firstPullListener.onFirstPull();
			}
			refreshState = RefreshScrollState.HEADER_NORMAL_TO_REFRESH;
			setSelection(0);
			// The second argument is a distance. For example, a hidden header with normal height
			// 80 animates from 0 by +80.
			startScrollBack(headerView.getVisiableHeight(), headerNormalHeight
					- headerView.getVisiableHeight());
		}
	}

	/**
	 * 表示数据全部加载完成
	 */
	@Override
	public void setFooterRefreshNoMore(boolean noMore) {
		// A no-more footer stops onScrollStateChanged from requesting a load. Passing false
		// returns the footer to normal.
		if (noMore) {
			footerView.setNoMore();
		} else {
			footerView.reset();
		}

	}

	/**
	 * 总是显示底部
	 */
	@Override
	public void setShowFooterIgnoreAnyCase(boolean showFooterAnyCase) {
		if (showFooterAnyCase) {
			setFooterVisibleType(FooterVisibleType.FORCE_SHOW);
		} else {
			setFooterVisibleType(FooterVisibleType.DEFAULT_NORMAL);
		}
	}

	/**
	 * 设置底部显示状态
	 */
	public void setFooterVisibleType(FooterVisibleType type) {
		footerVisibleType = type;
		// The new mode is applied immediately rather than waiting for the next scroll.
		updateFooterVisibility();
	}

	/***
	 * 
	 * 底部加载可刷新
	 */
	@Override
	public void setFooterRefreshEnable(boolean refreshable) {
		// Disabling the footer also collapses it. The touch handlers and computeScroll then leave
		// it untouched.
		super.setFooterRefreshEnable(refreshable);
		if (!refreshable) {
			footerView.setVisiableHeight(0);
		}
	}

	/**
	 * 按回弹时间滚动
	 * 
	 * @param from 起始高度
	 * @param to 滚动距离
	 */
	private void startScrollBack(int from, int to) {
		// to is a distance, not a target height: the Scroller ends at from + to.
		startScroll(from, to, getScrollBackTime());
	}

	private void startScroll(int from, int to, int duration) {
		// A running animation is cut short so the new one starts from the given height. The caller
		// has already switched refreshState.
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
		scroller.startScroll(0, from, 0, to, duration);
		// invalidate leads to a redraw, which calls computeScroll and drives the animation loop.
		invalidate();
	}

	private void dampenPullDelta() {
		// Examples: a move of 40 becomes 20, 20 becomes 15, and 1 becomes 0, since the integer
		// cast truncates 0.77.
		if (Math.abs(pullDelta) >= 30) {
			pullDelta = pullDelta / 2;
		} else {
			pullDelta = (int) (pullDelta / DAMPING_FACTOR);
		}
	}

	private boolean canPullHeader() {
		// The header can be pulled only when the list is at the first row and the header is
		// already partly open or the finger is moving down.
		if (getFirstVisiblePosition() == 0
				&& (headerView.getVisiableHeight() > 0 || pullDelta > 0)) {
			return true;
		}
		return false;
	}

	private boolean isFooterAtBottom() {
		// Example: with 20 items plus one header and one footer, totalItemCount is 22. A last
		// visible position of 20 gives 20 + 1 + 1 = 22, which counts as at the bottom unless the
		// list is still at its first row.
		if (getFirstVisiblePosition() > 0
				&& (getLastVisiblePosition() + getHeaderViewsCount() + getFooterViewsCount()) >= totalItemCount) {
			return true;
		}
		return false;
	}

	@Override
	protected void handleActionDown(MotionEvent ev) {
		// Only the first pointer's Y is tracked.
		lastTouchY = (int) ev.getY(0);
	}

	@Override
	protected void handleActionMove(MotionEvent ev) {
		currentTouchY = (int) ev.getY(0);
		// handleActionUp resets lastTouchY to 0, so the first move of a gesture produces a delta
		// of 0 instead of a jump. A touch that really is at y 0 is treated the same way.
		if (lastTouchY == 0) {
			lastTouchY = currentTouchY;
		}
		// A positive delta means the finger moved down.
		pullDelta = currentTouchY - lastTouchY;
		lastTouchY = currentTouchY;
		if (getHeaderRefreshEnable() && canPullHeader()) {
			// onFirstPull fires once per gesture, when the gesture first starts pulling the
			// header.
			if (pullState != PullState.PULL_HEADER && firstPullListener != null) {
				firstPullListener.onFirstPull();
			}
			pullState = PullState.PULL_HEADER;
			dampenPullDelta();
			
			// After a success or failure, pulling does not move the header. It returns to normal
			// only once it has collapsed to 0.
			if (headerView.isRefreshSuccess()
					|| headerView.isRefreshFailure()) {
				if (headerView.getVisiableHeight() == 0) {
					headerView.reset();
				}
			} else if (headerView.isRefreshing()) {
				headerView.onPull(pullDelta);
			} else {
				headerView.onPull(pullDelta);
				// Keeps the list pinned at the top while the header grows.
				setSelection(0);
			}
			if (touchGestureListener != null) {
				if (pullDelta >= 0) {
					touchGestureListener.onPullDown(headerView.getVisiableHeight());
				} else {
					touchGestureListener.onPullUp(headerView.getVisiableHeight());
				}
			}
		}
		// The footer branch is independent of the header branch, so one move can run both.
		if (getFooterRefreshEnable() && isFooterAtBottom()) {
			pullState = PullState.PULL_FOOTER;
			if (footerVisibleType == FooterVisibleType.FORCE_HIDDEN) {
				footerView.setVisiableHeight(0);
			} else {
				dampenPullDelta();
				footerView.onPull(pullDelta);
			}

			// Pulling the footer into view arms it as loading. The callback is sent on release or
			// when scrolling stops.
			if (footerView.isNormal()) {
				footerView.startLoading();
			}
		}
	}

	@Override
	protected void handleActionUp(MotionEvent ev) {
		if (touchGestureListener != null) {
			// Sent with the header height even when header refresh is disabled.
			touchGestureListener.onRelease(headerView.getVisiableHeight());
		}
		// The next gesture starts without an old reference point.
		lastTouchY = 0;

		if (getHeaderRefreshEnable()) {
			if (pullState == PullState.PULL_HEADER) {
				// Releasing a header pull collapses the footer, keeping its no-more state.
				if (footerView.getVisiableHeight() > 0) {
					footerView.setVisiableHeight(0);
					if (footerView.isNoMore() == false) {
						footerView.reset();
					}
				}
			}

			// Example: released at 150 with a normal height of 80, the header animates by -70 to
			// 80. It is marked refreshing and onHeaderRefresh is called right away, before the
			// animation ends.
			if (headerView.isReadyToRefresh()) {
				refreshState = RefreshScrollState.HEADER_READY_TO_REFRESH;
				startScrollBack(headerView.getVisiableHeight(), -(headerView
						.getVisiableHeight() - headerNormalHeight));

				headerView.startRefresh();

				if (refreshListener != null) {
					refreshListener.onHeaderRefresh();
				}
			} else if (headerView.isNormal()) {
				// A normal header that is partly open hides fully.
				if (headerView.getVisiableHeight() > 0) {
					refreshState = RefreshScrollState.HEADER_NORMAL_TO_HIDDEN;
					startScrollBack(headerView.getVisiableHeight(),
							-headerView.getVisiableHeight());
				}
			} else if (headerView.isRefreshing()) {
				// A refreshing header stretched past its normal height returns to that height.
				if (headerView.getVisiableHeight() > headerNormalHeight) {
					refreshState = RefreshScrollState.HEADER_REFRESH_TO_REFRESH;
					startScrollBack(headerView.getVisiableHeight(), -(headerView
							.getVisiableHeight() - headerNormalHeight));
				}
			}
		}
		if (getFooterRefreshEnable()) {
			if (pullState == PullState.PULL_FOOTER) {
				if (headerView.getVisiableHeight() > 0) {
					headerView.setVisiableHeight(0);
					headerView.reset();
				}
			}
			// A footer stretched past its normal height returns to it, and one that is only partly
			// open collapses to 0. A footer at exactly its normal height is left as is.
			if (footerView.getVisiableHeight() > footerNormalHeight) {
				refreshState = RefreshScrollState.FOOTER_CALL_BACK;
				startScrollBack(footerView.getVisiableHeight(), -(footerView
						.getVisiableHeight() - footerNormalHeight));
			} else if (footerView.getVisiableHeight() > 0
					&& footerView.getVisiableHeight() < footerNormalHeight) {
				refreshState = RefreshScrollState.FOOTER_CALL_BACK;
				startScrollBack(footerView.getVisiableHeight(),
						-footerView.getVisiableHeight());
			}
			// A footer armed as loading by the move handler requests its data now.
			if (footerView.isLoading()) {
				triggerFooterRefresh();
			}
		}
		// The pull kind is cleared after every release, including CANCEL.
		pullState = PullState.RESET;
	}

	@Override
	public void computeScroll() {

		if (!isInEditMode()) {
			// While the animation runs, the current Y becomes the visible height. Refreshing
			// states never go below the normal height, hiding states never go below 0, and opening
			// to refresh never goes above the normal height.
			if (scroller.computeScrollOffset()) {
				if (getHeaderRefreshEnable()) {
					if (refreshState == RefreshScrollState.HEADER_READY_TO_REFRESH
							|| refreshState == RefreshScrollState.HEADER_REFRESH_TO_REFRESH) {
						headerView.setVisiableHeight(Math.max(
								scroller.getCurrY(), headerNormalHeight));
					} else if (refreshState == RefreshScrollState.HEADER_NORMAL_TO_HIDDEN
							|| refreshState == RefreshScrollState.HEADER_REFRESH_TO_HIDDEN) {
						headerView.setVisiableHeight(Math.max(
								scroller.getCurrY(), 0));

					} else if (refreshState == RefreshScrollState.HEADER_NORMAL_TO_REFRESH) {
						headerView.setVisiableHeight(Math.min(
								headerNormalHeight, scroller.getCurrY()));
					}
				}

				if (getFooterRefreshEnable()) {
					if (refreshState == RefreshScrollState.FOOTER_CALL_BACK) {
						footerView.setVisiableHeight(Math.max(0,
								scroller.getCurrY()));
					}
				}
				// Requests another frame until the Scroller finishes.
				postInvalidate();
			} else {
				// This branch runs on every idle computeScroll call. Setting refreshState to RESET
				// makes each end-of-animation action run only once.
				if (getHeaderRefreshEnable()) {
					if (refreshState == RefreshScrollState.HEADER_REFRESH_TO_HIDDEN) {
						refreshState = RefreshScrollState.RESET;

						headerView.reset();

					} else if (refreshState == RefreshScrollState.HEADER_NORMAL_TO_REFRESH) {
						refreshState = RefreshScrollState.RESET;

						// The refresh starts only if the opening animation actually reached the
						// normal height.
						if (headerView.getVisiableHeight() >= headerNormalHeight) {
							if (headerView.isNormal()) {
								headerView.startRefresh();
								if (refreshListener != null) {
									refreshListener.onHeaderRefresh();
								}
							}
						}
					}
				}
			}
			super.computeScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the stored context is cleared; it is used only during init.
		context = null;
	}
}
