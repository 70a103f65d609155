/*
 * Test fixture shared by the live tests: it starts a LiveBackend, publishes its base URL in the
 * system property "live.baseUrl" and exposes the Robolectric Application. initAndLogin drives
 * LiveSDK the way a host app does, and waitFor polls a condition while advancing the main looper,
 * so async SDK work and backend pushes can arrive. call and otherViewer post form requests
 * straight to the backend, acting as a second client outside the SDK. Use one instance per test
 * and call close at the end: it disconnects, clears and releases the shared singletons, then stops
 * the backend.
 */
package com.zendavo.uiandlogic.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import livebackend.LiveBackend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.LiveCallbacks;
import unnamed.LiveDataManager;
import unnamed.LiveStateManager;
import unnamed.MediaManager;
import unnamed.UserSession;

/** Starts the live backend replacement, points the SDK at it and drives the main looper while waiting. */
public final class LiveTestSupport {
    /**
     * The room the looker tests normally watch; ENDED_ROOM is the one whose entry the tests expect
     * to end with the end screen.
     */
    public static final String ROOM = "1001";
    public static final String ENDED_ROOM = "1002";
    public final LiveBackend backend;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * A client of its own, so requests made on behalf of other viewers never pass through the
     * SDK's session.
     */
    private final OkHttpClient client = new OkHttpClient();

    public LiveTestSupport() throws IOException {
        backend = LiveBackend.start();
        // Set once the backend is up so it carries the real URL; it has to be in place before
        // LiveSDK.Init runs.
        System.setProperty("live.baseUrl", backend.baseUrl());
    }

    /** Init and Login as the host app does, then waits for the session and the link. */
    public void initAndLogin(String code) {
        LiveSDK.Init(app, "demo-vendor", "cn");
        LiveSDK.Login("rid-1", code);
        // Login finishes asynchronously, so this waits until both the saved login info and the
        // media link are present, and fails after waitFor's limit.
        waitFor(() -> UserSession.getLoginInfo() != null && MediaManager.getInstance(app).isConnected());
    }

    public static Bundle roomExtra(String roomId) {
        Bundle extra = new Bundle();
        extra.putString("room_id", roomId);
        extra.putString("live_url", "");
        return extra;
    }

    /**
     * Uses the same "livedata" key and bundle shape as StartLive, so a looker built from it sees
     * the room as if the SDK had opened it.
     */
    public static Intent lookerIntent(String roomId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.zendavo.uiandlogic.live.looker.LookerActivity.class);
        intent.putExtra("livedata", roomExtra(roomId));
        return intent;
    }

    /**
     * Polls for at most 8000 ms of wall time; each round advances the main looper by 20 ms, checks
     * the condition, then sleeps 20 ms so threads outside the looper can make progress.
     */
    public void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 8000;
        try {
            while (System.currentTimeMillis() < end) {
                // the looper's clock runs no faster than the real one, which the backend's pushes follow
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition, and interruption of the sleep, turn into a test
            // failure instead of a checked exception.
            throw new AssertionError(e);
        }
        // Reached only when the deadline passes without the condition ever being true.
        throw new AssertionError("condition not met in time");
    }

    /** A call by another viewer straight to the backend; returns the answer's data. */
    public JsonObject call(String path, String... keyValues) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Reads keyValues as key, value pairs; an odd trailing key is dropped, e.g. with three
        // arguments only the first pair is added because 3 < 3 stops the loop.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        // The path is appended to the base URL exactly as given, e.g. "api/live" or "link".
        Request request = new Request.Builder().url(backend.baseUrl() + path).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
            // A non-zero "code" becomes an IOException carrying "msg"; a successful answer without
            // "data" returns null.
            if (json.get("code").getAsInt() != 0) {
                throw new IOException(json.get("msg").getAsString());
            }
            return json.has("data") ? json.getAsJsonObject("data") : null;
        }
    }

    /** Logs another viewer in and returns its token. */
    public String otherViewer(String code) throws IOException {
        // Activates the code through the passport endpoint and returns the token from the answer's
        // data for use in later calls.
        return call("api/passport", "method", "user/Activate", "code", code).get("token").getAsString();
    }

    public void close() {
        // The link is dropped first and the backend is stopped last, so nothing in the SDK is
        // still talking to a stopped server.
        MediaManager.getInstance(app).disconnect();
        UserSession.clear(app);
        UserSession.setLoginInfo(null);
        // Only the callbacks for ROOM are unregistered, since it is the room the looker tests
        // open.
        LiveCallbacks.getInstance().unregister(ROOM);
        LiveCallbacks.getInstance().getMessages().clear();
        LiveStateManager.getInstance().release();
        LiveDataManager.getInstance().release();
        backend.stop();
    }
}
