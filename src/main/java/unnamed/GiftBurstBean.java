package unnamed;

/** The selected gift and how many times it was sent in the running combo. */
public class GiftBurstBean {
    public GiftBean gift;
    public String giftId;
    public int count;

    public void setGift(GiftBean gift) {
        // Choosing another gift, or none, restarts the count; the same id keeps the combo going.
        if (gift == null || !gift.getId().equals(giftId)) {
            count = 0;
        }
        this.gift = gift;
        this.giftId = gift == null ? null : gift.getId();
    }

    public void reset() {
        count = 0;
    }

    public void clear() {
        gift = null;
        giftId = null;
        count = 0;
    }
}
