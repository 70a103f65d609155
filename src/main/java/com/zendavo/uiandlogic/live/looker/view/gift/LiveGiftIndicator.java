/*
 * Shows one small indicator per gift page, centred in a horizontal row, and marks the current page
 * with a wider dot and the selected drawable. updatePages rebuilds the dots only when the page
 * count changes and then restyles every dot for the current page. With one page or none, the row
 * is empty.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;
import com.telvetia.android.R;

public class LiveGiftIndicator extends LinearLayout {

    /**
     * Indicator views in page order, kept in step with the child views.
     */
    private List<ImageView> dots = null;

    public LiveGiftIndicator(Context context) {
        super(context);
        init(context);
    }

    public LiveGiftIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LiveGiftIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        setGravity(Gravity.CENTER_HORIZONTAL);
        dots = new ArrayList<>();
    }

    /**
     * 重建指示器
     * @param totalPage 礼物列表总页数
     */
    private void rebuildDots(int totalPage){
        // A single page needs no indicator, so zero or one page removes every dot.
        if(totalPage <= 1){
            removeAllViews();
            dots.clear();
        }else if(totalPage != dots.size()){
            removeAllViews();
            dots.clear();
            for(int i=0; i< totalPage; i++){
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                param.leftMargin = DisplayUtils.dpToPx(3.0F, getContext());
                param.rightMargin = DisplayUtils.dpToPx(3.0F, getContext());
                ImageView imgView = new ImageView(getContext());
                if(i == 0){
                    // The current dot is 4dp by 2dp and the others are 2dp square, each with 3dp
                    // margins on both sides.
                    param.width = DisplayUtils.dpToPx(4.0F, getContext());
                    param.height = DisplayUtils.dpToPx(2.0F, getContext());
                    imgView.setBackgroundResource(R.drawable.yaobosdk_shape_live_dialog_gift_circle_selected);
                }else{
                    param.width = DisplayUtils.dpToPx(2.0F, getContext());
                    param.height = DisplayUtils.dpToPx(2.0F, getContext());
                    imgView.setBackgroundResource(R.drawable.yaobosdk_shape_live_dialog_gift_circle_normal);
                }
                addView(imgView, param);
                dots.add(imgView);
            }
        }
    }

    /**
     * 设置指示器当前页
     * @param current 礼物列表当前页
     */
    private void setCurrentPage(int current){
        // A current value outside 0 to size-1 leaves every dot in the normal style. Width is
        // changed on the existing params and reapplied, so the new size is laid out.
        if(dots.size()>0){
            for(int i=0; i<dots.size(); i++){
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) dots.get(i).getLayoutParams();
                if(current == i){
                    param.width = DisplayUtils.dpToPx(4.0F, getContext());
                }else{
                    param.width = DisplayUtils.dpToPx(2.0F, getContext());
                }
                dots.get(i).setLayoutParams(param);
                dots.get(i).setBackgroundResource(current == i ? R.drawable.yaobosdk_shape_live_dialog_gift_circle_selected : R.drawable.yaobosdk_shape_live_dialog_gift_circle_normal);
            }
        }
    }

    /**
     * For example, updatePages(2, 4) on a three-dot indicator rebuilds four dots and then widens
     * the third.
     */
    public void updatePages(int current, int total){
        rebuildDots(total);
        setCurrentPage(current);
    }
}
