// Stand-in for the native media engine's Java facade: accepts what it is told, loads and calls no native code.
package unnamed;

import android.app.Application;

public class SdkInit {
    public static int version = 1;

    public static void init(Application app, boolean isDebug) {
    }

    public static void setAuthorLeave(boolean leave) {
    }
}
