/*
 * Two values: FULL, which LogSettings uses by default, and NONE.
 */
package unnamed;

public enum LogLevel {
  FULL,
  NONE
}
