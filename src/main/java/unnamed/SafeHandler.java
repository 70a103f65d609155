/*
 * Posts to the main looper and passes each message to the callback only while it is still
 * reachable; once the callback is collected, messages are dropped without notice.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** Main-looper handler that forwards messages to a weakly held callback. */
public class SafeHandler extends Handler {
    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    /**
     * The caller must hold its own strong reference to the callback, or it may be collected and
     * its messages lost.
     */
    private final WeakReference<MessageCallback> callback;

    public SafeHandler(MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback target = callback.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
