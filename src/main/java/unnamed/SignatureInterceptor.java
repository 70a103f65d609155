package unnamed;

import com.telvetia.android.NhxgApplication;

import java.io.IOException;

/**
 * Adds the shared query parameters to every outgoing request; the response is passed through
 * unchanged.
 */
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
        if (request == null) {
            return request;
        }

        /*
         * 获取渠道名
         */
        String channel = AppUtils.getChannel();

        // The same timestamp string goes into "time", "h" and "t", so one value must be read once
        // and reused.
        String timestamp = System.currentTimeMillis() + "";
        // version
        String version = AppUtils.getVersionName();

        String model = AppUtils.getDeviceModel();

        // "h" and "t" are both built from channel, timestamp, version and model, so changing any
        // of those four values changes both parameters.
        Request.Builder builder = request.newBuilder()
                .addParam("time", timestamp)
                .addParam("platform", "Android")
                .addParam("version", version)
                .addParam("versionnum", AppUtils.getVersionCode() + "")
                .addParam("imei", AppUtils.getDeviceId2())
                .addParam("os", AppUtils.getOsVersion())
                .addParam("device", model)
                .addParam("channel", channel)
                .addParam("deviceId", AppUtils.getDeviceUniqueId())
                .addParam("h",
                        AppUtils.createSign(channel, timestamp, version, model))
                .addParam("push", NhxgApplication.registrationId)
                .addParam("t", AppUtils2.extractOddChars(channel + timestamp + version + model));

        return builder.build();

    }

    /**
     * 处理 response
     */
    private Response handleResponse(Response response) {
        // A null response is returned as-is; otherwise the response is returned without
        // modification.
        if (response == null) {
            return response;
        }
        //处理 response
        response.header("test");
        return response;
    }

}
