package com.telvetia.android.backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Starts the backend replacement before any Api class is used and runs io work in place. */
public abstract class AppBackendTest {

    protected static String base;

    @BeforeClass
    public static void startBackend() throws Exception {
        base = BackendServer.start(0);
        System.setProperty("media.baseUrl", base);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @AfterClass
    public static void resetRx() {
        RxJavaPlugins.reset();
    }
}
