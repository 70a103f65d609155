package unnamed;

/**
 * HTTP client type
 */
public enum  CacheType {
    /**
     * General client with cache.
     */
    COMMON,
    /**
     * Download client
     */
    DOWNLOAD,
    /**
     * Upload client
     */
    UPLOAD

}
