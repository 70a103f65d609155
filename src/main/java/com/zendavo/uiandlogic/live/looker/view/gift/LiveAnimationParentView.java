/*
 * Plays incoming gifts one after another as full-size frame animations in a single
 * GiftBigImageView, queueing any that arrive while one is running. showGift either starts a gift
 * or appends it to pendingGifts. Each gift ends in onCycleComplete, which hides the view and then
 * either calls playNext or, when the finish listener defers, clears animating and leaves the queue
 * for an outside playNext. playNext takes the head of the queue on the handler, under the same
 * lock as showGift, and hides the view once the queue is empty.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import java.io.File;

import unnamed.GiftBean;
import unnamed.GiftResourceCache;
import unnamed.GiftManager;
import unnamed.HostList;
import unnamed.SafeHandler;

public class LiveAnimationParentView extends RelativeLayout implements SafeHandler.MessageCallback{

    private GiftBigImageView bigImageView;
    private Context context;
    /**
     * animating is true from playGift until the queue drains or a deferral clears it. showGift
     * queues whenever it is set.
     */
    private boolean animating;
    private boolean paused;

    public interface OnCurrentGiftFinishListener{
        boolean shouldDeferNextGift();
    }
    private OnCurrentGiftFinishListener finishListener;

    /**
     * First-in, first-out queue: showGift appends to the end and playNext removes from the front.
     */
    private List<HostList.HostItem> pendingGifts = new ArrayList<>();

    public LiveAnimationParentView(Context context) {
        this(context,null);
    }

    public LiveAnimationParentView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LiveAnimationParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        bigImageView = new GiftBigImageView(this.context);
        bigImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(bigImageView);
    }

    /**
     * A gift is queued while one is playing, while others wait, or while the listener asks to
     * defer. Deferred gifts wait until playNext is called.
     */
    public synchronized void showGift(HostList.HostItem gift) {
        if(gift == null) return;
        if(animating || pendingGifts.size() > 0){
            pendingGifts.add(gift);
        }else if(finishListener == null || !finishListener.shouldDeferNextGift()){
            playGift(gift);
        }else{
            pendingGifts.add(gift);
        }
    }

    public void playNext(){
        // The work runs as a posted task, so calls from playback callbacks and from the skip path
        // in playGift return before the next gift starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LiveAnimationParentView.this) {
                    if(pendingGifts.size() > 0){
                        playGift(pendingGifts.remove(0));
                    }else{
                        animating = false;
                        setVisibility(GONE);
                    }
                }
            }
        });
    }

    public boolean isAnimating() {
        return animating;
    }

    private void playGift(HostList.HostItem gift){
        animating = true;
        GiftBean giftBean = null;
        // Linear lookup by id in GiftManager's current list. An id that is not there leaves
        // giftBean null.
        for(GiftBean each:GiftManager.getInstance().getGiftList()){
            if(each.getId().equals(gift.getGiftId())) {
                giftBean = each;
                break;
            }
        }
        // An unknown gift, or one whose frames are not on disk yet, is skipped (else the previous gift's frames would replay).
        if(giftBean == null || !new File(GiftResourceCache.getInstance().getGiftDir(giftBean)).exists()){
            playNext();
            return;
        }
        bigImageView.setGift(giftBean,
                GiftBigImageView.SIZE_LARGE);
        bigImageView.setGiftViewListener(new GiftBigImageView.GiftViewListener() {
            @Override
            public void onBufferReady() {
                // The view becomes visible only once the frames are buffered; frame playback then
                // starts on the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(VISIBLE);
                        bigImageView.playFrames();
                    }
                });
            }

            @Override
            public void onCycleComplete() {
                bigImageView.stopPlayback();
                bigImageView.stopLoading();

                // animating stays set until playNext takes the next gift, so a gift arriving
                // meanwhile is queued. If the listener defers, it is cleared and queued gifts wait
                // for an outside playNext call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                    }
                });

                if(finishListener == null || !finishListener.shouldDeferNextGift()){
                    playNext();
                }else{
                    animating = false;
                }
            }
        });
        bigImageView.preloadFrames();
    }

    public void setOnCurrentGiftFinishListener(OnCurrentGiftFinishListener listener){
        this.finishListener = listener;
    }

    /**
     * Only used to post tasks, which is why handleMessage is empty. As a field initializer it
     * exists before the constructor body runs.
     */
    SafeHandler handler = new SafeHandler(this);
    @Override
    public void handleMessage(Message msg) {

    }

}
