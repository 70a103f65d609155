package unnamed;

import android.content.res.Resources;

public class ViewUtils {
    /** How far a bottom panel slides: the screen height. */
    public static float getSlideDistance() {
        // System resources give the whole display's height, regardless of any window or activity.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
