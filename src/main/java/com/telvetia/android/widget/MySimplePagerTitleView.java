/*
 * The indicator calls onSelected and onDeselected as pages change, and each applies the matching
 * colour and sp size from the fields. The normal setters also apply their value at once, while the
 * selected setters take effect only at the next onSelected.
 */
package com.telvetia.android.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Tab title: takes the selected colour and size when its page is selected, the normal ones otherwise.
 */
public class MySimplePagerTitleView extends TextView implements IPagerTitleView {
    /**
     * Both colours start at 0, which is fully transparent until they are set.
     */
    private int normalColor;
    private int selectedColor;
    /**
     * Both sizes default to 16sp, so without setmSelectedSize a selected tab changes only its
     * colour.
     */
    private float mNormalSize = 16;
    private float mSelectedSize = 16;

    public MySimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10dp of horizontal padding in pixels, e.g. 30px at density 3.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, mNormalSize);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, mSelectedSize);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, mNormalSize);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setmNormalSize(float size) {
        mNormalSize = size;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setmSelectedSize(float size) {
        mSelectedSize = size;
    }
}
