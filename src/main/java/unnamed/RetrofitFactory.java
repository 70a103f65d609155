package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
* 构造Retrofit对象的工厂
*/
public abstract class RetrofitFactory {
    /**
     * Every instance built in this class uses this base address.
     */
    public static final String BASE_URL = "https://media.example";
    /**
     * 创建自定义规则的Gson解析Retrofit对象
     */
    private static bxz gsonRetrofit;
    /**
     * Built on the first call and returned from the static field afterwards.
     */
    protected static bxz getGsonRetrofit() {
        if (gsonRetrofit == null) {
            // The Z in the pattern expects a numeric zone offset such as +0800, so dates carrying
            // another zone form will not parse.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ") //指定日期类型
                    .create();
            byi gsonConverterFactory = byi.a(gson);
            gsonRetrofit = new bxz.a()
                    .a(BASE_URL)
                    .a(gsonConverterFactory)
                    .a(byg.a())
                    .a(HttpClientFactory.getClient(CacheType.COMMON))
                    .a();
        }
        return gsonRetrofit;
    }
    /**
     * 创建Retrofit对象
     */
    private static bxz plainRetrofit;
    /**
     * Same setup as getGsonRetrofit, but with byn.a() as the converter factory. It is cached after
     * the first call.
     */
    protected static bxz getPlainRetrofit() {
        if (plainRetrofit == null) {
            byn defaultConverterFactory = byn.a();
            plainRetrofit = new bxz.a()
                    .a(BASE_URL)
                    .a(defaultConverterFactory)
                    .a(byg.a())
                    .a(HttpClientFactory.getClient(CacheType.COMMON))
                    .a();
        }
        return plainRetrofit;
    }
    /**
     * 创建ScalarRetrofit对象
     */
    private static bxz scalarRetrofit;
    /**
     * Uses JsonConverterFactory and is cached after the first call.
     */
    protected static bxz getScalarRetrofit() {
        if (scalarRetrofit == null) {
            JsonConverterFactory jsonConverterFactory = JsonConverterFactory.create();
            scalarRetrofit = new bxz.a()
                    .a(BASE_URL)
                    .a(jsonConverterFactory)
                    .a(byg.a())
                    .a(HttpClientFactory.getClient(CacheType.COMMON))
                    .a();
        }
        return scalarRetrofit;
    }

    /**
     * 构建Retrofit对象
     */
    protected static bxz buildRetrofit(bxr.a converterFactory) {
        // Not cached: every call builds a new instance around the given converter factory.
        return new bxz.a()
                .a(BASE_URL)
                .a(converterFactory)
                .a(byg.a())
                .a(HttpClientFactory.getClient(CacheType.COMMON))
                .a();
    }

    private static bxz converterRetrofit;
    /**
     * Builds only while converterRetrofit is null. Once it is set, later calls return it whatever
     * factory they pass.
     */
    protected static bxz getRetrofit(bxr.a converterFactory) {
        if (converterRetrofit == null) {
            converterRetrofit = new bxz.a()
                    .a(BASE_URL)
                    .a(converterFactory)
                    .a(byg.a())
                    .a(HttpClientFactory.getClient(CacheType.COMMON))
                    .a();
        }
        return converterRetrofit;
    }

    /**
     * 获取Retrofit对象
     */
    protected static bxz getConverterRetrofit() {
        // Shares converterRetrofit with getRetrofit, so whichever of the two runs first decides
        // its converter.
        if (converterRetrofit == null) {
            JsonConverterFactory jsonConverterFactory = JsonConverterFactory.create();
            converterRetrofit = new bxz.a()
                    .a(BASE_URL)
                    .a(jsonConverterFactory)
                    .a(byg.a())
                    .a(HttpClientFactory.getClient(CacheType.COMMON))
                    .a();
        }
        return converterRetrofit;
    }

    /**
     * 创建Retrofit对象(下载服务使用)
     */
    private static bxz downloadRetrofit;
    /**
     * Has no converter factory and uses the DOWNLOAD client instead of COMMON. It is cached after
     * the first call.
     */
    protected static bxz getDownloadRetrofit() {
        if (downloadRetrofit == null) {
            downloadRetrofit = new bxz.a()
                    .a(BASE_URL)
                    .a(byg.a())
                    .a(HttpClientFactory.getClient(CacheType.DOWNLOAD))
                    .a();
        }
        return downloadRetrofit;
    }
}
