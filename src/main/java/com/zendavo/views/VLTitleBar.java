/*
 * The constructor builds the three TextViews through add, which places each one by a single
 * RelativeLayout rule at full height. The getters hand out those views so callers can set their
 * text and listeners.
 */
package com.zendavo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Title bar: a left button, a centred title and a right button, all text. */
public class VLTitleBar extends RelativeLayout {
    private final TextView leftButton;
    private final TextView titleView;
    private final TextView rightButton;

    public VLTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp of side padding in pixels for the two buttons; the title gets none.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        leftButton = add(context, ALIGN_PARENT_LEFT, pad);
        titleView = add(context, CENTER_IN_PARENT, 0);
        rightButton = add(context, ALIGN_PARENT_RIGHT, pad);
        // The one-argument setTextSize uses sp, so the title is 17sp.
        titleView.setTextSize(17);
    }

    /**
     * Returns the child it has just added, so each field and the view on screen are the same
     * object.
     */
    private TextView add(Context context, int rule, int pad) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        addView(view, lp);
        return view;
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightButton() {
        return rightButton;
    }
}
