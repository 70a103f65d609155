/*
 * A RelativeLayout that swallows a whole touch gesture when it starts outside a registered visible
 * view. On ACTION_DOWN it checks each view given to addTouchView; if one is visible and the touch
 * is outside it, DOWN is consumed and touchIntercepting is set. The MOVE events that follow are
 * consumed too, and UP or CANCEL is consumed and resets the flag. Any other gesture is dispatched
 * to children as usual.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtils;

public class LiveParentRelativelayout extends RelativeLayout {


    private Context context;
    /**
     * Registered views stay for the life of this layout; duplicates are kept and nothing here
     * removes them.
     */
    private List<View> touchViews = new ArrayList();
    private float downX;
    private float downY;

    public LiveParentRelativelayout(Context context) {
        this(context,null);

    }

    public LiveParentRelativelayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LiveParentRelativelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
    }

    /**
     * Set only by an intercepted DOWN and cleared by the matching UP or CANCEL.
     */
    private boolean touchIntercepting;//是否拦截当前这一组触摸事件

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
            for(int i=0;i <touchViews.size();i++){
                View v = touchViews.get(i);
                // The first visible view the touch lies outside decides. Invisible views are
                // skipped, so with none visible every gesture passes through.
                if(v.getVisibility() == View.VISIBLE && isTouchOutside(v, ev)){
                    touchIntercepting =true;
                    return true;
                }
            }
        }else if(ev.getAction()==MotionEvent.ACTION_MOVE){
            // MOVE and UP of an intercepted gesture are swallowed too; UP or CANCEL ends the
            // interception.
            if(touchIntercepting){
                return true;
            }
        }else if(ev.getAction()==MotionEvent.ACTION_UP||ev.getAction()==MotionEvent.ACTION_CANCEL){
            if(touchIntercepting){
                touchIntercepting =false;
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isTouchOutside(View view, MotionEvent event) {
        if(view != null) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            int[] origin = new int[]{0, 0};
            getLocationInWindow(origin);
            int left = location[0] - origin[0];
            int top = location[1] - origin[1];
            int bottom = top + view.getMeasuredHeight();
            // Example: view at window (100, 500), this layout at (0, 300), size 200×80 gives left
            // 100, top 200, right 300, bottom 280. If dpToPx returns 30, a touch at y=175 counts
            // as inside. All bounds are strict, so x=100 is outside.
            int right = left + view.getMeasuredWidth();
            // The hit area reaches 10 dp above the view's top, so touches just above still count
            // as inside. The view's window location is taken relative to this layout, as event X/Y
            // are.
            return event.getX() > left && event.getX() < right && event.getY() > top - DisplayUtils.dpToPx(10,getContext()) && event.getY() < bottom?false:true;
        } else {
            // A null view counts as inside, so it never starts an interception.
            return false;
        }
    }

    public void addTouchView(View view){
        touchViews.add(view);
    }
}
