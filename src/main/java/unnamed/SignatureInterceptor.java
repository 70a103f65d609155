/*
 * An OkHttp interceptor that rewrites every request's URL to append shared query parameters before
 * passing it on. These include app and device details, a timestamp and two values derived from
 * them. The response goes through handleResponse, which returns it as received.
 */
package unnamed;

import com.telvetia.android.NhxgApplication;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class SignatureInterceptor extends CacheInterceptorBase {
    @Override
    public Response intercept(Chain chain) throws IOException {
        //增加公共参数等
        Request request = addCommonParams(chain.request());
        //向服务器发送请求
        Response response = chain.proceed(request);
        //处理 response
        return handleResponse(response);
    }

    /**
     * 为 request 添加公共参数
     */
    private Request addCommonParams(Request request) {
        // A null request is returned as is, with no parameters added.
        if (request == null) {
            return request;
        }

        /*
         * 获取渠道名
         */
        String channel = AppUtils.getChannel();

        // One timestamp feeds the time parameter and both h and t, so all three refer to the same
        // moment.
        String timestamp = System.currentTimeMillis() + "";
        // version
        String version = AppUtils.getVersionName();

        String model = AppUtils.getDeviceModel();

        // addQueryParameter appends, so a name already present in the URL ends up there twice.
        HttpUrl.Builder builder = request.url().newBuilder()
                .addQueryParameter("time", timestamp)
                .addQueryParameter("platform", "Android")
                .addQueryParameter("version", version)
                .addQueryParameter("versionnum", AppUtils.getVersionCode() + "")
                .addQueryParameter("imei", AppUtils.getDeviceId())
                .addQueryParameter("os", AppUtils.getOsVersion())
                .addQueryParameter("device", model)
                .addQueryParameter("channel", channel)
                .addQueryParameter("deviceId", AppUtils.getDeviceUniqueId())
                .addQueryParameter("h",
                        AppUtils.createSign(channel, timestamp, version, model))
                .addQueryParameter("push", NhxgApplication.registrationId)
                .addQueryParameter("t", AppUtils.extractOddChars(channel + timestamp + version + model));

        return request.newBuilder().url(builder.build()).build();

    }

    /**
     * 处理 response
     */
    private Response handleResponse(Response response) {
        if (response == null) {
            return response;
        }
        //处理 response
        response.header("test");
        return response;
    }

}
