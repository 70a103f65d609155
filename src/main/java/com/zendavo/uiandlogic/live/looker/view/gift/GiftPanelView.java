/*
 * Lays out one page of the gift grid: ten GiftItemViews, five columns by two rows, placed by
 * margins inside a RelativeLayout, with faint grid lines drawn over them. The pager supplies the
 * page index as this view's tag, the gift list and the shared selection marker. refreshItems binds
 * each slot to its gift and selection state, and a click on a slot is forwarded to the listener as
 * a page and slot index.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.GiftBean;
import unnamed.GiftDimens;

public class GiftPanelView extends RelativeLayout {

    public static final int COLUMN_COUNT = 5;
    public static final int ROW_COUNT = 2;

    private int itemWidth = 0;
    private int itemHeight = 0;
    private int screenWidth = 0;

    private List<GiftItemView> itemViews = null;
    private List<GiftBean> gifts = null;
    private GiftPagerView.SelectionMarker marker = null;
    private Paint gridPaint = null;
    private OnGiftItemSelectListener selectListener = null;
    /**
     * The panel's tag is the page and the item's tag is its slot. A missing tag, or -1 in either,
     * stops the tap from reaching the listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getTag() == null || view.getTag() == null) return;
            Integer page = (Integer) getTag();
            Integer index = (Integer) view.getTag();
            if (page == -1 || index == -1 || selectListener == null) return;
            selectListener.onItemSelected(page, index);
        }
    };

    public GiftPanelView(Context context) {
        super(context);
        init(context);
    }

    public GiftPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Lines are drawn after the children so they sit on top. Horizontal lines go at each row's
     * bottom edge, the last one being the grid's bottom border. Vertical lines go only between
     * columns: four lines for five columns.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 1; i <= ROW_COUNT; i++) {
            canvas.drawLine(0, itemHeight * i, screenWidth, itemHeight * i, gridPaint);
        }
        for (int j = 1; j < COLUMN_COUNT; j++) {
            canvas.drawLine(j * itemWidth, 0, j * itemWidth, itemHeight * ROW_COUNT, gridPaint);
        }
    }

    private void init(Context context) {
        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#0dFFFFFF"));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(1);
        itemWidth = GiftDimens.getItemWidth();
        itemHeight = GiftDimens.getItemHeight();

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Slots are created row by row, so the slot index is row * 5 + column; for example, row 1,
        // column 2 is index 7.
        itemViews = new ArrayList<>(getCount());
        for (int row = 0; row < ROW_COUNT; row++) {
            for (int column = 0; column < COLUMN_COUNT; column++) {
                GiftItemView giftItemView = new GiftItemView(context);
                // The same icon layout params object is applied to both the static and the
                // animated image, so both share size, horizontal centring and top margin.
                RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) giftItemView.getGiftImg().getLayoutParams();
                int size = GiftDimens.getIconSize();
                if (imgParams == null) {
                    imgParams = new RelativeLayout.LayoutParams(size, size);
                } else {
                    imgParams.width = size;
                    imgParams.height = size;
                }
                imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imgParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                imgParams.topMargin = GiftDimens.getIconTopMargin();
                giftItemView.getGiftImg().setLayoutParams(imgParams);
                giftItemView.getGiftGifImg().setLayoutParams(imgParams);
                itemViews.add(giftItemView);

                // Each item is placed by left and top margins from the panel's top-left corner,
                // not by rules relative to its neighbours.
                RelativeLayout.LayoutParams itemParams = new LayoutParams(itemWidth, itemHeight);
                itemParams.topMargin = itemHeight * row;
                itemParams.leftMargin = itemWidth * column;
                itemParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                addView(giftItemView, itemParams);
                // The tag is the index of the item just added, which the click listener reads
                // back.
                giftItemView.setTag(itemViews.size() - 1);
                giftItemView.setOnClickListener(clickListener);
            }
        }
    }

    public void setMarker(GiftPagerView.SelectionMarker marker) {
        this.marker = marker;
    }

    public void setList(List<GiftBean> gifts) {
        this.gifts = gifts;
        refreshItems();
    }

    /**
     * Slots per page. GiftPagerView.fillGifts slices the list with a literal ten that matches this
     * product.
     */
    public static int getCount() {
        return COLUMN_COUNT * ROW_COUNT;
    }

    public GiftBean getGift(int index) {
        GiftBean gift = null;
        if (gifts != null && index < gifts.size()) {
            gift = gifts.get(index);
        }
        return gift;
    }

    /**
     * Every slot is rebound on each call, and slots beyond the list get a null gift. A slot is
     * selected only when the marker's row equals this panel's page tag and its column equals the
     * slot.
     */
    public void refreshItems() {
        for (int i = 0; i < getCount(); i++) {
            boolean selected = false;
            if (marker != null && marker.row != -1 && marker.column != -1 && getTag() != null && ((Integer) getTag()) != -1) {
                selected = (marker.row == ((Integer) getTag()) && marker.column == i);
            }
            getItemView(i).bindGift(getGift(i), selected);
        }
    }

    /**
     * Returns null for indices past the ten slots.
     */
    public GiftItemView getItemView(int index) {
        if (itemViews != null && index < itemViews.size()) {
            return itemViews.get(index);
        }
        return null;
    }

    public void setOnGiftItemSelectListener(OnGiftItemSelectListener listener) {
        selectListener = listener;
    }

    public interface OnGiftItemSelectListener {
        public void onItemSelected(int page, int index);
    }
}
