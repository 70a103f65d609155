package unnamed;

/** A gift of the live room's gift list (type 1 combo, 4 big full-screen animation). */
public class GiftBean {
    /**
     * Filled by Gson from the gift/List data, so field names must match its JSON keys; there are
     * no setters.
     */
    private String id;
    private String name;
    private int price;
    private int type;
    private String iconUrl;
    private String resourceUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** Zip of the gift's animation frames (0.png, 1.png ...). */
    public String getResourceUrl() {
        return resourceUrl;
    }
}
