package unnamed;

import java.io.IOException;

/**
 * Thrown when a request must be served from the cache but no cached response exists
 */
public class NoCacheException extends IOException {
    /**
     * Holds the given message.
     */
    public NoCacheException(String message){
        super(message);
    }
}
