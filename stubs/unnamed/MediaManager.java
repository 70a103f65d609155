// Stand-in for the live link/IM client: polls the live backend's link endpoints and hands each push to LiveCallbacks on the main thread.
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MediaManager {
    public interface JoinCallback {
        void onJoined(String roomKey, String liveId, int badge, String userJid);

        void onFailed(int code, String msg);
    }

    private static final long POLL_MS = 150;
    private static MediaManager instance;
    private static Application application;
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private volatile String host;
    private volatile int port;
    private volatile Thread poller;
    /** Set once the link's first poll is answered: pushes from then on reach it. */
    private volatile boolean linked;

    public static void init(Application app) {
        application = app;
    }

    public static synchronized MediaManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    public void setLinkHost(String host, int port) {
        if (!host.equals(this.host) || port != this.port) {
            // a new link host starts its own push count, so a link to the old one is dropped
            disconnect();
        }
        this.host = host;
        this.port = port;
    }

    public boolean isConnected() {
        return poller != null && linked;
    }

    public synchronized void connect() {
        if (poller != null || host == null) {
            return;
        }
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                long since = -1;
                while (poller == Thread.currentThread()) {
                    try {
                        JsonObject answer = post("link/Poll", "since", String.valueOf(since));
                        if (poller != Thread.currentThread()) {
                            return;
                        }
                        since = answer.get("seq").getAsLong();
                        linked = true;
                        for (JsonElement e : answer.getAsJsonArray("events")) {
                            dispatch(e.getAsJsonObject());
                        }
                    } catch (IOException | RuntimeException e) {
                        // the link stays up and tries again
                    }
                    try {
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "live-link");
        t.setDaemon(true);
        linked = false;
        poller = t;
        t.start();
    }

    public synchronized void disconnect() {
        Thread t = poller;
        poller = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public void joinChat(final String roomId, final JoinCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JsonObject d = post("link/Join", "roomId", roomId);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onJoined(d.get("roomKey").getAsString(), d.get("liveId").getAsString(),
                                    d.get("badge").getAsInt(), d.get("userJid").getAsString());
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(-1, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }, "live-link-join").start();
    }

    public void leaveChat(final String roomId) {
        if (host == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post("link/Leave", "roomId", roomId);
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }, "live-link-leave").start();
    }

    private JsonObject post(String method, String key, String value) throws IOException {
        if (host == null) {
            throw new IOException("link not connected");
        }
        String token = application == null ? "" : UserSession.getToken(application);
        FormBody body = new FormBody.Builder().add("method", method).add("token", token)
                .add(key, value == null ? "" : value).build();
        Request request = new Request.Builder().url("http://" + host + ":" + port + "/link").post(body).build();
        try (Response response = client.newCall(request).execute()) {
            JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
            if (json.get("code").getAsInt() != 0) {
                throw new IOException(json.get("msg").getAsString());
            }
            return json.getAsJsonObject("data");
        }
    }

    private void dispatch(JsonObject event) {
        final String type = event.get("type").getAsString();
        final JsonObject data = event.getAsJsonObject("data");
        main.post(new Runnable() {
            @Override
            public void run() {
                LiveCallbacks hub = LiveCallbacks.getInstance();
                switch (type) {
                    case "chat":
                        hub.postNewMessages(Collections.singletonList(gson.fromJson(data, HostList.HostItem.class)));
                        break;
                    case "danmu":
                        hub.postDanMu(gson.fromJson(data, DanMuMessage.class));
                        break;
                    case "enter":
                        hub.postUserEntered(gson.fromJson(data.get("user"), UserInfo.class));
                        hub.postHostList(Collections.singletonList(gson.fromJson(data.get("item"), HostList.HostItem.class)));
                        break;
                    case "count":
                        hub.postViewerCount(gson.fromJson(data, ViewerCountInfo.class));
                        break;
                    case "income":
                        hub.postIncome(data.get("income").getAsLong());
                        break;
                    case "event":
                        LiveEvent liveEvent = new LiveEvent(data.get("type").getAsInt());
                        liveEvent.value = data.get("value").getAsLong();
                        hub.postLiveEvent(liveEvent);
                        break;
                    case "gift":
                        hub.postGift(gson.fromJson(data, HostList.HostItem.class));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
