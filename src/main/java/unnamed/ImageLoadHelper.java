/*
 * Loads remote images into ImageViews with Picasso, always using the application instance as
 * context. doLoadImage is the shared path: it resizes to the requested pixel size with center
 * cropping, optionally crops to a circle and tags the request. The Sized variants first turn
 * dimension resource ids into pixels, while loadWithPlaceholder sizes to the view itself.
 * parseSizeFromUrl reads a WxH size from a URL query, and clearCache deletes the picasso-cache
 * folder under the app cache directory.
 */
package unnamed;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.telvetia.android.NhxgApplication;

import java.io.File;

/**
 * 图片加载帮助类 Picasso.
 */
public class ImageLoadHelper {
    /**
     * 缓存目录名
     */
    public static final String CACHE_DIR_NAME = "picasso-cache";
    /**
     * Fallback width and height that parseSizeFromUrl returns when the URL carries no usable size.
     */
    private static int DEFAULT_WIDTH = 500;
    private static int DEFAULT_HEIGHT = 400;

    /**
     * 清除缓存
     */
    public static void clearCache() {
        final File cacheDir = new File(NhxgApplication.getInstance().getCacheDir(), CACHE_DIR_NAME);
        if (cacheDir.exists()) {
            deleteRecursively(cacheDir);
        }
    }

    public static File getCacheDir() {
        return new File(NhxgApplication.getInstance().getCacheDir(), CACHE_DIR_NAME);
    }

    /**
     * Children are deleted before the directory itself, since File.delete only removes a directory
     * once it is empty.
     */
    private static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        dir.delete();
    }

    /**
     * @param tag         标签
     * @param imageView   图片组件
     * @param url         图片地址
     * @param reqWidth    宽度
     * @param reqHeight   高度
     * @param isCircle    是否需要截取成一个圆
     * @param placeHolder 加载占位 id
     * @param errorHolder 错误占位 id
     */
    public static void loadImage(Object tag, ImageView imageView, String url, int reqWidth, int reqHeight, boolean isCircle, int placeHolder, int errorHolder) {
        doLoadImage(tag, imageView, url, reqWidth, reqHeight, isCircle, placeHolder, errorHolder);
    }

    private static void doLoadImage(Object tag, ImageView imageView, String url, int reqWidth, int reqHeight, boolean isCircle, int placeHolder, int errorHolder) {
        // An empty URL is swapped for a fixed fallback address, so Picasso always receives a
        // non-empty path to load.
        if (TextUtils.isEmpty(url)) {
            url = "http://www.baidu.com";
        }
        RequestCreator creator = Picasso.with(NhxgApplication.getInstance()).load(url)
                .placeholder(placeHolder)
                .error(errorHolder)
                .resize(reqWidth, reqHeight)
                .centerCrop();
        // A tag lets callers pause, resume or cancel every Picasso request that shares it.
        if (tag != null) {
            creator.tag(tag);
        }

        if (isCircle) {
            creator.transform(new CropCircleTransformation());
        }

        creator.into(imageView);
    }

    public static void loadImageSized(Object tag, ImageView imageView, String url, int defaultWidthId, int defaultHeightId, boolean isCircle, int placeHolderId, int errorId) {
        Resources r = NhxgApplication.getInstance().getResources();
        int reqWidth = r.getDimensionPixelSize(defaultWidthId);
        int reqHeight = r.getDimensionPixelSize(defaultHeightId);
        // Goes through loadImage, while loadImageSizedInternal calls doLoadImage directly; the two
        // behave the same as long as loadImage only delegates.
        loadImage(tag, imageView, url, reqWidth, reqHeight, isCircle, placeHolderId, errorId);
    }

    public static void loadImageSizedInternal(Object tag, ImageView imageView, String url, int defaultWidthId, int defaultHeightId, boolean isCircle, int placeHolderId, int errorId) {
        Resources r = NhxgApplication.getInstance().getResources();
        int reqWidth = r.getDimensionPixelSize(defaultWidthId);
        int reqHeight = r.getDimensionPixelSize(defaultHeightId);
        doLoadImage(tag, imageView, url, reqWidth, reqHeight, isCircle, placeHolderId, errorId);
    }

    public static int[] parseSizeFromUrl(String url) {
        int[] ret = {DEFAULT_WIDTH, DEFAULT_HEIGHT};
        if (!TextUtils.isEmpty(url)) {
            Uri parseUri = Uri.parse(url);
            try {
                String sizeStr = parseUri.getQueryParameter("size");
                if (!TextUtils.isEmpty(sizeStr)) {
                    // Query size=640x480 gives {640, 480}; size=x300 splits into an empty width
                    // and 300, so only the height changes; size=640x drops the trailing empty
                    // part, leaving one element, so both defaults stay.
                    String[] wh = sizeStr.split("x");
                    if (wh.length >= 2) {
                        if (!TextUtils.isEmpty(wh[0])) {
                            ret[0] = Integer.parseInt(wh[0]);
                        }
                        if (!TextUtils.isEmpty(wh[1])) {
                            ret[1] = Integer.parseInt(wh[1]);
                        }
                    }
                }
            } catch (Exception e) {
                // A non-numeric part throws after any earlier part was already set, so 640xabc
                // keeps width 640 with the default height of 400.
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 加载图片
     */
    public static void loadWithPlaceholder(ImageView iv, String url, int placeholder, int error) {
        if (TextUtils.isEmpty(url)) {
            url = "http://www.baidu.com";
        }
        Picasso.with(NhxgApplication.getInstance())
                .load(url)
                .fit()
                .centerCrop()
                .noFade()
                .placeholder(placeholder)
                .error(error)
                .into(iv);
    }
}
