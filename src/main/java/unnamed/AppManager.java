/*
 * Eagerly created singleton whose exitApp finishes the given context only when it is an Activity;
 * other contexts are ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void exitApp(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
