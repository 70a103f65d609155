// Replacement for support-v4 ViewPager: shows the adapter's pages side by side, one at a time, switched by swipe or setCurrentItem.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Unlike support-v4, this stub saves no instance state, so the current page is lost when the view
 * is recreated; it also has no page margin, decor views or setOffscreenPageLimit, and always keeps
 * one page alive on each side.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    private static class Item {
        Object object;
        int position;
    }

    private PagerAdapter adapter;
    private final List<Item> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private OnPageChangeListener listener;
    private int curItem;
    private final int offscreenLimit = 1;
    private boolean populated;
    private boolean inLayout;
    private boolean dragging;
    private float downX, downY, lastX;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFling;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (Item item : items) adapter.destroyItem(this, item.position, item.object);
            adapter.finishUpdate(this);
            items.clear();
        }
        adapter = newAdapter;
        curItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            if (populated) populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored: the page jumps at once, where support-v4 animates the change.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        if (populated) {
            populate();
            requestLayout();
            scrollTo(item * pageWidth(), 0);
            dispatchScrolled(item, 0, 0);
        }
        if (changed) {
            for (OnPageChangeListener l : allListeners()) l.onPageSelected(item);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        listener = l;
    }

    public void addOnPageChangeListener(OnPageChangeListener l) {
        listeners.add(l);
    }

    private List<OnPageChangeListener> allListeners() {
        List<OnPageChangeListener> all = new ArrayList<>(listeners);
        if (listener != null) all.add(listener);
        return all;
    }

    private void dispatchScrolled(int position, float offset, int pixels) {
        for (OnPageChangeListener l : allListeners()) l.onPageScrolled(position, offset, pixels);
    }

    private void dispatchState(int state) {
        for (OnPageChangeListener l : allListeners()) l.onPageScrollStateChanged(state);
    }

    private void populate() {
        if (adapter == null) return;
        int count = adapter.getCount();
        int start = Math.max(0, curItem - offscreenLimit);
        int end = Math.min(count - 1, curItem + offscreenLimit);
        adapter.startUpdate(this);
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Item item = it.next();
            if (item.position < start || item.position > end) {
                adapter.destroyItem(this, item.position, item.object);
                it.remove();
            }
        }
        for (int p = start; p <= end; p++) {
            if (find(p) == null) {
                Item item = new Item();
                item.position = p;
                item.object = adapter.instantiateItem(this, p);
                items.add(item);
            }
        }
        Item cur = find(curItem);
        adapter.setPrimaryItem(this, curItem, cur == null ? null : cur.object);
        adapter.finishUpdate(this);
    }

    private void dataSetChanged() {
        adapter.startUpdate(this);
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Item item = it.next();
            int pos = adapter.getItemPosition(item.object);
            if (pos == PagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, item.position, item.object);
                it.remove();
            } else if (pos >= 0 && pos != item.position) {
                if (item.position == curItem) curItem = pos;
                item.position = pos;
            }
        }
        adapter.finishUpdate(this);
        curItem = Math.max(0, Math.min(curItem, adapter.getCount() - 1));
        if (populated) populate();
        requestLayout();
    }

    private Item find(int position) {
        for (Item item : items) if (item.position == position) return item;
        return null;
    }

    private int positionOf(View child) {
        for (Item item : items) if (adapter.isViewFromObject(child, item.object)) return item.position;
        return -1;
    }

    private int pageWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (inLayout) {
            addViewInLayout(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        inLayout = true;
        populate();
        populated = true;
        inLayout = false;
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l - getPaddingLeft() - getPaddingRight();
        int h = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = Math.max(0, positionOf(child));
            int left = getPaddingLeft() + pos * w;
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + h);
        }
        if (!dragging && getScrollX() != curItem * w) {
            scrollTo(curItem * w, 0);
            dispatchScrolled(curItem, 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Unlike support-v4, there is no check first for a child that can scroll sideways
                // itself, so a horizontal move past the slop goes to the pager even over such a
                // child.
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    startDrag();
                    lastX = ev.getX();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        int w = pageWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) startDrag();
                if (dragging && w > 0) {
                    int max = (adapter.getCount() - 1) * w;
                    int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
                    lastX = ev.getX();
                    scrollTo(x, 0);
                    dispatchScrolled(x / w, (x % w) / (float) w, x % w);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && w > 0) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float v = velocityTracker.getXVelocity();
                    int page = getScrollX() / w;
                    float offset = (getScrollX() % w) / (float) w;
                    int target = curItem;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Unlike support-v4, which also needs a minimum fling distance and snaps
                        // at 0.4 or 0.6 of a page depending on direction, a fast release here
                        // turns by speed alone and a slow one rounds to the nearer page.
                        target = Math.abs(v) > minFling ? (v < 0 ? page + 1 : page) : Math.round(page + offset);
                    }
                    dragging = false;
                    // SETTLING and IDLE are sent back to back because no settle animation runs in
                    // this stub.
                    dispatchState(SCROLL_STATE_SETTLING);
                    setCurrentItem(target, true);
                    scrollTo(curItem * w, 0);
                    dispatchScrolled(curItem, 0, 0);
                    dispatchState(SCROLL_STATE_IDLE);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        dispatchState(SCROLL_STATE_DRAGGING);
    }
}
