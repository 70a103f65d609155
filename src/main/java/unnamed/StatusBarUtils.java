/*
 * Colors the status bar or makes it see-through, both in plain activities and in DrawerLayout
 * screens. On API 21 and up the window's status bar color is set directly; on 19 and 20 a View as
 * tall as the status bar is inserted to show the color, and the content root is told to fit system
 * windows so it starts below that view. Alpha variants lay a semi-transparent black View over the
 * top of android.R.id.content, replacing any second child there. Every public method does nothing
 * below API 19.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 状态栏工具类
 */
public class StatusBarUtils {
    /**
     * Default darkening amount out of 255: in blendColorAlpha it scales each channel by 1 -
     * 112/255, about 0.56, and in createAlphaBlackView it gives black at about 44% opacity.
     */
    public static final int DEFAULT_TINT_ALPHA = 112;

    /**
     * 使用默认透明度着色
     *
     * @param activity
     * @param color
     */
    public static void tintStatusBar(Activity activity, int color) {
        tintStatusBarAlpha(activity, color, DEFAULT_TINT_ALPHA);
    }

    public static void tintStatusBarAlpha(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only shows while the translucent flag is off, so the flag is
            // cleared first.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColorAlpha(color, alpha));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Each call on API 19 and 20 adds one more view to the decor view, so repeated calls
            // stack colored views.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View v = createAlphaView(activity, color, alpha);
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            rootView.addView(v);
            // Makes the content root pad itself by the status bar height so it is not drawn under
            // the added view.
            setContentFitsSystem(activity);
        }
    }

    /**
     * 使用原色着色，不叠加暗色
     *
     * @param activity
     * @param color
     */
    public static void tintStatusBarTransparent(Activity activity, int color) {
        // Alpha 0 makes the factor 1 in blendColorAlpha, so the channels stay unchanged and only
        // the alpha byte is forced to 255.
        tintStatusBarAlpha(activity, color, 0);
    }

    /**
     * 在半透明状态栏下添加纯色视图
     *
     * @param activity
     * @param color
     */
    public static void addColoredStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The color is used exactly as given, without darkening.
            View v = createColorView(activity, color);
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            rootView.addView(v);
            setContentFitsSystem(activity);
        }
    }

    public static void translucentStatusBar(Activity activity) {
        applyStatusBarTint(activity, DEFAULT_TINT_ALPHA);
    }

    public static void applyStatusBarTint(Activity activity, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            enableTranslucentStatusBar(activity);
            replaceStatusBarView(activity, alpha);
        }
    }

    public static void enableTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarFlags(activity);
        }
    }

    public static void makeStatusBarTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setContentFitsSystem(activity);
        }
    }

    public static void tintDrawerStatusBar(Activity activity, DrawerLayout mDrawerLayout, int color) {
        tintDrawerStatusBarAlpha(activity, mDrawerLayout, color, DEFAULT_TINT_ALPHA);
    }

    public static void tintDrawerTransparent(Activity activity, DrawerLayout mDrawerLayout, int color) {
        tintDrawerStatusBarAlpha(activity, mDrawerLayout, color, 0);
    }

    public static void tintDrawerStatusBarAlpha(Activity activity, DrawerLayout mDrawerLayout, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            View mChildContent = createColorView(activity, color);
            // The DrawerLayout's first child is taken as the main content and must be a ViewGroup;
            // the colored view is inserted at index 0 so it sits on top, pushing the previous
            // first child to index 1.
            ViewGroup parent = (ViewGroup) mDrawerLayout.getChildAt(0);
            parent.addView(mChildContent, 0);

            // A LinearLayout already stacks the new view above the rest; other layouts overlap
            // their children, so the old first child is padded down by the status bar height
            // instead.
            if (!(parent instanceof LinearLayout)) {
                if (parent.getChildAt(1) != null)
                    parent.getChildAt(1).setPadding(0, getStatusBarHeightPx(activity), 0, 0);
            }

            // The second child is taken as the drawer panel. Turning fitsSystemWindows off on all
            // three lets them extend under the status bar rather than being padded by the system.
            ViewGroup drawer = (ViewGroup) mDrawerLayout.getChildAt(1);
            mDrawerLayout.setFitsSystemWindows(false);
            parent.setFitsSystemWindows(false);
            parent.setClipToPadding(true);
            drawer.setFitsSystemWindows(false);

            // Unlike addDrawerStatusBarView, this also lays the black overlay across the top of
            // the content frame, so the bar shows the color darkened by alpha.
            replaceStatusBarView(activity, alpha);

        }
    }

    public static void addDrawerStatusBarView(Activity activity, DrawerLayout mDrawerLayout, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            View mChildContent = createColorView(activity, color);
            ViewGroup parent = (ViewGroup) mDrawerLayout.getChildAt(0);

            parent.addView(mChildContent, 0);

            if (!(parent instanceof LinearLayout)) {
                if (parent.getChildAt(1) != null)
                    parent.getChildAt(1).setPadding(0, getStatusBarHeightPx(activity), 0, 0);
            }

            ViewGroup drawer = (ViewGroup) mDrawerLayout.getChildAt(1);
            mDrawerLayout.setFitsSystemWindows(false);
            parent.setFitsSystemWindows(false);
            parent.setClipToPadding(true);
            drawer.setFitsSystemWindows(false);
        }
    }

    public static void translucentDrawer(Activity activity, DrawerLayout mDrawerLayout) {
        applyDrawerTint(activity, mDrawerLayout, DEFAULT_TINT_ALPHA);
    }

    public static void applyDrawerTint(Activity activity, DrawerLayout mDrawerLayout, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            enableDrawerTranslucent(activity, mDrawerLayout);
            replaceStatusBarView(activity, alpha);
        }
    }

    public static void enableDrawerTranslucent(Activity activity, DrawerLayout mDrawerLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            ViewGroup parent = (ViewGroup) mDrawerLayout.getChildAt(0);

            // No view is inserted here, so the main content is still the first child.
            if (!(parent instanceof LinearLayout)) {
                if (parent.getChildAt(0) != null)
                    parent.getChildAt(0).setPadding(0, getStatusBarHeightPx(activity), 0, 0);
            }

            ViewGroup drawer = (ViewGroup) mDrawerLayout.getChildAt(1);
            mDrawerLayout.setFitsSystemWindows(false);
            parent.setFitsSystemWindows(false);
            parent.setClipToPadding(true);
            drawer.setFitsSystemWindows(false);
        }
    }

    public static void drawerTranslucentContent(Activity activity, DrawerLayout mDrawerLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup parent = (ViewGroup) mDrawerLayout.getChildAt(0);
            // Here the main content keeps fitsSystemWindows on, so the system pads it below the
            // bar, while the drawer panel and DrawerLayout are drawn under it.
            parent.setFitsSystemWindows(true);
            parent.setClipToPadding(true);
            ViewGroup drawer = (ViewGroup) mDrawerLayout.getChildAt(1);
            drawer.setFitsSystemWindows(false);
            mDrawerLayout.setFitsSystemWindows(false);
        }
    }

    private static void replaceStatusBarView(Activity activity, int alpha) {
        ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // Whatever sits at index 1 of the content frame, whether an earlier overlay or some other
        // view, is removed so that repeated calls keep a single overlay; index 0 is the activity's
        // own layout.
        if (mContentView.getChildCount() > 1) {
            mContentView.removeViewAt(1);
        }
        View statusBarView = createAlphaBlackView(activity, alpha);

        // Appended last, the overlay is drawn above the layout and, at status bar height, covers
        // only the top strip.
        mContentView.addView(statusBarView);

    }

    private static View createColorView(Activity activity, int color) {
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeightPx(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(color);
        return statusBarView;
    }

    private static View createAlphaView(Activity activity, int color, int alpha) {
        View mStatusBarStub = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeightPx(activity));
        mStatusBarStub.setLayoutParams(params);
        mStatusBarStub.setBackgroundColor(blendColorAlpha(color, alpha));
        return mStatusBarStub;
    }

    private static void setContentFitsSystem(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of the content frame is the layout given to setContentView, so that call
        // must already have happened and the root must be a ViewGroup.
        ViewGroup parent = (ViewGroup) content.getChildAt(0);
        parent.setFitsSystemWindows(true);
        parent.setClipToPadding(true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setStatusBarFlags(Activity activity) {
        // On 21+ the content still lays out under the bar, as with the translucent flag, but the
        // bar takes a transparent color instead of the system's dim scrim.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static View createAlphaBlackView(Activity activity, int alpha) {
        View mStatusBarStub = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeightPx(activity));
        mStatusBarStub.setLayoutParams(params);
        mStatusBarStub.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        return mStatusBarStub;
    }

    private static int getStatusBarHeightPx(Context ctx) {
        int result = 0;
        // The height is read from the framework dimen resource named status_bar_height, in pixels.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = ctx.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    private static int blendColorAlpha(int color, int alpha) {
        // Darkens an RGB color toward black, with alpha as the amount: white 0xFFFFFFFF with alpha
        // 112 gives a factor of 0.5608, so each channel becomes 255 * 0.5608 + 0.5, truncated to
        // 143, and the result is 0xFF8F8F8F. The input's own alpha byte is ignored, and the result
        // is always opaque.
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
