package unnamed;

/**
 * Told after a dialog has been dismissed.
 */
public interface DismissListener {
    /**
     * Takes no arguments, so one listener cannot tell which dialog closed.
     */
    void onDismiss();
}
