package unnamed;

/** A past recharge: amount in cents, time in seconds. */
public class RechargeRecord {
    private long amount;
    /**
     * In seconds; multiply by 1000 for millisecond APIs such as java.util.Date.
     */
    private long time;

    public long getAmount() {
        return amount;
    }

    public long getTime() {
        return time;
    }
}
