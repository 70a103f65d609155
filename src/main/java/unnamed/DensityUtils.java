/*
 * Caches the screen's pixel width, height and density in static fields when init runs, and uses
 * them to convert between dp and pixels or to scale lengths in proportion to the screen. The
 * remaining methods query the display, window or framework resources afresh on each call. init
 * must run first, because the conversions, the scale methods, getScreenSize and getDimenPixels
 * read the cached values.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 屏幕密度转换工具类。
 */
public class DensityUtils {

    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    private static Context appContext;
    private static int unusedInt;

    /**
     * 初始化屏幕宽高及密度
     */
    public static void init(Context context) {
        // Stored only so getDimenPixels can resolve dimensions without taking a context argument.
        appContext = context;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    public static int getDimenPixels(int id) {
        return appContext.getResources().getDimensionPixelSize(id);
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds half up for positive values: 11 dp at density 1.5
        // is 16.5 + 0.5 = 17.0, giving 17. Before init, density is 0 and the result is 0.
        return (int) ((dp * density) + 0.5f);
    }


    public static int pxToDp(float px) {
        // For example, 100 px at density 3.0 is 33.33 + 0.5, cast to 33.
        return (int) (px / density + 0.5f);
    }

    /**
     * 获得高等比缩放
     */
    public static int scaleHeight(int height) {
        // Multiplying before the integer division keeps precision: 100 on a 2560 px tall screen is
        // 256000 / 1920, truncated to 133.
        return (height * screenHeight) / 1920;
    }

    /**
     * 获得宽等比缩放
     */
    public static int scaleWidth(int width) {
        // Same pattern for width: 100 on a 1440 px wide screen is 144000 / 1080, truncated to 133.
        return (width * screenWidth) / 1080;
    }

    public static int[] getScreenSize() {
        return new int[]{screenWidth, screenHeight};
    }

    public static int scaleHeightRatio(int height) {
        return (height * screenHeight) / 1920;
    }

    /**
     * 获得屏幕尺寸
     */
    @SuppressWarnings("deprecation")
    public static int[] getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        return new int[]{windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight()};
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity context) {
        Rect rect = new Rect();
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * 是否有底部导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }

        // The system property qemu.hw.mainkeys, read through the hidden SystemProperties class by
        // reflection, overrides the resource flag: "1" forces false and "0" forces true. Any other
        // value, or any reflection failure, keeps the resource result, which is false when the
        // resource id lookup returns 0.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * 获取底部导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int hId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // The height comes from the framework dimen resource named navigation_bar_height, in
        // pixels, and is returned whether or not a bar is shown, so check hasNavigationBar first
        // when that matters.
        int height = resources.getDimensionPixelSize(hId);
        Log.v("dbw", "Navi height:" + height);
        return height;
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth(Activity mActivity) {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

}
