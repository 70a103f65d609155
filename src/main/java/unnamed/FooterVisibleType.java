/*
 * Three modes for a footer's visibility: normal behaviour, always shown, always hidden.
 */
package unnamed;

public enum FooterVisibleType {
    DEFAULT_NORMAL, FORCE_SHOW, FORCE_HIDDEN
}
