/*
 * Vertical, centred LinearLayout holding the danmaku rows: setRows builds a fresh set of
 * LiveDanMuRowView children of one type, and callers reach them through getDanMuViewList to feed
 * and control each row.
 */
package com.zendavo.uiandlogic.live.looker.view.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;

/**
 * 所有大或者小弹幕的容器 每一行弹幕View被添加到rowViews中
 */
public class LiveDanMuContainerView extends LinearLayout {

    public static final int DEFAULT_ROWS = 1;
    public int rowCount = DEFAULT_ROWS;

    /**
     * 持有的所有弹幕行视图列表
     */
    private List<LiveDanMuRowView> rowViews = null;

    public LiveDanMuContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveDanMuContainerView(Context context) {
        super(context);
        init(context);
    }

    public LiveDanMuContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor rowViews stays null, while setRows and setOnDanMuItemClickListener
        // need it set.
        if (!isInEditMode()) {
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            rowViews = new ArrayList<>();
        }
    }

    public void setRows(int rows,int type) {
        rowCount = rows;
        // Old rows leave both the layout and the list, so listeners and settings given to them
        // must be applied again to the new rows.
        removeAllViews();
        rowViews.clear();
        for (int i = 0; i < rowCount; i++) {
            LiveDanMuRowView child = new LiveDanMuRowView(getContext(),type);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            // A newly built row has no layout params yet, so full-width, wrap-height params are
            // made here.
            if (null == layoutParams) layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) layoutParams).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // 10 dp gap between rows, none above the first.
            if(i>0){
                ((LinearLayout.LayoutParams) layoutParams).topMargin = DisplayUtils.dpToPx(10, getContext());
            }
            addView(child, layoutParams);
            rowViews.add(child);
        }
    }

    public List<LiveDanMuRowView> getDanMuViewList() {
        return rowViews;
    }

    /**
     * Only rows present now get the listener; call again after setRows.
     */
    public void setOnDanMuItemClickListener(LiveDanMuBaseView.ItemClickListener listener) {
        for (LiveDanMuRowView row : rowViews) {
            row.setOnDanMuItemClickListener(listener);
        }
    }
}
