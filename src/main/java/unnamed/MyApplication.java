/*
 * Initialises DensityUtils when the application is created, after super.onCreate.
 */
package unnamed;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DensityUtils.init(this);
    }
}
