/*
 * Offers six leveled logging methods, logTagged also taking a tag, whose bodies are empty; callers
 * still pay for building the message argument.
 */
package unnamed;

/**
 * 日志工具类，当前不输出任何日志
 */
public class LogUtils {

    public static final String TAG = "jingniu";

    public static final void logVerbose(String message) {
    }

    public static final void logDebug(String message) {
    }

    public static final void logInfo(String message) {
    }

    public static final void logTagged(String tag, String message) {
    }

    public static final void logWarning(String message) {
    }

    public static final void logError(String message) {
    }

}
