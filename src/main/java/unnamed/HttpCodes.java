package unnamed;

/**
 * Provide HTTP status code
 */
public interface HttpCodes {

    /**
     * Standard HTTP status codes.
     */
    int HTTP_UNAUTHORIZED = 401;
    int HTTP_FORBIDDEN = 403;
    int HTTP_NOT_FOUND = 404;

    /**
     * Request timeout
     */
    int HTTP_TIMEOUT = 408;

    /**
     * Server errors
     */
    int HTTP_SERVER_ERROR = 500;
    /**
     * Gateway errors
     */
    int HTTP_BAD_GATEWAY = 502;
    /**
     * Service unavailable
     */
    int HTTP_UNAVAILABLE = 503;
    /**
     * Gateway timed out
     */
    int HTTP_GATEWAY_TIMEOUT = 504;
}
