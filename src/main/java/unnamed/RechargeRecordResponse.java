/*
 * One page of recharge records, the next page number, and whether more pages remain.
 */
package unnamed;

import java.util.List;

public class RechargeRecordResponse {
    public List<RechargeRecord> records;
    public int nextPage;
    public boolean hasMore;
}
