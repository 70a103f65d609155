/*
 * Writes log lines straight to logcat through android.util.Log, mapping each Logger method to a
 * logcat priority. A tag set by tagWithMethodCount is kept per thread and used by the next print
 * on that thread, after which the default tag applies again. The shared LogSettings matters only
 * when its level is NONE, which silences every call.
 */
package unnamed;

import android.util.Log;

/**
 * Prints through android.util.Log; the tag set by tagWithMethodCount holds for the next call.
 */
public class DefaultLogger implements Logger {

    private static final String DEFAULT_TAG = "PRETTYLOGGER";
    /**
     * ThreadLocal, so a tag set on one thread never labels a line printed on another.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();
    private final LogSettings settings = new LogSettings();

    @Override
    public Logger tagWithMethodCount(String tag, int methodCount) {
        localTag.set(tag);
        return this;
    }

    @Override
    public LogSettings settings() {
        return settings;
    }

    @Override
    public LogSettings settingsForTag(String tag) {
        return settings;
    }

    @Override public void debug(String message, Object... args) { print(Log.DEBUG, null, message, args); }
    @Override public void error(Throwable throwable, String message, Object... args) { print(Log.ERROR, throwable, message, args); }
    @Override public void json(String json) { print(Log.DEBUG, null, json); }
    @Override public void log(String message, Object... args) { print(Log.ERROR, null, message, args); }
    @Override public void xml(String xml) { print(Log.DEBUG, null, xml); }
    @Override public void verbose(String message, Object... args) { print(Log.VERBOSE, null, message, args); }
    @Override public void warning(String message, Object... args) { print(Log.WARN, null, message, args); }
    @Override public void info(String message, Object... args) { print(Log.INFO, null, message, args); }
    @Override public void wtf(String message, Object... args) { print(Log.ASSERT, null, message, args); }

    private void print(int priority, Throwable throwable, String message, Object... args) {
        String tag = localTag.get();
        // Cleared before the level check, so the tag is used up even when the line is suppressed.
        localTag.remove();
        if (settings.getLogLevel() == LogLevel.NONE) {
            return;
        }
        // Formatting runs only when arguments are passed, so a message containing % with no args
        // prints as is; a null message prints as an empty line.
        String text = message == null ? "" : args.length == 0 ? message : String.format(message, args);
        if (throwable != null) {
            // The stack trace goes after a newline in the same logcat entry.
            text += "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }
}
