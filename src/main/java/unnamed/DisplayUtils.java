/*
 * Converts dp to pixels and reads the screen size in pixels from the context's display metrics.
 */
package unnamed;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the cast rounds to nearest: 10dp at density 1.75 gives 17.5 + 0.5, so
        // 18.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
