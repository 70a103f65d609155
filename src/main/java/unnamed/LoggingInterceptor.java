/*
 * An OkHttp interceptor that logs each request's URL, connection and headers and passes the
 * request on unchanged. It then logs the response body object and the elapsed time, converted from
 * nanoseconds to milliseconds; e.g. 12,345,678ns prints as 12.3ms.
 */
package unnamed;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 打印请求 log
 */
public class LoggingInterceptor extends CacheInterceptorBase {
    @Override
    public Response intercept(Chain chain) throws IOException {
        long t1 = System.nanoTime();
        Request request = chain.request();
        LogFacade.verbose(String.format(Locale.CHINA, "Sending request %s on %s%n%s",
                request.url(), chain.connection(), request.headers()));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        LogFacade.verbose(String.format(Locale.CHINA, "Received response for %s in %.1fms%n%s",
                request.url(), (t2 - t1) / 1e6d, response.body()));
        return response;
    }
}
