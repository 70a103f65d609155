package unnamed;

/** A recharge option: amount in cents. */
public class RechargeItem {
    private String id;
    /**
     * In cents; 100 shows as "1 元" in RechargeGridAdapter.
     */
    private long amount;

    public String getId() {
        return id;
    }

    public long getAmount() {
        return amount;
    }
}
