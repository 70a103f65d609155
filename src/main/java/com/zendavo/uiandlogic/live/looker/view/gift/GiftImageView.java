/*
 * Shows a small gift picture that animates while selected. setGift points the view at the gift's
 * frame directory, which only SIZE_MEDIUM lists, and shows 0.png scaled to a 55 dp square, or a
 * transparent placeholder plus a download request. setSelect(true) runs run on a worker thread to
 * decode each frame into frames, and starts a handler loop that shows the next decoded frame every
 * 40 ms. setSelect(false) cancels the worker, stops the loop and restores the first frame. The
 * worker and the handler share frames and the volatile cancelled flag.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.GiftBean;
import unnamed.GiftResourceCache;
import com.telvetia.android.R;
import unnamed.Logger;
import unnamed.SafeHandler;

public class GiftImageView extends ImageView
        implements SafeHandler.MessageCallback, Runnable {
    private final static String TAG = "GiftImageView";
    public final static int SIZE_SMALL = 256;
    public final static int SIZE_MEDIUM = 512;
    public final static int SIZE_LARGE = 768;

    private GiftBean giftInfo;
    private int sizeMode;
    private Bitmap firstFrame;
    private int sizeWidth, sizeHeight;

    private String giftDir;
    private String firstFramePath;
    private File[] frameFiles;

    /**
     * Decoded frames, appended by the worker in index order and read by handleMessage;
     * synchronized, and also locked explicitly where size and get must agree.
     */
    private List<Bitmap> frames = Collections.synchronizedList(new ArrayList<Bitmap>());
    private boolean converting;
    private boolean unusedFlag;
    /**
     * Polled by run before each frame; set by setGift, deselection and detach, cleared by
     * startConversion.
     */
    private volatile boolean cancelled;
    private boolean spareFlag;

    /**
     * Position in frames of the next frame to show.
     */
    private int frameIndex;

    private Context context;
    /**
     * Last value passed to setSelect; repeating the same value does nothing.
     */
    private boolean selected;

    public GiftImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void handleMessage(Message msg) {
        // Frames are shown while still being decoded, since the loop only uses what frames holds
        // at that moment; the lock keeps the worker from changing the list between size and get.
        synchronized (frames) {
            int count = frames.size();
            if (count > 0) {
                // Example: with 3 frames decoded, index 3 wraps to 0; if more frames arrive later
                // the index continues into them.
                if (frameIndex >= count) {
                    frameIndex = 0;
                }
                showBitmap(frames.get(frameIndex));
                frameIndex++;
            }
        }
        // Reschedules itself even with no frames, so the loop runs about 25 times a second until
        // message 0 is removed by deselection or detach.
        handler.sendEmptyMessageDelayed(0, 40);
    }

    public GiftImageView(Context context) {
        this(context, null);
    }

    public GiftImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置礼物视图的礼物信息
     */
    public void setGift(GiftBean gift, int sizeMode) {
        // Stops the worker of any previous gift at its next frame check and drops its decoded
        // frames.
        cancelled = true;
        frames.clear();
        if (gift == null) {
            return;
        }
        this.giftInfo = gift;
        this.sizeMode = sizeMode;
        // Nothing of the previous gift is kept for the new one.
        firstFrame = null;
        frameFiles = null;
        firstFramePath = null;
        giftDir = GiftResourceCache.getInstance().getGiftDir(gift);
        if (!new File(giftDir).exists()) {
            setImageResource(R.color.yaobosdk_transparent);
            GiftResourceCache.getInstance().download(gift, null, null);
            Logger.log(TAG,
                    "文件不存在！需要下载 ID:" + gift.getId());
            return;
        }
        // Only SIZE_MEDIUM sets the size, frame list and first frame path; other modes leave them
        // unset and show the transparent placeholder.
        switch (sizeMode) {
            case SIZE_MEDIUM: {
                // Both sides become 55 dp in pixels, used for the first frame and for every
                // decoded frame.
                sizeWidth = sizeHeight = DisplayUtils.dpToPx(55, context);
                frameFiles = new File(
                        GiftResourceCache.getInstance().getFrameDir(gift))
                        .listFiles();
                // For this view the first frame is 0.png in the frame directory.
                firstFramePath = new File(
                        GiftResourceCache.getInstance().getFrameDir(gift) + File.separator
                                + "0.png").getAbsolutePath();
                break;
            }
            default:
                break;
        }
        if (firstFramePath != null && new File(firstFramePath).exists()) {
            // Passes sizeWidth for both limits, which here equals sizeHeight.
            firstFrame = decodeScaled(firstFramePath, sizeWidth, sizeWidth);
            if (firstFrame != null) {
                setImageBitmap(firstFrame);
            } else {
                setImageResource(R.color.yaobosdk_transparent);
                GiftResourceCache.getInstance().download(gift, null, null);
                Logger.log(TAG,
                        "static转换成bitmap失败！需要下载ID:" + this.giftInfo.getId());
            }
        } else {
            // Also reached when 0.png is missing; either way a download is requested.
            setImageResource(R.color.yaobosdk_transparent);
            GiftResourceCache.getInstance().download(gift, null, null);
            Logger.log(TAG,
                    "static下文件不存在！需要下载ID:" + gift.getId());
        }
    }

    /**
     * Posts through handler so the swap runs on its thread; a null bitmap is ignored.
     */
    private void showBitmap(final Bitmap bitmap) {
        if (bitmap != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * Zero is ignored, as it names no resource.
     */
    private void showResource(final int resourceId) {
        if (resourceId != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setImageResource(resourceId);
                }
            });
        }
    }

    public void setSelect(boolean select) {
        if (this.selected != select) {
            this.selected = select;
            // 无论什么情况放置清空
            frames.clear();
            if (select) {
                // Animation starts only with a non-empty listing, which framePath relies on for
                // its modulo; otherwise selecting leaves the static picture.
                if (frameFiles != null && frameFiles.length > 0) {
                    // 开始选中
                    Logger.log(TAG,
                            "当前gif图数量" + frameFiles.length);
                    startConversion();
                    // The first message goes out at once; frames show as soon as the worker adds
                    // them.
                    handler.sendEmptyMessage(0);
                }
            } else {
                // Deselecting cancels the worker, stops the display loop and shows the first
                // frame, or the placeholder when none was decoded.
                cancelled = true;
                // 清空转动的消息，设置成静态图片
                handler.removeMessages(0);
                if (firstFrame != null) {
                    showBitmap(firstFrame);
                } else {
                    showResource(R.color.yaobosdk_transparent);
                }
            }
        }
    }

    /**
     * 将gif转换成bitmap放入到frames中
     */
    public void startConversion() {
        // Clearing the flag first lets run enter its loop. Each call starts a new thread, and
        // because run is synchronized on this view, a later thread waits until an earlier one
        // returns.
        cancelled = false;
        new Thread(this).start();
    }

    /**
     * 根据序号返回对应帧图片的路径
     */
    private String framePath(int index) {
        // A new gift may clear frameFiles while the worker still runs.
        if (frameFiles == null)
            return "";
        // Wraps the index; frameFiles is non-empty here, which setSelect checks before starting
        // conversion.
        int adjustedIndex = index % frameFiles.length;
        // Example: with 8 frame files, index 9 maps to the frame directory's 1.png.
        return GiftResourceCache.getInstance().getFrameDir(giftInfo)
                + File.separator + adjustedIndex + ".png";
    }

    /**
     * 按指定尺寸解码并缩放图片
     */
    public Bitmap decodeScaled(String imagePath, int maxWidth, int maxHeight) {
        if (maxWidth == 0) {
            maxWidth = DisplayUtils.dpToPx(20, context);
        }
        if (maxHeight == 0) {
            maxHeight = DisplayUtils.dpToPx(20, context);
        }
        // 1. Read image size
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        //按照png的四分之一加载
        opt.inSampleSize = 4;
        BitmapFactory.decodeFile(imagePath, opt);
        int raw_height = opt.outHeight;
        int raw_width = opt.outWidth;
        // 2. Divide to get sample size
        float idvWidth = 0;
        float idvHeight = 0;
        if (raw_width > maxWidth || raw_height > maxHeight) {
            idvWidth = raw_width / (float) maxWidth;
            idvHeight = raw_height / (float) maxHeight;
        }
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = (int) Math.max(idvWidth, idvHeight);
        // 3. Decode to sample size
        final WeakReference<Bitmap> weakRef = new WeakReference<Bitmap>(
                BitmapFactory.decodeFile(imagePath, opt));
        final Bitmap decoded = weakRef.get();
        return decoded == null ? null : Bitmap.createScaledBitmap(
                decoded, maxWidth, maxHeight, true);
    }

    /**
     * 将各帧图片逐个解码为bitmap放入frames
     */
    @Override
    public synchronized void run() {
        converting = false;
        // Clearing here discards anything added before this thread took the lock.
        frames.clear();
        // The loop rechecks cancelled and frameFiles before each frame, so a cancel or a new gift
        // ends it between decodes.
        for (int i = 0; !cancelled && frameFiles != null && (i < frameFiles.length); i++) {
            // Missing or undecodable files are skipped, so frames can hold fewer bitmaps than
            // there are files.
            if (new File(framePath(i)).exists()) {
                Bitmap bmp = decodeScaled(framePath(i), sizeWidth, sizeHeight);
                if (bmp != null) {
                    Logger.log(TAG, "转换bitmap完成：" + framePath(i));
                    frames.add(bmp);
                } else {
                    Logger.log(TAG, "转换bitmap失败：" + framePath(i));
                }
            } else {
                Logger.log(TAG, "当前文件不存在：" + framePath(i));
            }
        }
        converting = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stop threads
        cancelled = true;
        // Release memory
        frames.clear();
        // Disconnect handler
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Delivers message 0 to handleMessage and runs posted frame updates; created with this view as
     * callback.
     */
    SafeHandler handler = new SafeHandler(this);

}
