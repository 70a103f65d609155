package unnamed;

/**
 * Gson fills this from the link/Host data; the field name must match.
 */
public class LinkHostInfo {
    /** "host:port" of the link server. */
    public String address;
}
