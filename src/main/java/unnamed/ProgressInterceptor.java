/*
 * Passes each request on unchanged and wraps the response body in a ProgressResponseBody. The
 * listener therefore hears about bytes only as the caller reads the body, not when the response
 * arrives.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Wraps the response body so that reading it reports progress
 */
public class ProgressInterceptor extends CacheInterceptorBase {

    private ProgressListener progressListener;

    public ProgressInterceptor(ProgressListener progressListener){
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response originalResponse = chain.proceed(request);

        ProgressResponseBody responseBody = new ProgressResponseBody(originalResponse.body(), progressListener);

        return originalResponse.newBuilder().body(responseBody).build();
    }
}
