package com.telvetia.android.backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.net.ConnectException;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Starts the backend replacement before any Api class is used and runs io work in place. */
public abstract class AppBackendTest {

    protected static String base;
    /** While set, every call of the app's Api classes fails as if the network were down. */
    protected static boolean offline;

    @BeforeClass
    public static void startBackend() throws Exception {
        base = BackendServer.start(0);
        // Api classes read this property, so it must be set before any of them is first used.
        System.setProperty("media.baseUrl", base);
    }

    @Before
    public void runIoInPlace() {
        // offline is static: it is reset here so one test's outage does not carry into the next.
        offline = false;
        // Io work runs on the calling thread, so requests finish before the call that made them
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // The hook swaps Retrofit-built observables at creation time, so offline must be set
        // before a request is made.
        RxJavaPlugins.setOnObservableAssembly(o -> offline && o.getClass().getName().startsWith("retrofit2")
                ? Observable.error(new ConnectException("offline")) : o);
    }

    @AfterClass
    public static void resetRx() {
        // The hooks are global, so they are removed for test classes that run later.
        RxJavaPlugins.reset();
    }
}
