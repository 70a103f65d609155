/*
 * Computes gift panel sizes in pixels from the system display metrics, so no Context is needed;
 * cell width is a fifth of the screen and heights scale with density.
 */
package unnamed;

import android.content.res.Resources;

/** Sizes of the gift panel grid: 5 cells a row, 2 rows a page. */
public class GiftDimens {
    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getItemWidth() {
        // Integer division, e.g. a 1080 px wide screen gives 216 px cells.
        return Resources.getSystem().getDisplayMetrics().widthPixels / 5;
    }

    public static int getItemHeight() {
        return (int) (100 * density());
    }

    public static int getIconSize() {
        return (int) (48 * density());
    }

    public static int getIconTopMargin() {
        return (int) (12 * density());
    }

    public static int getPagerHeight() {
        // E.g. at density 3.0 each cell is 300 px, so the pager is 600 px.
        return 2 * getItemHeight();
    }
}
