/*
 * Hint label above the gift list that starts INVISIBLE and can only be hidden again: updateGift()
 * hides it when the selection is cleared (null) and leaves it unchanged when a real gift is
 * chosen.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.GiftBean;

/**
 * 礼物列表弹出标题的前面说明文字
 */
public class LiveGiftTitleTip extends TextView {

    public LiveGiftTitleTip(Context context) {
        super(context);
        initView(context);
    }

    public LiveGiftTitleTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveGiftTitleTip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setVisibility(INVISIBLE);
    }

    public void updateGift(GiftBean gift) {
        if (gift == null) {
            setVisibility(INVISIBLE);
        }
    }
}
