// Stand-in for Tencent MTA StatService: analytics calls are accepted and dropped (logged at debug level).
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

public final class StatService {
    private StatService() {
    }

    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
        // Only a null context fails here; unlike MTA, no stat service is started.
        if (context == null) throw new MtaSDkException("context is null");
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.d("StatService", "event " + eventId);
    }

    public static void trackCustomBeginEvent(Context context, String eventId, String... args) {
    }

    public static void trackCustomEndEvent(Context context, String eventId, String... args) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
