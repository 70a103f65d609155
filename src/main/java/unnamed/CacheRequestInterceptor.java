/*
 * Rewrites each outgoing request's cache control from the policy named in its
 * "ok_header_cache_type" header, before OkHttp's cache or the network sees it. intercept builds
 * the adjusted request, proceeds with it, and returns the response untouched through keepResponse.
 * Cache-first policies probe the disk cache of the client that HttpClientFactory.getClient returns
 * for the configured CacheType. Network-first policies check connectivity with the stored Context.
 * A FORCE_CACHE request with no stored entry fails with NoCacheException before any call is made.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Application interceptor that sets the request's cache control from its cache policy
 * and, where needed, from the cached response and the network state.
 */
public class CacheRequestInterceptor extends CacheInterceptorBase {

    private CacheType cacheType;
    private Context context;
    public CacheRequestInterceptor(CacheType cacheType, Context context){
        this.cacheType = cacheType;
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = this.applyCachePolicy(chain.request(), cacheType);
        Response response = chain.proceed(request);
        return this.keepResponse(response, cacheType, request);
    }

    private Response keepResponse(Response response, CacheType cacheType, Request request) {
        return response;
    }

    /**
     * If the factory returns null for the type, the CACHE_ELSE_NETWORK and FORCE_CACHE branches
     * skip the cache probe. The first then leaves the request as it was, and the second still sets
     * FORCE_CACHE without throwing.
     */
    private Request applyCachePolicy(Request request, CacheType cacheType) throws NoCacheException{
        CachePolicy cachePolicy =  getCacheType(request);
        OkHttpClient client = HttpClientFactory.getClient(cacheType);
        switch (cachePolicy) {
            case CACHE_ELSE_NETWORK:
                if(client != null){
                    // Only the presence of a stored entry matters here. If one is present, the
                    // request may be served from the cache alone; if not, it goes straight to the
                    // network.
                    boolean hasCache = loadCachedResponse(client.cache(), request) != null;
                    if(hasCache){
                        request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                    } else {
                        request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                    }
                }
                break;
            case FORCE_CACHE:
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                if(client != null && loadCachedResponse(client.cache(), request) == null){
                    throw  new NoCacheException("NO CACHE!");
                }
                break;
            case FORCE_NETWORK:
                request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                break;
            case NETWORK_ELSE_CACHE:
                // Offline requests are limited to the cache, so OkHttp answers from storage
                // instead of trying the network. OkHttp returns a 504 response when a FORCE_CACHE
                // request has no usable entry.
                if(!NetworkUtils.isNetworkConnected(context)){
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                } else {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                }
                break;
            case DEFAULT:
                if(!NetworkUtils.isNetworkConnected(context)){
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                } else {
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
                }
                break;
        }
        return request;

    }
}
