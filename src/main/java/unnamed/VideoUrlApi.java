package unnamed;

/** Resolves a video's play URL by its type; the server's URLs are direct, so they play as given. */
public class VideoUrlApi {

    public static void resolve(int videoType, String url, StringCallback callback) {
        // videoType is not read; the callback runs before resolve returns.
        callback.onStringResult(url);
    }
}
