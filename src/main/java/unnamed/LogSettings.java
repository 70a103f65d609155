/*
 * Mutable logging options whose setters each return this so that calls can be chained. The
 * defaults are a method count of 2, thread info shown, a stack offset of 0 and level FULL.
 */
package unnamed;

public final class LogSettings {

  private int methodCount = 2;
  private boolean showThreadInfo = true;
  private int stackOffset = 0;
  private LogLevel logLevel = LogLevel.FULL;

  public LogSettings hideThreadInfo() {
    showThreadInfo = false;
    return this;
  }

  public LogSettings setMethodCount(int methodCount) {
    // Negative counts are clamped, so -3 is stored as 0; setStackOffset stores its value without a
    // clamp.
    this.methodCount = (methodCount < 0 ? 0 : methodCount);
    return this;
  }

  public LogSettings setLogLevel(LogLevel logLevel) {
    this.logLevel = logLevel;
    return this;
  }

  public LogSettings setStackOffset(int offset) {
    stackOffset = offset;
    return this;
  }

  public int getMethodCount() {
    return methodCount;
  }

  public boolean isShowThreadInfo() {
    return showThreadInfo;
  }

  public LogLevel getLogLevel() {
    return logLevel;
  }

  public int getStackOffset() {
    return stackOffset;
  }
}
