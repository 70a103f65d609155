package com.zendavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A row of tab buttons, one selected. */
public class VLStatedButtonBar extends LinearLayout {
    /**
     * Only the XML constructor exists, so code cannot create this view from a context alone.
     */
    public VLStatedButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
