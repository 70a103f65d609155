/*
 * Each call posts one backend method through LinkHostApi.post with the callback, followed by
 * alternating key and value strings; numbers are sent as decimal text, so amount 600 is sent as
 * "600".
 */
package unnamed;

/** Wallet calls of the live backend (methods recharge/List, recharge/Order, recharge/Records). */
public class RechargeApi {
    public static void getRechargeList(ApiCallback<RechargeResponse> callback) {
        LinkHostApi.post("recharge/List", callback);
    }

    public static void createOrder(String productId, long amount, ApiCallback<RechargeOrder> callback) {
        LinkHostApi.post("recharge/Order", callback, "productId", productId, "amount", String.valueOf(amount));
    }

    public static void getRechargeRecords(int page, ApiCallback<RechargeRecordResponse> callback) {
        LinkHostApi.post("recharge/Records", callback, "page", String.valueOf(page));
    }
}
