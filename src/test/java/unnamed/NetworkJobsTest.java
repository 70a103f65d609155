/*
 * Drives the app's network calls end to end under Robolectric. Each request Observable is
 * subscribed the way the screens do, and the main looper is drained so the callbacks have run
 * before the asserts. Result records which ResultCallback method fired and what it was given. ok()
 * turns that record into a single check for a clean success and returns the data, and login()
 * builds on ok() for the token test. The tests cover decoded beans, token errors with and without
 * a Context, HTTP and parse failures, envelope errors inside the JSON converter, download progress
 * order and cache headers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.telvetia.android.backend.AppBackendTest;
import com.telvetia.android.bean.BackCommentBean;
import com.telvetia.android.bean.CategoryBean;
import com.telvetia.android.bean.LoginRequestBean;
import com.telvetia.android.bean.LoginResponseBean;
import com.telvetia.android.bean.SearchHotBean;
import com.telvetia.android.bean.SplashBean;
import com.telvetia.android.bean.VideoDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.http.GET;

/** Each network job through the app's Api classes and callbacks against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest extends AppBackendTest {

    /** Records what the callback was told. */
    static class Result<T> extends ResultCallback<T> {
        T data;
        /**
         * Stays 0 when onError never ran, which ok() and httpFailureGoesToOnFailure read as no API
         * error.
         */
        int code;
        Object errorData;
        Throwable failure;
        /**
         * Stays null unless onTokenInvalid ran; the two token tests tell their cases apart by it.
         */
        String tokenInvalid;

        /**
         * Without a Context the parent has nothing to clear a stored session with, which
         * tokenErrorWithoutContextKeepsSession relies on.
         */
        Result() {
        }

        /**
         * With a Context the parent can end the stored session on a token error, as
         * wrongTokenEndsTheSession expects.
         */
        Result(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
        }

        @Override
        public void onError(int code, String message, Object data) {
            // Calls super first so whatever the parent does for the code still runs; the token
            // tests expect onTokenInvalid to follow a 10009 only when a Context was given.
            super.onError(code, message, data);
            this.code = code;
            this.errorData = data;
        }

        @Override
        public void onFailure(Throwable e) {
            failure = e;
        }

        @Override
        public void onTokenInvalid(String message) {
            tokenInvalid = message;
        }
    }

    /** The screens' chain: io for the call, the main thread for the answer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <C extends BaseCallback> C call(Observable request, C callback) {
        // subscribeOn puts the request on an io thread and observeOn hands the results to the main
        // thread, so the callback methods run from the main looper's queue.
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        // idle() runs what is queued on the main looper, so the callback has been told its result
        // before call returns it.
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    private static <T> T ok(Observable<T> request) {
        Result<T> r = call(request, new Result<T>());
        // String.valueOf puts the failure's text in the assertion message, so a network or parse
        // error shows up in the test report instead of a bare null check.
        assertNull(String.valueOf(r.failure), r.failure);
        assertEquals(0, r.code);
        // Success means all three: no onFailure, no onError code and non-null data.
        assertNotNull(r.data);
        return r.data;
    }

    /**
     * Logs in through LoginApi with a fixed profile and the given third-party uid; going through
     * ok() makes a failed login fail the calling test at once.
     */
    private static LoginResponseBean login(String thirdUid, String nickname) {
        LoginRequestBean request = new LoginRequestBean();
        request.setThirdUid(thirdUid);
        request.setType(1);
        request.setAvatar("");
        request.setNickname(nickname);
        request.setSex("1");
        return ok(LoginApi.login(request));
    }

    @Test
    public void splashAdIsFetchedWithLocalCover() {
        SplashBean splash = ok(LoginApi.getSplash());
        // The cover is expected under the /static path of the media.baseUrl system property.
        assertEquals(System.getProperty("media.baseUrl") + "/static/splash.png", splash.getCover());
        assertEquals(1, splash.getDataType());
        assertEquals("v1", splash.getDataId());
    }

    @Test
    public void categoriesOfTheChosenGame() {
        CategoryBean categories = ok(ApiService.getCategories(2));
        assertEquals(2, categories.getList().size());
        assertEquals("21", categories.getList().get(0).getCategoryId());
        assertEquals("推荐", categories.getList().get(0).getCategoryName());
    }

    @Test
    public void hotWordsOfTheGame() {
        SearchHotBean hot = ok(SearchApi.getHotWords(1, "device-1"));
        assertEquals("五杀", hot.getHots().get(0).getName());
        assertEquals("#FF7F50", hot.getHots().get(0).getBackgroundColor());
    }

    @Test
    public void videoDetailWithPlayUrlAndRecommends() {
        VideoDetailBean detail = ok(CommentApi.getVideoDetail("v1", "", "1", 1));
        assertEquals("五杀集锦第一期", detail.getTitle());
        assertEquals("1234", detail.getPlayCount());
        // Only the prefix is checked, so the exact file under /static/ may change.
        assertTrue(detail.getVideoUrl().startsWith(System.getProperty("media.baseUrl") + "/static/"));
        assertEquals(4, detail.getRecomendVideos().size());
        assertNotNull(detail.getShare().getUrl());
        final String[] played = new String[1];
        // resolve answers through a callback; the one-element array lets the lambda store the
        // result, and the assert expects the callback to have run before resolve returns, passing
        // this URL through unchanged.
        VideoUrlApi.resolve(detail.getVideoType(), detail.getVideoUrl(), result -> played[0] = result);
        assertEquals(detail.getVideoUrl(), played[0]);
    }

    @Test
    public void wrongTokenEndsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        LoginResponseBean user = login("qq-expired", "过期");
        // The uid comes from a real login, so only the hand-written token is wrong; the test
        // expects the server to reject it with 10009.
        UserSession.saveToken(app, "stale-token");
        UserSession.saveUid(app, user.getUid());
        Result<BackCommentBean> r = call(CommentApi.postComment("v1", user.getUid(), "stale-token", "hi", null, "1"),
                new Result<BackCommentBean>(app));
        // 10009 is expected both as the onError code and to trigger onTokenInvalid with the
        // server's message.
        assertEquals(10009, r.code);
        assertEquals("登录失效", r.tokenInvalid);
        // Because Result got the Context, the session is expected to be cleared: logged out, with
        // the uid back to an empty string.
        assertFalse(UserSession.isLoggedIn(app));
        assertEquals("", UserSession.getUid(app));
    }

    @Test
    public void downloadCallbackSeesEachChunkBeforeTheFile() {
        // progress[0] counts onProgress calls and progress[1] keeps the last percentage, for
        // example current 512 of total 1024 gives 512 * 100 / 1024 = 50.
        final long[] progress = {0, 0};
        final File[] done = new File[1];
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        call(DownloadTask.create(System.getProperty("media.baseUrl") + "/static/app.apk", dir.getPath(), "chunks"),
                new DownloadCallback() {
                    @Override
                    public void onProgress(long current, long total) {
                        // Any progress reported after onDownloadComplete fails here.
                        assertNull(done[0]);
                        progress[0]++;
                        progress[1] = current * 100 / total;
                    }

                    @Override
                    public void onDownloadComplete(File file) {
                        done[0] = file;
                    }
                });
        // More than one progress call shows the body was reported in several chunks, and the last
        // call must reach exactly 100 percent.
        assertTrue(progress[0] > 1);
        assertEquals(100, progress[1]);
        // The file is expected in the given directory, named with the given name plus .apk.
        assertEquals(new File(dir, "chunks.apk"), done[0]);
    }

    /**
     * Two endpoints that do not answer with the JSON envelope: a path expected to give 404, and a
     * static HTML page.
     */
    interface Missing {
        @GET("/app/v1/nothing")
        Observable<String> nothing();

        @GET("/static/page.html")
        Observable<String> page();
    }

    @Test
    public void httpFailureGoesToOnFailure() {
        Result<String> r = call(RetrofitFactory.getScalarRetrofit().create(Missing.class).nothing(), new Result<String>());
        // A 404 is expected at onFailure as Retrofit's HttpException carrying that status.
        assertTrue(r.failure instanceof HttpException);
        assertEquals(404, ((HttpException) r.failure).code());
        // code staying 0 shows onError was not called for the HTTP error.
        assertEquals(0, r.code);
    }

    @Test
    public void bodyWithoutEnvelopeGoesToOnFailure() {
        Result<String> r = call(RetrofitFactory.getScalarRetrofit().create(Missing.class).page(), new Result<String>());
        // An HTML body has no code/message/data envelope, so parsing is expected to fail with
        // Gson's JsonParseException and leave data unset.
        assertTrue(r.failure instanceof com.google.gson.JsonParseException);
        assertNull(r.data);
    }

    @Test
    public void tokenErrorWithoutContextKeepsSession() {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.saveToken(app, "kept-token");
        Result<BackCommentBean> r = call(CommentApi.postComment("v1", "u-none", "bad", "hi", null, "1"),
                new Result<BackCommentBean>());
        assertEquals(10009, r.code);
        assertNull(r.tokenInvalid);
        assertTrue(UserSession.isLoggedIn(app));
    }

    @Test
    public void errorCodeWhoseDataFitsNotTheTypeIsStillAnApiError() throws Exception {
        // Each case pairs a target type with a raw data value that does not fit it: an empty
        // string or null for Integer, and a bare string for a bean.
        String[][] cases = {{"int", "\"\""}, {"int", "null"}, {"bean", "\"none\""}};
        for (String[] c : cases) {
            Type type = c[0].equals("int") ? Integer.class : SplashBean.class;
            try {
                // The converter is driven directly, with null in place of a Retrofit instance;
                // even with unfit data it must throw ApiException with the envelope's code and
                // message rather than a parse error.
                JsonConverterFactory.create().responseBodyConverter(type, new Annotation[0], null).convert(ResponseBody.create(
                        MediaType.parse("application/json"), "{\"code\":20004,\"message\":\"视频不存在\",\"data\":" + c[1] + "}"));
                // Reached only if convert returned normally; the data text in the message names
                // the failing case.
                fail(c[1]);
            } catch (ApiException e) {
                assertEquals(20004, e.getCode());
                assertEquals("视频不存在", e.getMessage());
            }
        }
    }

    @Test
    public void successfulResponsesAreCacheableForTheLongestAge() throws Exception {
        // The COMMON client is expected to give a 200 whose Cache-Control max-age is
        // Integer.MAX_VALUE seconds. `base` is the backend address used by the raw request.
        try (Response response = HttpClientFactory.getClient(CacheType.COMMON)
                .newCall(new Request.Builder().url(base + "/app/v1/splash").build()).execute()) {
            assertEquals(200, response.code());
            assertEquals(Integer.MAX_VALUE, response.cacheControl().maxAgeSeconds());
        }
    }
}
