// Replacement for v7 RecyclerView: binds every adapter item into one scrollable row/column layout (holders reused by view type).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> hosts = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : hosts) rv.markDirty();
        }
    }

    public abstract static class LayoutManager {
        int orientation = VERTICAL;
        int spanCount = 1;
    }

    public static class State {
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private Adapter adapter;
    private LayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final SparseArray<List<ViewHolder>> pool = new SparseArray<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final State state = new State();
    private boolean dirty;
    private int[] mainPos = new int[0], crossPos = new int[0];
    private Rect[] insets = new Rect[0];
    private int contentMain;
    private boolean dragging;
    private float downX, downY, lastX, lastY;
    private final int touchSlop;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layout = layoutManager;
        markDirty();
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) adapter.hosts.remove(this);
        holders.clear();
        pool.clear();
        removeAllViews();
        adapter = newAdapter;
        if (adapter != null) adapter.hosts.add(this);
        scrollTo(0, 0);
        markDirty();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        markDirty();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    void markDirty() {
        dirty = true;
        requestLayout();
        invalidate();
    }

    private boolean vertical() {
        return layout == null || layout.orientation == VERTICAL;
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        dirty = false;
        for (ViewHolder h : holders) {
            List<ViewHolder> list = pool.get(h.viewType);
            if (list == null) pool.put(h.viewType, list = new ArrayList<>());
            list.add(h);
        }
        holders.clear();
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            List<ViewHolder> list = pool.get(type);
            ViewHolder h = list != null && !list.isEmpty() ? list.remove(list.size() - 1) : adapter.onCreateViewHolder(this, type);
            h.viewType = type;
            adapter.onBindViewHolder(h, i);
            ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
            if (lp == null) lp = generateDefaultLayoutParams();
            else if (!(lp instanceof LayoutParams)) lp = generateLayoutParams(lp);
            if (h.itemView.getParent() instanceof ViewGroup) ((ViewGroup) h.itemView.getParent()).removeView(h.itemView);
            addViewInLayout(h.itemView, -1, lp, true);
            holders.add(h);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (dirty) rebuild();
        boolean v = vertical();
        int span = layout == null ? 1 : Math.max(1, layout.spanCount);
        int crossSpec = v ? widthSpec : heightSpec, mainSpec = v ? heightSpec : widthSpec;
        int crossPad = v ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int mainPad = v ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int cell = MeasureSpec.getMode(crossSpec) == MeasureSpec.UNSPECIFIED ? -1
                : Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad) / span;
        int n = getChildCount();
        mainPos = new int[n];
        crossPos = new int[n];
        insets = new Rect[n];
        int[] lanes = new int[span];
        int maxCross = 0;
        int cellSpec = cell < 0 ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        int freeSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect r = new Rect();
            for (ItemDecoration d : decorations) {
                Rect o = new Rect();
                d.getItemOffsets(o, child, this, state);
                r.left += o.left; r.top += o.top; r.right += o.right; r.bottom += o.bottom;
            }
            insets[i] = r;
            int h = r.left + r.right + lp.leftMargin + lp.rightMargin;
            int vv = r.top + r.bottom + lp.topMargin + lp.bottomMargin;
            if (v) child.measure(getChildMeasureSpec(cellSpec, h, lp.width), getChildMeasureSpec(freeSpec, vv, lp.height));
            else child.measure(getChildMeasureSpec(freeSpec, h, lp.width), getChildMeasureSpec(cellSpec, vv, lp.height));
            int lane = 0;
            for (int k = 1; k < span; k++) if (lanes[k] < lanes[lane]) lane = k;
            mainPos[i] = lanes[lane];
            crossPos[i] = cell < 0 ? 0 : lane * cell;
            lanes[lane] += v ? child.getMeasuredHeight() + vv : child.getMeasuredWidth() + h;
            maxCross = Math.max(maxCross, v ? child.getMeasuredWidth() + h : child.getMeasuredHeight() + vv);
        }
        contentMain = 0;
        for (int lane : lanes) contentMain = Math.max(contentMain, lane);
        int mainSize = resolveSize(contentMain + mainPad, mainSpec);
        int crossSize = resolveSize(maxCross * span + crossPad, crossSpec);
        if (v) setMeasuredDimension(crossSize, mainSize); else setMeasuredDimension(mainSize, crossSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean v = vertical();
        for (int i = 0; i < getChildCount() && i < mainPos.length; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = getPaddingLeft() + insets[i].left + lp.leftMargin + (v ? crossPos[i] : mainPos[i]);
            int top = getPaddingTop() + insets[i].top + lp.topMargin + (v ? mainPos[i] : crossPos[i]);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        scrollTo(getScrollX(), getScrollY());
    }

    private int maxScroll() {
        return vertical() ? Math.max(0, contentMain + getPaddingTop() + getPaddingBottom() - getHeight())
                : Math.max(0, contentMain + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = maxScroll();
        int nx = vertical() ? 0 : Math.max(0, Math.min(max, x));
        int ny = vertical() ? Math.max(0, Math.min(max, y)) : 0;
        int dx = nx - getScrollX(), dy = ny - getScrollY();
        super.scrollTo(nx, ny);
        if (dx != 0 || dy != 0) {
            for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, dx, dy);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        long nx = (long) getScrollX() + x, ny = (long) getScrollY() + y;
        scrollTo((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, nx)),
                (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, ny)));
    }

    @Override
    public int computeVerticalScrollRange() {
        return vertical() ? contentMain + getPaddingTop() + getPaddingBottom() : getHeight();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return vertical() ? getWidth() : contentMain + getPaddingLeft() + getPaddingRight();
    }

    private void setDragging(boolean drag) {
        if (dragging == drag) return;
        dragging = drag;
        if (drag && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
            l.onScrollStateChanged(this, drag ? SCROLL_STATE_DRAGGING : SCROLL_STATE_IDLE);
        }
    }

    private boolean pastSlop(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
        return vertical() ? dy > touchSlop && dy > dx : dx > touchSlop && dx > dy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && maxScroll() > 0 && pastSlop(ev)) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    setDragging(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setDragging(false);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && maxScroll() > 0 && pastSlop(ev)) setDragging(true);
                if (dragging) {
                    scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setDragging(false);
                return true;
        }
        return true;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
