/*
 * Every call goes through post, which builds one POST to the live endpoint with the method name
 * and the stored session token, adds the call's own fields as key/value pairs and hands it to
 * HttpExecutor. Calls made with a null callback are fire-and-forget, since no answer is delivered
 * for them.
 */
package unnamed;

/** REST calls of the live SDK: POST {baseUrl}api/live with a method name, the session token and the call's fields. */
public class LinkHostApi {
    static final String PATH = "api/live";

    /**
     * keyValues alternate key and value; a trailing key with no value is dropped, e.g. ("a", "1",
     * "b") sends only a=1.
     */
    static <T> void post(String method, ApiCallback<T> callback, String... keyValues) {
        ApiRequest<T> request = new ApiRequest<>(ApiRequest.POST, UrlBuilder.build(ApiConfig.baseUrl, PATH), callback);
        request.addParam("method", method);
        // Sends an empty token when no application context is set yet.
        request.addParam("token", LiveConfig.application == null ? "" : UserSession.getToken(LiveConfig.application));
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            request.addParam(keyValues[i], keyValues[i + 1]);
        }
        HttpExecutor.execute(request);
    }

    public static void fetch(ApiCallback<LinkHostInfo> callback) {
        post("link/Host", callback);
    }

    public static void enterLive(String roomId) {
        post("live/Enter", null, "roomId", roomId);
    }

    public static void exitLive(String roomId) {
        post("live/Exit", null, "roomId", roomId);
    }

    public static void fetchRoomInfo(String type, String roomId, ApiCallback<LiveRoomResponse> callback) {
        post("live/Info", callback, "type", type, "roomId", roomId);
    }

    public static void sendTaps(String liveId, String count, String step) {
        // count and step are sent as the caller's strings, unchanged.
        post("live/Taps", null, "liveId", liveId, "count", count, "step", step);
    }

    public static void fetchAccountInfo(ApiCallback<PayInfo> callback) {
        post("account/Info", callback);
    }

    public static void sendMessage(String roomId, int type, String text, ApiCallback<SendResult> callback) {
        // type is sent as its decimal string, e.g. 2 becomes "2".
        post("live/Message", callback, "roomId", roomId, "type", String.valueOf(type), "text", text);
    }

    public static void getLiveUsers(String liveId, ApiCallback<UserListResponse> callback) {
        post("live/Users", callback, "liveId", liveId);
    }

    public static void sendGift(String liveId, int count, String giftId, ApiCallback<ApiResponse> callback) {
        post("gift/Send", callback, "liveId", liveId, "count", String.valueOf(count), "giftId", giftId);
    }

    public static void getBalance(ApiCallback<BalanceResponse> callback) {
        post("account/Balance", callback);
    }
}
