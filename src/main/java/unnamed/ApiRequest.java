/*
 * Describes one API call: its method code, URL, the callback for the answer, and form parameters
 * kept in the order they were added.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiRequest<T> {
    public static final int POST = 1;

    final int method;
    final String url;
    final ApiCallback<T> callback;
    final Map<String, String> params = new LinkedHashMap<>();

    public ApiRequest(int method, String url, ApiCallback<T> callback) {
        this.method = method;
        this.url = url;
        this.callback = callback;
    }

    public ApiRequest<T> addParam(String key, String value) {
        // Null values are stored as empty strings.
        params.put(key, value == null ? "" : value);
        return this;
    }
}
