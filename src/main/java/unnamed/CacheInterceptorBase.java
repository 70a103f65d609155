package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.DiskLruCache;
import okio.Source;

/**
 * All cache interceptor base class
 */
public abstract class CacheInterceptorBase implements Interceptor {

    /**
     * Gets the cache type from HTTP Request
     *
     * @ param request http request
     * @ return cached type
     */
    protected CachePolicy getCacheType(Request request) {
        // A missing or unknown header means FORCE_NETWORK.
        String value = request.header("ok_header_cache_type");
        return parseCacheType(value);
    }

    /**
     * Cache type
     *
     * @ param strCacheType cache type characters
     * @ return convert to CacheType
     */
    private static CachePolicy parseCacheType(String strCacheType) {
        if (TextUtils.isEmpty(strCacheType)) {
            return CachePolicy.FORCE_NETWORK;
        }
        strCacheType = strCacheType.trim();
        // Compares against each enum's toString, so the header must match exactly after trimming.
        if (strCacheType.equals(CachePolicy.CACHE_ELSE_NETWORK.toString().trim())) {
            return CachePolicy.CACHE_ELSE_NETWORK;
        } else if (strCacheType.equals(CachePolicy.NETWORK_ELSE_CACHE.toString().trim())) {
            return CachePolicy.NETWORK_ELSE_CACHE;
        } else if (strCacheType.equals(CachePolicy.FORCE_CACHE.toString().trim())) {
            return CachePolicy.FORCE_CACHE;
        } else if (strCacheType.equals(CachePolicy.FORCE_NETWORK.toString().trim())) {
            return CachePolicy.FORCE_NETWORK;
        } else {
            return CachePolicy.FORCE_NETWORK;
        }
    }

    /**
     * Gets the cache Response object
     *
     * @ param cache the client's HTTP cache
     * @ param request http request object which may not be in the cache
     * @ return Response object or null
     */
    protected Response loadCachedResponse(Cache cache, Request request){
        // Uses private members of the cache to look up an entry without a network call; any
        // reflection failure yields null.
        Class<? extends Cache> cacheClass = cache.getClass();
        DiskLruCache.Snapshot entry = null;
        try {
            String key = Cache.key(request.url());

            Field field = cacheClass.getDeclaredField("cache");
            field.setAccessible(true);
            DiskLruCache diskCache = (DiskLruCache) field.get(cache);

            // An empty key means no lookup is possible.
            if(TextUtils.isEmpty(key)) return null;
            entry = diskCache.get(key);
            if(entry == null) return null;
            Source source = entry.getSource(0);
            if(source == null) {
                entry.close();
                return null;
            }
            // Depends on a class by this exact name; if absent, null is returned.
            Class<?> entryClass = Class.forName("okhttp3.Cache$Entry");
            Constructor<?> constructor = entryClass.getDeclaredConstructor(Source.class);
            if(constructor == null) return null;
            constructor.setAccessible(true);
            Object cacheEntry = constructor.newInstance(source);
            Method method = entryClass.getDeclaredMethod("response", DiskLruCache.Snapshot.class);
            if(method == null) return null;
            method.setAccessible(true);
            return (Response) method.invoke(cacheEntry, entry);
        }catch (IllegalAccessException e1){
            e1.printStackTrace();
        }catch (NoSuchMethodException e2){
            e2.printStackTrace();
        }catch (InvocationTargetException e3){
            e3.printStackTrace();
        }catch (NoSuchFieldException e4){
            e4.printStackTrace();
        }catch (IOException e6){
            e6.printStackTrace();
        }catch (ClassNotFoundException e7){
            e7.printStackTrace();
        }catch (InstantiationException ite){
            ite.printStackTrace();
        }
        // Reached after any caught failure; no response holds the snapshot, so it is closed here.
        if(entry != null) entry.close();
        return null;
    }


}
