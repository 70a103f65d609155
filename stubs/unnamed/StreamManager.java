// Stand-in for the native engine's stream puller: a subscribed stream is reported as started on the main thread.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class StreamManager {
    private static final StreamManager instance = new StreamManager();
    private final Map<String, Integer> streams = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static StreamManager getInstance() {
        return instance;
    }

    public synchronized void subscribe(final String streamId, int uid) {
        streams.put(streamId, uid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isSubscribed(streamId)) {
                    LiveStateManager.getInstance().notifyLiveStarted();
                }
            }
        });
    }

    public synchronized void unsubscribe(String streamId) {
        streams.remove(streamId);
    }

    public synchronized boolean isSubscribed(String streamId) {
        return streams.containsKey(streamId);
    }
}
