/*
 * Static entry point that forwards each logging call to one shared DefaultLogger, so callers never
 * create a Logger themselves. The tag helpers return a Logger obtained from tagWithMethodCount,
 * and the level methods pass their message and format args straight to that printer.
 */
package unnamed;

public final class LogFacade {

  /**
   * The tag used by settings() when the caller names none.
   */
  private static final String defaultTag = "PRETTYLOGGER";

  private LogFacade() {}

  private static final Logger printer = new DefaultLogger();

  @SuppressWarnings("unused") public static LogSettings settings() {
    return printer.settingsForTag(defaultTag);
  }

  public static LogSettings settingsForTag(String tag) {
    return printer.settingsForTag(tag);
  }

  public static Logger tag(String tag) {
    // A tagged logger inherits the method count from the printer's default settings, not from the
    // settings of that tag.
    int methodCount = printer.settings().getMethodCount();
    return printer.tagWithMethodCount(tag, methodCount);
  }

  public static Logger withMethodCount(int methodCount) {
    // A null tag is passed, so the printer's tag handling decides the result.
    return printer.tagWithMethodCount(null, methodCount);
  }

  public static Logger tagWithMethodCount(String tag, int methodCount) {
    return printer.tagWithMethodCount(tag, methodCount);
  }

  public static void debug(String message, Object... args) {
    printer.debug(message, args);
  }

  public static void log(String message, Object... args) {
    // Routed to error with a null throwable rather than to the printer's own log method.
    printer.error(null, message, args);
  }

  public static void error(Throwable throwable, String message, Object... args) {
    printer.error(throwable, message, args);
  }

  public static void warning(String message, Object... args) {
    printer.warning(message, args);
  }

  public static void info(String message, Object... args) {
    printer.info(message, args);
  }

  public static void verbose(String message, Object... args) {
    printer.verbose(message, args);
  }

  public static void wtf(String message, Object... args) {
    printer.wtf(message, args);
  }

  public static void json(String json) {
    printer.json(json);
  }

  public static void xml(String xml) {
    printer.xml(xml);
  }

}
