/*
 * Sends each ApiRequest through one shared OkHttp client and turns the answer into a callback on
 * the main thread. A POST sends the params as a form body; any other method puts them in the query
 * string. The JSON reply is unwrapped: a missing code counts as 0, a non-zero code becomes a
 * SERVER failure with the reply's msg, and data is parsed by Gson into the type the callback
 * declares.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Runs ApiRequests on okhttp: form POST (or GET), answer {code, msg, data}, data parsed into the callback's T. */
public class HttpExecutor {
    /** One request at a time, in the order they are made, so a combo's presses reach the server in order. */
    private static final OkHttpClient client = new OkHttpClient.Builder().dispatcher(serialDispatcher())
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private static final Gson gson = new Gson();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Dispatcher serialDispatcher() {
        Dispatcher dispatcher = new Dispatcher();
        // With one slot, a slow request delays every later one, unrelated calls included.
        dispatcher.setMaxRequests(1);
        return dispatcher;
    }

    public static void execute(final ApiRequest request) {
        Request.Builder builder = new Request.Builder();
        Map<String, String> params = request.params;
        if (request.method == ApiRequest.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            builder.url(request.url).post(form.build());
        } else {
            HttpUrl.Builder url = HttpUrl.get(request.url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
            builder.url(url.build());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts (5 s connect, 10 s read) arrive here and are
                // reported with code -1.
                deliverFailure(request, ApiError.NETWORK, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read fully as a string first, so a non-2xx answer can pass its body on as the
                // failure message.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    // The HTTP status becomes the failure code, e.g. 500 with the error page as
                    // msg.
                    deliverFailure(request, ApiError.SERVER, response.code(), body);
                    return;
                }
                try {
                    JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                    // E.g. {"code":0,"data":{...}} succeeds, while {"code":3,"msg":"x"} fails with
                    // code 3 and msg "x".
                    int code = json.has("code") ? json.get("code").getAsInt() : 0;
                    String msg = json.has("msg") ? json.get("msg").getAsString() : "";
                    if (code != 0) {
                        deliverFailure(request, ApiError.SERVER, code, msg);
                        return;
                    }
                    final Object data = parse(request.callback, json.get("data"));
                    deliver(request, data);
                } catch (RuntimeException e) {
                    // JSON that is not an object, wrong field types and Gson errors all end here
                    // with code -2.
                    deliverFailure(request, ApiError.PARSE, -2, e.getMessage());
                }
            }
        });
    }

    private static Object parse(ApiCallback callback, JsonElement data) {
        // A null callback, absent data or JSON null data all give null to onSuccess.
        if (callback == null || data == null || data.isJsonNull()) {
            return null;
        }
        // When the callback class extends a parameterized superclass, its first type argument is
        // the Gson target; otherwise the raw JSON text of data is passed on.
        Type type = callback.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return gson.fromJson(data, ((ParameterizedType) type).getActualTypeArguments()[0]);
        }
        return data.toString();
    }

    private static void deliver(final ApiRequest request, final Object data) {
        if (request.callback == null) {
            return;
        }
        // Posted to the main looper, so callbacks can touch views; a null callback means the
        // caller wants no answer.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.callback.onSuccess(data);
            }
        });
    }

    private static void deliverFailure(final ApiRequest request, final ApiError error, final int code, final String msg) {
        if (request.callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Failures never carry parsed data, so the last argument is always null.
                request.callback.onFailure(error, code, msg, null);
            }
        });
    }
}
