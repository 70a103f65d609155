/*
 * Wraps the list of recharge options answered to recharge/List.
 */
package unnamed;

import java.util.List;

public class RechargeResponse {
    public List<RechargeItem> items;
}
