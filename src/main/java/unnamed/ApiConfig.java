package unnamed;

/** Base URL of the live backend: system property live.baseUrl, else the local replacement's default port. */
public class ApiConfig {
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8091/";
    public static String baseUrl = DEFAULT_BASE_URL;

    /**
     * Must run before baseUrl is read; until then the default port is used.
     */
    public static void init() {
        baseUrl = System.getProperty("live.baseUrl", DEFAULT_BASE_URL);
    }
}
