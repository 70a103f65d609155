/*
 * Static session helpers; logout tears down the media link, the user session and the preference
 * file, in that order.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The live SDK's session: logout and its small preference store (file LiveConfig.PREF_NAME). */
public class SessionManager {
    public static void logout(Context context) {
        MediaManager.getInstance(context).disconnect();
        UserSession.clear(context);
        UserSession.setLoginInfo(null);
        context.getSharedPreferences(LiveConfig.PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Needs LiveConfig.application to be set, and writes asynchronously with apply to the named
     * file; get reads only LiveConfig.PREF_NAME, so a value reads back only when pref is that
     * name.
     */
    public static void put(String pref, String key, long value) {
        LiveConfig.application.getSharedPreferences(pref, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long get(Context context, String key, long def) {
        SharedPreferences sp = context.getSharedPreferences(LiveConfig.PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, def);
    }
}
