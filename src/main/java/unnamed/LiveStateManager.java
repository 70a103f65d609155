/*
 * Process-wide registry of stream-state listeners: addListener ignores duplicates, release removes
 * all, and notifyLiveStarted calls onLiveStarted on each registered listener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Stream state of the watched live, reported by the stream engine. */
public class LiveStateManager {
    public interface LiveStateListener {
        void onLiveStarted();

        void onNetworkPoor();

        void onLiveError();
    }

    private static final LiveStateManager instance = new LiveStateManager();
    private final List<LiveStateListener> listeners = new ArrayList<>();

    public static LiveStateManager getInstance() {
        return instance;
    }

    public synchronized void addListener(LiveStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void release() {
        listeners.clear();
    }

    /**
     * The copy is taken under the lock, so callbacks run unlocked and a listener may add listeners
     * or release during dispatch without disturbing the loop.
     */
    private synchronized List<LiveStateListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    public void notifyLiveStarted() {
        for (LiveStateListener l : snapshot()) l.onLiveStarted();
    }
}
