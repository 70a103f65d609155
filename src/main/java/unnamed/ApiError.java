package unnamed;

/** Where a live API call failed. */
public enum ApiError {
    /**
     * Passed as the first argument of ApiCallback.onFailure.
     */
    NETWORK, SERVER, PARSE
}
