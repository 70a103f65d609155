/*
 * Builds and caches the Retrofit instances that subclasses reach through the protected static
 * getters. Every instance uses the same base URL and the RxJava2 call adapter; they differ in
 * converter and in the cache type of the HTTP client. Each getter builds its instance on first
 * call and returns that same one afterwards, except buildRetrofit, which makes a new one each
 * time. getRetrofit and getConverterRetrofit share one field, so whichever of them runs first
 * decides the converter both return.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
* 构造Retrofit对象的工厂
*/
public abstract class RetrofitFactory {
    /**
     * Read once when the class loads, from the media.baseUrl system property, with a fallback used
     * when the property is unset.
     */
    public static final String BASE_URL = System.getProperty("media.baseUrl", "https://media.example");
    /**
     * 创建自定义规则的Gson解析Retrofit对象
     */
    private static Retrofit gsonRetrofit;
    protected static Retrofit getGsonRetrofit() {
        if (gsonRetrofit == null) {
            // Dates in JSON are parsed and written with this pattern, which ends in a numeric zone
            // offset.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ") //指定日期类型
                    .create();
            GsonConverterFactory gsonConverterFactory = GsonConverterFactory.create(gson);
            gsonRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HttpClientFactory.getClient(CacheType.COMMON))
                    .build();
        }
        return gsonRetrofit;
    }
    /**
     * 创建Retrofit对象
     */
    private static Retrofit plainRetrofit;
    /**
     * Same setup as getGsonRetrofit, but with ScalarsConverterFactory as the converter factory. It is cached after
     * the first call.
     */
    protected static Retrofit getPlainRetrofit() {
        if (plainRetrofit == null) {
            ScalarsConverterFactory defaultConverterFactory = ScalarsConverterFactory.create();
            plainRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(defaultConverterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HttpClientFactory.getClient(CacheType.COMMON))
                    .build();
        }
        return plainRetrofit;
    }
    /**
     * 创建ScalarRetrofit对象
     */
    private static Retrofit scalarRetrofit;
    protected static Retrofit getScalarRetrofit() {
        if (scalarRetrofit == null) {
            // This instance converts with JsonConverterFactory, as the getter's name stands.
            JsonConverterFactory jsonConverterFactory = JsonConverterFactory.create();
            scalarRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(jsonConverterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HttpClientFactory.getClient(CacheType.COMMON))
                    .build();
        }
        return scalarRetrofit;
    }

    /**
     * 构建Retrofit对象
     */
    protected static Retrofit buildRetrofit(Converter.Factory converterFactory) {
        // Not cached: each call returns a new Retrofit with the given converter and the common
        // client.
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(converterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(HttpClientFactory.getClient(CacheType.COMMON))
                .build();
    }

    private static Retrofit converterRetrofit;
    protected static Retrofit getRetrofit(Converter.Factory converterFactory) {
        // Only the factory passed on the first call is used; later calls return the cached
        // instance whatever factory they pass.
        if (converterRetrofit == null) {
            converterRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(converterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HttpClientFactory.getClient(CacheType.COMMON))
                    .build();
        }
        return converterRetrofit;
    }

    /**
     * 获取Retrofit对象
     */
    protected static Retrofit getConverterRetrofit() {
        if (converterRetrofit == null) {
            JsonConverterFactory jsonConverterFactory = JsonConverterFactory.create();
            converterRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(jsonConverterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HttpClientFactory.getClient(CacheType.COMMON))
                    .build();
        }
        return converterRetrofit;
    }

    /**
     * 创建Retrofit对象(下载服务使用)
     */
    private static Retrofit downloadRetrofit;
    protected static Retrofit getDownloadRetrofit() {
        if (downloadRetrofit == null) {
            // No converter factory is added, so service methods on this instance are limited to
            // Retrofit's built-in types such as ResponseBody; the client is the one built for the
            // download cache type.
            downloadRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HttpClientFactory.getClient(CacheType.DOWNLOAD))
                    .build();
        }
        return downloadRetrofit;
    }
}
