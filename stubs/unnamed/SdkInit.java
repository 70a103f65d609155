// Stand-in for the native media engine's Java facade: remembers what it is told, loads and calls no native code.
package unnamed;

import android.app.Application;

public class SdkInit {
    public static int version = 1;
    static Application application;
    static boolean debug;
    static boolean authorLeave;

    public static void init(Application app, boolean isDebug) {
        application = app;
        debug = isDebug;
    }

    public static void setAuthorLeave(boolean leave) {
        authorLeave = leave;
    }

    public static boolean isAuthorLeave() {
        return authorLeave;
    }
}
