/*
 * Runs as a network interceptor, so it sees only requests that actually reach the network. On a
 * 200 response it rewrites Cache-Control so OkHttp's cache stores the response and treats it as
 * fresh, except that a POST under DEFAULT is marked no-cache. On any other status, or a null
 * response, the DEFAULT and NETWORK_ELSE_CACHE policies replace the result with one loaded from
 * the disk cache of the client for this interceptor's CacheType.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network interceptor that marks successful responses as cacheable; when the status code
 * is not 200, the DEFAULT and NETWORK_ELSE_CACHE policies fall back to the cached response.
 */
public class NetworkCacheInterceptor extends CacheInterceptorBase {

    private CacheType cacheType;
    public NetworkCacheInterceptor(CacheType cacheType){
        this.cacheType = cacheType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = this.keepRequest(chain.request(), cacheType);
        Response response = chain.proceed(request);
        return applyCacheHeaders(response, cacheType, request);
    }

    private Request keepRequest(Request request, CacheType cacheType) {
        return request;
    }

    private Response applyCacheHeaders(Response response, CacheType cacheType, Request request) {
        CachePolicy cachePolicy = getCacheType(request);
        LogFacade.verbose("network cache interceptor,response, cache control '" + cachePolicy.toString() +"'");
        String method = request.method();
        if (response != null && response.code() == 200) {
            switch (cachePolicy) {//POST requests under the default policy are not cached
                case DEFAULT:
                    if (!TextUtils.isEmpty(method) && method.equalsIgnoreCase("POST")) {
                        response = response.newBuilder().header("Cache-Control", "no-cache").build();
                        return response;
                    }
                    //falls through
                default:
                    // 2147483647 is Integer.MAX_VALUE seconds, so OkHttp's freshness checks never
                    // treat the stored entry as stale.
                    response = response.newBuilder().header("Cache-Control",
                            "public,max-age=2147483647,max-stale=2147483647").build();
                    break;
            }
        } else {
            switch (cachePolicy){
                case DEFAULT:
                case NETWORK_ELSE_CACHE:
                    // For COMMON this is the same stored client that runs this interceptor. The
                    // lookup therefore reads the very cache that the request bypassed.
                    OkHttpClient client = HttpClientFactory.getClient(cacheType);
                    Response cachedResponse = loadCachedResponse( client.cache(), request);
                    if (cachedResponse != null) {
                        LogFacade.verbose("network cache interceptor,response, has cache result");
                        // The network response is closed before it is replaced, which releases its
                        // body. If no cached entry exists, the original response is returned.
                        if (response != null) response.close();
                        response = cachedResponse;
                        break;
                    } else {
                        LogFacade.verbose("network cache interceptor,response, no cache result");
                    }
            }
        }
        return response;
    }

}
