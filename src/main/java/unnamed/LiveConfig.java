/*
 * Static holders for what the host app supplies; PREF_NAME names the preference file
 * SessionManager uses, and SessionManager.put needs application to be set.
 */
package unnamed;

import android.app.Application;

import com.zendavo.uiandlogic.live.LiveSDK;

/** What the host app handed to LiveSDK. */
public class LiveConfig {
    public static final String PREF_NAME = "live_sdk";
    public static String vendor;
    public static String area;
    public static String requestId;
    public static String token;
    public static Application application;
    public static LiveSDK.ShareHandler shareHandler;
}
