/*
 * Carries one number, remainingCount, and nothing else.
 */
package unnamed;

public class SendResult {
    public int remainingCount;
}
