/*
 * Plays a large gift animation as a sequence of PNG frames read from the gift's cached directory.
 * setGift resolves the directory, lists its files and shows 1.png scaled to 1334 pixels square.
 * When something is missing it shows a transparent placeholder and requests a download instead.
 * preloadFrames starts a loader thread that decodes frames into frameBuffer, never holding more
 * than bufferSize, while playFrames starts a player thread that takes frames from the head of that
 * list and posts them to the view. The player runs until playStopped is set; the loader ends after
 * one pass over the frame indices or when loadStopped is set.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.GiftBean;
import unnamed.GiftResourceCache;
import unnamed.DisplayUtils;
import com.telvetia.android.R;
import unnamed.Logger;
import unnamed.SafeHandler;

public class GiftBigImageView extends ImageView
        implements SafeHandler.MessageCallback {
    private final static String TAG = "GiftBigImageView";
    /**
     * Size modes passed to setGift; in this view the mode only matters to the loader's ready
     * notification, where SIZE_SMALL and SIZE_MEDIUM differ from the rest.
     */
    public final static int SIZE_SMALL = 256;
    public final static int SIZE_MEDIUM = 512;
    public final static int SIZE_LARGE = 768;


    private GiftBean giftInfo;
    private int sizeMode;
    private Bitmap firstFrame;
    private Bitmap scratchBitmap;
    private Canvas canvas;
    private Paint paint;
    private String giftDir;
    private String firstFramePath;
    private File[] frameFiles;
    private List<Bitmap> decodedFrames = new ArrayList<>();
    private int spareCount;
    private boolean unusedFlag;
    private boolean spareFlag;
    private boolean extraFlag;
    private boolean auxFlag;
    /**
     * True until the loader reports a full buffer; preloadFrames resets it, so each loading run
     * can fire onBufferReady at most once.
     */
    private boolean readyNotified = true;
    /**
     * Volatile because these flags are written on the caller's thread and polled by the loader and
     * player threads on every loop pass.
     */
    private volatile boolean loadStopped;
    private volatile boolean playStopped;
    /**
     * Hands frames from the loader thread, which appends at the tail, to the player thread, which
     * removes from the head; synchronized so both threads can change it at the same time.
     */
    private List<Bitmap> frameBuffer = Collections.synchronizedList(new ArrayList<Bitmap>());
    /**
     * Next frame index the loader decodes; reset to 0 after a full pass and by stopLoading.
     */
    private int loadIndex;
    /**
     * Upper bound on decoded frames waiting in frameBuffer; the loader idles once it holds this
     * many.
     */
    private int bufferSize = 5;
    private int unusedWidth, unusedHeight;
    private int sizeWidth, sizeHeight;
    /**
     * Count of frames shown in the current cycle; wraps to 0 at frameFiles.length, which is when
     * onCycleComplete fires.
     */
    private int frameIndex;
    private Bitmap currentFrame;
    private GiftViewListener listener;
    private Bitmap unusedBitmap;
    private Context context;

    /**
     * Both callbacks are invoked directly on the loader or player thread, not posted through
     * handler.
     */
    interface GiftViewListener {
        void onBufferReady();

        void onCycleComplete();
    }

    public GiftBigImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public GiftBigImageView(Context context) {
        this(context, null);
    }

    public GiftBigImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置礼物视图的礼物信息
     */
    public void setGift(GiftBean gift, int sizeMode) {
        // A null gift leaves the view and all earlier state unchanged.
        if (gift == null) {
            return;
        }
        this.giftInfo = gift;
        this.sizeMode = sizeMode;
        giftDir = GiftResourceCache.getInstance().getGiftDir(gift);
        File directory = new File(giftDir);
        // Missing directory: show the transparent placeholder and ask the cache to download; no
        // size or frame listing is set on this path.
        if (!directory.exists()) {
            setImageResource(R.color.yaobosdk_transparent);
            GiftResourceCache.getInstance().download(gift, null, null);
            Logger.log(TAG,
                    "文件不存在！需要下载 ID:" + gift.getId());
            return;
        }
        // Fixed target width and height in pixels; the first frame below uses sizeWidth for both
        // limits.
        sizeWidth = 1334;
        sizeHeight = 750;
        // The number of files in the directory becomes the frame count per cycle for both threads.
        frameFiles = new File(giftDir).listFiles();
        firstFramePath = new File(giftDir + "1.png").getAbsolutePath();
        if (!new File(firstFramePath).exists()) {
            setImageResource(R.color.yaobosdk_transparent);
            GiftResourceCache.getInstance().download(gift, null, null);
            Logger.log(TAG,
                    "static下文件不存在！需要下载ID:" + gift.getId());
            return;
        }
        // Both limits are sizeWidth, so if the bounds read 2668x1500 the ratios are 2.0 and 1.12,
        // the sample size is 2, and the result is stretched to 1334x1334.
        firstFrame = decodeScaled(firstFramePath, sizeWidth,
                sizeWidth);
        if (firstFrame != null) {
            setImageBitmap(firstFrame);
        } else {
            setImageResource(R.color.yaobosdk_transparent);
            GiftResourceCache.getInstance().download(gift, null, null);
            Logger.log(TAG,
                    "static转换成bitmap失败！需要下载ID:" + this.giftInfo.getId());
        }
    }

    /**
     * 启动播放线程：从缓冲区取出帧显示，每帧至少间隔100毫秒，
     * 播放完一轮后通知监听器。
     */
    public void playFrames() {
        // Cleared before the thread starts so an earlier stopPlayback does not end the new loop at
        // once; each call starts a new player thread.
        playStopped = false;
        new Thread() {
            public void run() {
                while (!playStopped) {
                    // With an empty buffer the loop goes straight round again without sleeping,
                    // polling until the loader adds a frame.
                    if (frameBuffer.size() <= 0) {
                        Logger.log(TAG, "缓存小于0");
                        continue;
                    }
                    // Removing the head frees a slot, which lets the loader decode the next frame.
                    currentFrame = frameBuffer.remove(0);
                    // Marks the start of this frame so the sleep below can subtract the time spent
                    // posting and logging.
                    lastFrameTime = System.currentTimeMillis();
                    showBitmap(currentFrame);
                    Logger.log(TAG,
                            "显示图片：" + framePath(frameIndex));
                    try {
                        // Delay to maintain frame rate
                        long waitDelta = System.currentTimeMillis()
                                - lastFrameTime;
                        Logger.log(TAG, "相差时间" + waitDelta);
                        // Example: if posting and logging took 15 ms, the thread sleeps 85 ms, so
                        // frames change at most about every 100 ms, roughly 10 per second.
                        if (waitDelta < 100) {
                            Thread.sleep(100 - waitDelta);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Advance counter
                    frameIndex++;
                    // Cycle end
                    if (frameIndex >= frameFiles.length) {
                        frameIndex = 0;
                        if (listener != null)
                            listener.onCycleComplete();
                    }
                }
            }

        }.start();
    }

    /**
     * Written only by the player thread; start time of the frame just shown.
     */
    long lastFrameTime;

    public void setGiftViewListener(GiftViewListener listener) {
        this.listener = listener;
    }

    /**
     * Posts through handler so setImageBitmap is not called on the player thread; the scale type
     * is set again before every frame.
     */
    private void showBitmap(final Bitmap bitmap) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GiftBigImageView.this.setScaleType(ScaleType.FIT_XY);
                GiftBigImageView.this.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * 清空缓冲区，从第一帧开始启动加载线程，缓冲区满时通知监听器。
     */
    public synchronized void preloadFrames() {
        // Clearing first drops frames of any earlier run, so the player waits for freshly decoded
        // ones.
        frameBuffer.clear();
        readyNotified = true;
        loadStopped = false;
        new Thread() {
            public synchronized void run() {
                while (!loadStopped) {
                    // Pause to avoid continuous loop
                    if (frameBuffer.size() >= bufferSize) {
                        if (readyNotified) {
                            readyNotified = false;
                            if (listener != null)
                                listener.onBufferReady();
                        }
                        continue;
                    }
                    // Add to buffer
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Frames decode at full size in RGB_565, two bytes per pixel, unlike the
                    // scaled first frame.
                    opt.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap frame = BitmapFactory.decodeFile(
                            framePath(loadIndex),
                            opt);
                    if (frame != null) {
                        frameBuffer.add(frame);
                        Logger.log(TAG,
                                "加载图片成功:" + framePath(loadIndex));
                        // In SIZE_SMALL and SIZE_MEDIUM the first decoded frame clears
                        // readyNotified, so onBufferReady is not reported in those modes; other
                        // modes get it once five frames are buffered.
                        if (sizeMode == SIZE_SMALL || sizeMode == SIZE_MEDIUM) {
                            if (readyNotified) {
                                readyNotified = false;
                            }
                        }
                    } else {
                        // A missing or undecodable frame is skipped, but the index below still
                        // advances past it.
                        Logger.log(TAG,
                                "加载图片失败:" + framePath(loadIndex));
                    }
                    // Advance counter
                    loadIndex++;
                    // With no frame list it reports one cycle, if anyone listens, and ends the loader.
                    if (frameFiles == null) {
                        if (listener != null)
                            listener.onCycleComplete();
                        loadIndex = 0;
                        break;
                    }
                    // One pass only: after index frameFiles.length - 1 the loader resets loadIndex
                    // and exits, so frames are decoded again only by another preloadFrames call.
                    if (loadIndex >= frameFiles.length) {
                        loadIndex = 0;
                        break;
                    }
                }
            }
        }.start();
    }

    /**
     * 停止加载任何未加载的帧，然后重置。
     */
    public void stopLoading() {
        // The loader sees the flag at its next loop check; a decode already under way still
        // finishes and its frame is added.
        loadStopped = true;
        // The next loading run starts from frame 0.
        loadIndex = 0;
    }

    /**
     * 停止播放帧并重置（不启动加载器）。
     */
    public void stopPlayback() {
        // The player exits at its next loop check.
        playStopped = true;
        frameIndex = 0;
    }

    /**
     * Wraps the index modulo the file count, e.g. with 12 files index 13 maps to 1; the path is
     * the gift directory followed directly by the number and .png. Without a listing the empty
     * path makes decodeFile return null.
     */
    private String framePath(int index) {
        if (frameFiles == null)
            return "";
        int adjustedIndex = index % frameFiles.length;
        return GiftResourceCache.getInstance().getGiftDir(giftInfo)
                + adjustedIndex + ".png";
    }

    /**
     * Decodes an image file to exactly maxWidth by maxHeight pixels in two passes: a bounds-only
     * read to choose a sample size, then a sampled decode that is stretched to the target. A zero
     * limit falls back to 20 dp.
     */
    public Bitmap decodeScaled(String imagePath, int maxWidth,
                               int maxHeight) {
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
        float idvHeight = 0;
        float idvWidth = 0;
        // 2. Divide to get sample size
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
        if (decoded != null) {
            // 4. Scale to viewport
            return Bitmap.createScaledBitmap(decoded,
                    maxWidth, maxHeight, true);
        } else {
            return null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Sets both stop flags so the loader and player threads end at their next loop check.
        stopLoading();
        stopPlayback();
    }

    /**
     * Built with this view as callback; here it only carries posted frame updates, since
     * handleMessage does nothing.
     */
    SafeHandler handler = new SafeHandler(this);

    @Override
    public void handleMessage(Message msg) {

    }
}
