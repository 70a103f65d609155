package unnamed;

import android.content.Context;

/**
 * Callback that passes the parsed data to onSuccess. On the error codes 10009 and 10010
 * it clears the user session and calls onTokenInvalid, when a context is available.
 */
public abstract class ResultCallback<T> extends BaseCallback<T> {
    private Context context;

    public ResultCallback() {
    }

    public ResultCallback(boolean handleTimeErrorAuto, Object containerTag) {
        super(handleTimeErrorAuto, containerTag);
    }

    public ResultCallback(Context context, boolean handleTimeErrorAuto, Object containerTag) {
        super(context, handleTimeErrorAuto, containerTag);
        this.context = context;
    }
    public ResultCallback(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void handleData(T data) {
        this.onSuccess(data);
    }

    @Override
    public void onError(int code, String message, Object data) {
        super.onError(code, message, data);
        // 10009 and 10010 mean an invalid token; the session is cleared only when a context was
        // given.
        if ((code == 10009 || code == 10010) && context != null) {
            UserSession.clear(context);
            onTokenInvalid(message);
        }
    }

    /**
     * Does nothing unless overridden.
     */
    public void onTokenInvalid(String message) {

    }

    /**
     * Called with the parsed response data
     *
     * @param data the parsed data
     */
    public abstract void onSuccess(T data);
}
