package unnamed;

import android.app.Activity;

/** Per-screen setup hook called after setContentView; the detail screen needs none. */
public class ActivityHelper {

    /**
     * Does nothing, so every screen may call it.
     */
    public static void init(Activity activity) {
    }
}
