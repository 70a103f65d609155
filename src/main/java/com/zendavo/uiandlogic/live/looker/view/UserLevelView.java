/*
 * setLevel(level) uses type 0. setLevel(level, type) writes "Lv." plus the number, e.g. "Lv.5", on
 * one of two fixed backgrounds chosen by whether type is 0.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** "Lv.N" tag; the level type (0 user, other anchor) picks the colour. */
public class UserLevelView extends TextView {
    public UserLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(0xffffffff);
    }

    public void setLevel(int level) {
        setLevel(level, 0);
    }

    public void setLevel(int level, int type) {
        setText("Lv." + level);
        setBackgroundColor(type == 0 ? 0xff4a90e2 : 0xffe94e77);
    }
}
