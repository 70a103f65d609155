/*
 * setVip writes the text before it picks visibility; any value above 0 shows, e.g. 3 shows "VIP3",
 * and 0 or below hides the view.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** "VIPn" tag, hidden for vip level 0. */
public class VipView extends TextView {
    public VipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(0xff5a3b00);
        setBackgroundColor(0xffffd34d);
    }

    public void setVip(int vip) {
        setText("VIP" + vip);
        setVisibility(vip > 0 ? VISIBLE : GONE);
    }
}
