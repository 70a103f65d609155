package unnamed;

/**
 * Logging contract. Messages take format arguments as described for each method.
 */
public interface Logger {

  static void log(String tag, String message) {
    LogFacade.tag(tag).error(null, message);
  }

  static void d(String tag, String message) {
    LogFacade.tag(tag).debug(message);
  }

  Logger tagWithMethodCount(String tag, int methodCount);

  LogSettings settings();

  LogSettings settingsForTag(String tag);

  /**
   * Log a debug message with optional format args.
   */
  void debug(String message, Object... args);

  /**
   * Log an error message with optional format args.
   */
  void error(Throwable throwable, String message, Object... args);

  /**
   * Log a json string.
   */
  void json(String json);

  /**
   * The facade never calls this method. Its log method goes to error.
   */
  void log(String message, Object... args);

  /**
   * Log an xml string.
   */
  void xml(String xml);

  /**
   * Log a verbose message with optional format args.
   */
  void verbose(String s, Object... args);

  /**
   * Logs a warning message with optional format args.
   */
  void warning(String message, Object... args);

  /**
   * Log an info message with optional format args.
   */
  void info(String message, Object... args);

  /**
   * Log an assert message with optional format args.
   */
  void wtf(String message, Object... args);

}
