package unnamed;

import android.app.Activity;

import com.telvetia.android.R;

/** Window setup shared by plain screens: tints the status bar in the title bar colour. */
public class WindowUtils {

    public static void initWindow(Activity activity) {
        // Uses the activity's resources, so its configuration selects the colour.
        StatusBarUtils.tintStatusBar(activity, activity.getResources().getColor(R.color.cF5444EE));
    }
}
