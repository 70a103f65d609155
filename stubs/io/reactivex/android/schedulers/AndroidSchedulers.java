// Replacement for rxandroid AndroidSchedulers: a Scheduler that runs work on the main Looper.
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {
    private static Scheduler main;

    private AndroidSchedulers() {
    }

    /**
     * Unlike rxandroid, no RxAndroidPlugins hook can replace this scheduler.
     */
    public static synchronized Scheduler mainThread() {
        if (main == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            main = Schedulers.from(handler::post);
        }
        return main;
    }
}
