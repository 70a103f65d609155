/*
 * Sets up a VLTitleBar's left button, right button or title with one call each; every setter
 * writes straight to the bar's own views.
 */
package unnamed;

import android.view.View;

import com.zendavo.views.VLTitleBar;

public class TitleBarUtils {
    public static void setBackButton(VLTitleBar bar, int textResId, View.OnClickListener listener) {
        bar.getLeftButton().setText(textResId);
        bar.getLeftButton().setOnClickListener(listener);
    }

    /**
     * One-argument TextView.setTextSize takes scaled pixels, so textSizeSp is in sp.
     */
    public static void setRightButton(VLTitleBar bar, String text, int color, int textSizeSp, View.OnClickListener listener) {
        bar.getRightButton().setText(text);
        bar.getRightButton().setTextColor(color);
        bar.getRightButton().setTextSize(textSizeSp);
        bar.getRightButton().setOnClickListener(listener);
    }

    public static void setTitle(VLTitleBar bar, String title, int textColor, int bgColor) {
        bar.getTitleView().setText(title);
        bar.getTitleView().setTextColor(textColor);
        bar.setBackgroundColor(bgColor);
    }
}
