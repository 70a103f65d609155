/*
 * Callback that receives either a positive or a negative action outcome.
 */
package unnamed;

public interface ActionCallback {

    void onActionPositive();

    void onActionNegative();

}
