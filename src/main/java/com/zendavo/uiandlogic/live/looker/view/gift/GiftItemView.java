/*
 * Lays out one gift cell with an icon, name, price, a selection mark and a second image slot for
 * the animated version. bindGift fills the texts, loads the icon URL through ImageLoader, then
 * calls select or deselect. Selecting shows the mark and requests an AnimationDrawable from
 * GiftResourceCache; when it arrives for the still-selected gift it replaces the icon and starts.
 * Deselecting stops and clears that animation and shows the icon again.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.DefaultAvatar;
import unnamed.GiftBean;
import unnamed.GiftResourceCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvetia.android.R;

public class GiftItemView extends RelativeLayout {

    private TextView nameText;
    private TextView priceText;
    private ImageView giftImage;
    private ImageView gifImage;
    private ImageView selectIcon;
    private GiftBean giftInfo;

    /**
     * Mirrors the last select or deselect; the animation callback reads it to drop results that
     * arrive after deselection.
     */
    private boolean selected = false;

    public GiftItemView(Context context) {
        super(context);
        initViews(context);
    }

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GiftItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.yaobosdk_live_gift_item_bg_selector);
        // The layout is inflated into this view itself, so the lookups below find its children.
        inflate(context, R.layout.yaobosdk_view_live_gift_item_cell, this);
        nameText = (TextView) findViewById(R.id.tv_gift_name);
        priceText = (TextView) findViewById(R.id.tv_gift_price);
        giftImage = (ImageView) findViewById(R.id.iv_gift);
        gifImage = (ImageView) findViewById(R.id.iv_gift_gif);
        selectIcon = (ImageView) findViewById(R.id.iv_select);


    }

    public ImageView getGiftImg() {
        return giftImage;
    }

    public ImageView getGiftGifImg() {
        return gifImage;
    }

    /**
     * 绑定礼物信息，第二个参数为当前视图是否已经被选择
     */
    public void bindGift(GiftBean info, boolean selected) {
        giftInfo = info;
        if (info == null) {
            // Cancels any pending icon load so a late result cannot fill the cleared cell;
            // INVISIBLE below keeps the price's space in the layout.
            ImageLoader.getInstance().cancelDisplayTask(giftImage);
            giftImage.setImageBitmap(null);
            nameText.setText("");
            priceText.setText("");
            priceText.setVisibility(INVISIBLE);
            deselect();
        } else {
            // Loads the icon asynchronously; the selection state is applied right away without
            // waiting for it.
            ImageLoader.getInstance().displayImage(info.getIconUrl(), giftImage, DefaultAvatar.getDisplayOptions());
            if (selected) {
                // The animation of the gift this cell held before goes before the new one loads.
                stopGifAnimation();
                select();
            } else {
                deselect();
            }
            nameText.setText(giftInfo.getName());
            // Appending the empty string turns the price into text.
            priceText.setText(giftInfo.getPrice() + "");
            priceText.setVisibility(VISIBLE);
        }
    }

    public void select() {
        // draw select
        selectIcon.setVisibility(VISIBLE);
        selected = true;
        // Also updates the View's own selected state, besides the mark and the field.
        setSelected(true);
        // draw GIF
        startGifAnimation();
    }

    public void deselect() {
        // draw deselect
        selectIcon.setVisibility(GONE);
        selected = false;
        setSelected(false);
        // draw static
        stopGifAnimation();
    }

    private void startGifAnimation() {
        if (giftInfo == null) return;
        // The callback may run later, so the result is applied only if the activity is still
        // running, this cell is still selected and it holds a gift with the same id; a cell
        // rebound to another gift ignores the earlier request. On failure nothing changes and the
        // static icon stays.
        GiftResourceCache
                .getInstance()
                .loadAnimation(giftInfo,
                        new GiftResourceCache.AnimationCallback() {
                            @Override
                            public void onReady(GiftBean resultTag,
                                                AnimationDrawable drawable) {
                                if (isActivityFinishing()) return;
                                if (selected && giftInfo != null && resultTag != null
                                        && TextUtils.equals(giftInfo.getId(), resultTag.getId())) {
                                    giftImage.setVisibility(INVISIBLE);
                                    gifImage.setImageDrawable(drawable);
                                    gifImage.setVisibility(VISIBLE);
                                    drawable.start();
                                }
                            }

                            @Override
                            public void onFailed(GiftBean resultTag) {
                            }
                        });
    }

    private void stopGifAnimation() {
        // Acts only while the animated state is showing: stops the current drawable, clears the
        // slot and brings the static icon back.
        if (giftImage.getVisibility() == INVISIBLE
                || gifImage.getVisibility() == VISIBLE) {
            Drawable currentDrawable = gifImage.getDrawable();
            if (currentDrawable != null
                    && currentDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) currentDrawable).stop();
            }
            gifImage.setImageDrawable(null);
            gifImage.setVisibility(INVISIBLE);
            giftImage.setVisibility(VISIBLE);
        }
    }


    /**
     * A missing context counts as finishing; a context that is not an Activity never does.
     */
    private boolean isActivityFinishing() {
        Context context = getContext();
        if (context == null) {
            return true;
        } else if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        } else {
            return false;
        }
    }
}
