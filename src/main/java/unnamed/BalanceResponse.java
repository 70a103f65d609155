/*
 * Response holder whose data field carries the wallet part of PayInfo.
 */
package unnamed;

public class BalanceResponse {
    public PayInfo.Wallet data;
}
