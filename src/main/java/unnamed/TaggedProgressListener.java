package unnamed;

/**
 * Progress callback; the tag identifies which transfer is reporting.
 */
public interface TaggedProgressListener {
    /**
     * @param currentCount currentCount
     * @param totalCount   totalCount
     * @param tag          tag
     */
    void onProgress(long currentCount, long totalCount, Object tag);
}
