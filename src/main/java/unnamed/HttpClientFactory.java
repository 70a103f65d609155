/*
 * Builds one OkHttpClient per CacheType on first request and hands back that same instance
 * afterwards, so all callers of a type share its connection pool, cache and interceptors. Only the
 * common client gets read and write timeouts, a disk cache, a cookie jar and the cache-policy
 * interceptors. The download and upload clients set just a connect timeout and logging.
 */
package unnamed;

import android.content.Context;

import com.telvetia.android.NhxgApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Client creation factory classes
 */
public class HttpClientFactory {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. This is the most the common client's disk cache may
     * hold before OkHttp evicts entries.
     */
    public final static long CACHE_SIZE_BYTES = 100 * 1024 * 1024;

    private static OkHttpClient commonClient, downloadClient, uploadClient;
    /**
     * Resolved once when the class is first loaded, so the application instance must exist by
     * then. CacheRequestInterceptor uses this context for its connectivity checks.
     */
    private static Context appContext = NhxgApplication.getInstance().getApplicationContext();

    /**
     * After the first call for a type, every later call returns the stored client instead of
     * building a new one.
     */
    public static OkHttpClient getClient(CacheType cacheType) {
        OkHttpClient client = null;
        switch (cacheType) {
            case COMMON:
                client = createCommonClient();
                break;
            case DOWNLOAD:
                client = createDownloadClient();
                break;
            case UPLOAD:
                client = createUploadClient();
                break;
        }
        return client;
    }

    private static OkHttpClient createUploadClient() {
        if (uploadClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(30, TimeUnit.SECONDS);

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            builder.addNetworkInterceptor(new LoggingInterceptor());

            uploadClient = builder.build();
        }

        return uploadClient;
    }

    private static OkHttpClient createDownloadClient() {
        if (downloadClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(30, TimeUnit.SECONDS);

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // The download client has no disk cache, so it is built without the cache-policy
            // interceptors. Its HttpLoggingInterceptor is set to level NONE.
            builder.addInterceptor(interceptor).addNetworkInterceptor(new LoggingInterceptor());

            downloadClient = builder.build();
        }

        return downloadClient;
    }

    private static OkHttpClient createCommonClient() {
        if (commonClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);

            builder.cookieJar(new NoOpCookieJar());

            File httpDir = HttpCacheDirs.getCommonHttpDir();

            builder.cache(new Cache(httpDir, CACHE_SIZE_BYTES));

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // Order matters. Application interceptors run first, so CacheRequestInterceptor sets
            // the cache control before OkHttp's cache is consulted. Network interceptors run only
            // for calls that reach the network, and the Cache-Control header that
            // NetworkCacheInterceptor writes is what the cache sees when it decides to store the
            // response.
            builder.addInterceptor(new CacheRequestInterceptor(CacheType.COMMON, appContext))
                    .addInterceptor(interceptor)
                    .addNetworkInterceptor(new SignatureInterceptor()).addNetworkInterceptor(new NetworkCacheInterceptor(CacheType.COMMON)).addNetworkInterceptor(new LoggingInterceptor());

            commonClient = builder.build();
        }

        return commonClient;
    }
}
