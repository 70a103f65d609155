package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Cookie jar that keeps no cookies
 */
public class NoOpCookieJar implements CookieJar {
    /**
     * Ignores every cookie it is given.
     */
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return Collections.emptyList();
    }
}
