package unnamed;

/** An order to pay: payInfo is JSON whose "result" is handed to the pay SDK. */
public class RechargeOrder {
    /**
     * Raw JSON text; parse it before reading "result".
     */
    public String payInfo;
}
