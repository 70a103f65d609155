/*
 * An abstract ListView base that stores the refresh settings and the three listener slots. It also
 * routes touch events to the subclass. onTouchEvent sends each event to handleActionDown,
 * handleActionMove or handleActionUp, but only while header or footer refresh is enabled. Every
 * event then still goes to ListView's own handling, so the list keeps scrolling normally. The
 * timing values are only stored here; subclasses read them through the getters. measureView gives
 * subclasses the natural height of a header or footer before it is shown.
 */
package com.zendavo.views.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import unnamed.OnIListView;

/**
 * 自定义下拉刷新View
 */
public  abstract class RefreshAbsListView extends ListView implements OnIListView {

	// 刷新回调接口
	protected OnRefreshListener refreshListener = null;
	// 手动触发回调接口
	protected OnTouchGestureListener touchGestureListener = null;
	// 第一次刷新接口
	protected OnFirstPullListener firstPullListener = null;

	// 刷新的最短时间
	private final static int DEFAULT_REFRESH_MIN_TIME = 500;
	// 刷新完成停留时间
	private final static int DEFAULT_FINISH_STAY_TIME = 500;
	// 回弹到正常位置的时间
	private final static int DEFAULT_SCROLL_BACK_TIME = 150;

	/**
	 * Both flags start true. onTouchEvent bypasses the subclass handlers only when both are false.
	 */
	private boolean headerRefreshEnable = true;
	private boolean footerRefreshEnable = true;
	/**
	 * These three values are read as milliseconds by subclasses, for elapsed-time checks,
	 * postDelayed delays and Scroller durations.
	 */
	private int refreshMinTime = DEFAULT_REFRESH_MIN_TIME;
	private int finishStayTime = DEFAULT_FINISH_STAY_TIME;
	private int scrollBackTime = DEFAULT_SCROLL_BACK_TIME;

	public RefreshAbsListView(Context context) {
		super(context);
	}
	
	public RefreshAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshAbsListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * 设置刷新最短时间
	 * @param refreshmintime
	 */
	public void setRefreshMinTime(int refreshmintime) {
		// There is no range check. A value of zero or less means a finished refresh never waits
		// for the minimum time.
		refreshMinTime = refreshmintime;
	}

	/**
	 * 设置刷新完成停留时间
	 * @param staytime
	 */
	public void setFinishStayTime(int staytime) {
		finishStayTime = staytime;
	}

	/**
	 * 回弹到正常位置的时间
	 * @param scrooltime
	 */
	public void setScrollBackTime(int scrooltime) {
		scrollBackTime = scrooltime;
	}

	/**刷新最短时间*/
	public int getRefreshMinTime() {
		return refreshMinTime;
	}

	public int getFinishStayTime() {
		return finishStayTime;
	}
	/***
	 * 回弹到正常位置的时间
	 */
	public int getScrollBackTime() {
		return scrollBackTime;
	}
	/**
	 * 设置是否可以下拉刷新
	 */
	public void setHeaderRefreshEnable(boolean refreshable) {
		headerRefreshEnable = refreshable;
	}
	/**
	 * 设置加载更多是否可以刷新数据
	 * @param refreshable
	 */
	public void setFooterRefreshEnable(boolean refreshable) {
		footerRefreshEnable = refreshable;
	}

	/**是否可以下拉刷新*/
	public boolean getHeaderRefreshEnable() {
		return headerRefreshEnable;
	}
	/**底部加载更多是否可以刷新数据*/
	public boolean getFooterRefreshEnable() {
		return footerRefreshEnable;
	}

	/**
	 * 设置刷新监听
	 */
	public void setOnRefreshListener(
			RefreshListView.OnRefreshListener listener) {
		refreshListener = listener;
	}


	/**
	 * 设置手动触发监听
	 */
	public void setOnTouchGestureMode(
			RefreshAbsListView.OnTouchGestureListener listener) {
		touchGestureListener = listener;
	}

	/**
	 * 设置第一次刷新监听
	 */
	public void setFirstPullCallBackInterface(OnFirstPullListener listener) {
		firstPullListener = listener;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With both kinds of refresh disabled, the view behaves as a plain ListView.
		if (getHeaderRefreshEnable() == false
				&& getFooterRefreshEnable() == false) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			handleActionMove(ev);
			break;
		// Any action other than DOWN or MOVE lands here, including UP, CANCEL and
		// secondary-pointer actions (whose getAction value carries a pointer index). All of them
		// are treated as a release.
		default:
			handleActionUp(ev);
			break;
		}

		// The handlers never consume the event, so ListView scrolling and item clicks still run
		// after them.
		return super.onTouchEvent(ev);
	}


	/**
	 * 设置头部和底部的测量宽高
	 * @param childView
	 */
	 protected void measureView(View childView) {
		// A view that has not been added yet may have no layout params. It then defaults to full
		// width and content height.
		ViewGroup.LayoutParams layoutparams = childView.getLayoutParams();
		if (layoutparams == null) {
			layoutparams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 means UNSPECIFIED with size 0. An exact pixel width still resolves to
		// EXACTLY, while MATCH_PARENT and WRAP_CONTENT get no usable width limit.
		int width = ViewGroup.getChildMeasureSpec(0, 0,
				layoutparams.width);
		int height = layoutparams.height;
		int childHeightSpec;
		// A positive height such as 60 is measured as exactly 60. A height of 0, MATCH_PARENT or
		// WRAP_CONTENT is measured unconstrained, so the measured height is the content's natural
		// height.
		if (height > 0) {
			childHeightSpec = View.MeasureSpec
					.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		childView.measure(width, childHeightSpec);
	}

	/**
	 * ACTION_DOWN event
	 * 处理按下触摸事件
	 * @param ev
	 */
	protected abstract void handleActionDown(MotionEvent ev);

	/**
	 * ACTION_MOVE event
	 * 处理拖动滑动事件
	 * @param ev
	 */
	protected abstract void handleActionMove(MotionEvent ev);

	/**
	 * ACTION_UP event
	 * 抬起动作
	 *相关事件处理
	 *@param ev
	 */
	protected abstract void handleActionUp(MotionEvent ev);
	
	/**
	 * 下拉刷新回调接口
	 * 
	 */
	public static interface OnRefreshListener {
		/**
		 * header下拉刷新回调
		 */
		public void onHeaderRefresh();

		/**
		 * 底部加载更多回调函数
		 */
		public void onFooterRefresh();
	}

	/**
	 * 手动触发回调接口
	 */
	public static interface OnTouchGestureListener {
		/**
		 * 下拉回调，参数为头部的高度
		 */
		public void onPullDown(int offset);

		/**
		 * 上拉回调，参数为头部的高度
		 */
		public void onPullUp(int offset);

		/**
		 * 抬起回调，参数为头部的高度
		 */
		public void onRelease(int offset);
	}

	/**
	 * 第一次下拉回调接口
	 * 
	 */
	public static interface OnFirstPullListener {
		/**
		 * 第一次下拉刷新。。。执行回调函数
		 */
		public void onFirstPull();
	}
}
