/*
 * Holds a wallet whose balance is a plain long with a getter and a setter.
 */
package unnamed;

public class PayInfo {
    public Wallet wallet;

    public static class Wallet {
        private long balance;

        public long getBalance() {
            return balance;
        }

        public void setBalance(long balance) {
            this.balance = balance;
        }
    }
}
