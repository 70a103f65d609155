/*
 * RxJava observer base that passes each emitted item to handleData and splits errors between
 * server-reported failures and all others. The default handlers either show a toast or print the
 * stack trace.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer under the app's callbacks: ApiException goes to onError(code, message, data), any other failure to onFailure.
 */
public abstract class BaseCallback<T> extends DisposableObserver<T> {
    // private: subclasses (ResultCallback, ApkDownloader's anonymous callback) use their own context
    private Context context;

    public BaseCallback() {
    }

    public BaseCallback(Context context) {
        this.context = context;
    }

    /**
     * Both extra arguments go unused here; with this overload no context is set, so no toast ever
     * appears.
     */
    public BaseCallback(boolean handleTimeErrorAuto, Object containerTag) {
        this(null, handleTimeErrorAuto, containerTag);
    }

    public BaseCallback(Context context, boolean handleTimeErrorAuto, Object containerTag) {
        this.context = context;
    }

    @Override
    public void onNext(T t) {
        handleData(t);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            ApiException a = (ApiException) e;
            onError(a.getCode(), a.getMessage(), a.getData());
        } else {
            onFailure(e);
        }
    }

    @Override
    public void onComplete() {
    }

    public abstract void handleData(T data);

    public void onError(int code, String message, Object data) {
        // Shows nothing without a context or with a null or empty message; subclasses override
        // this to handle codes.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void onFailure(Throwable e) {
        // Default for every non-ApiException failure: the stack trace is printed and nothing is
        // shown.
        e.printStackTrace();
    }
}
