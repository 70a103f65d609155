/*
 * Pull state of a refresh list: reset, pulling the header, or pulling the footer.
 */
package unnamed;

public enum PullState {
    RESET, PULL_HEADER, PULL_FOOTER
}
