package unnamed;

/** Base type of an item that flies in a danmu row. */
public class DanMuBean {
}
