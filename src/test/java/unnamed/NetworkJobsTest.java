package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telvetia.android.backend.AppBackendTest;
import com.telvetia.android.backend.BackendServer;
import com.telvetia.android.bean.BackCommentBean;
import com.telvetia.android.bean.CategoryBean;
import com.telvetia.android.bean.CommentBean;
import com.telvetia.android.bean.HistoryBean;
import com.telvetia.android.bean.LoginRequestBean;
import com.telvetia.android.bean.LoginResponseBean;
import com.telvetia.android.bean.SearchHotBean;
import com.telvetia.android.bean.SearchResultBean;
import com.telvetia.android.bean.SpecialSubjectBean;
import com.telvetia.android.bean.SplashBean;
import com.telvetia.android.bean.VideoDetailBean;
import com.telvetia.android.bean.VideoListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;
import retrofit2.http.GET;

/** Each network job through the app's Api classes and callbacks against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest extends AppBackendTest {

    /** Records what the callback was told. */
    static class Result<T> extends ResultCallback<T> {
        T data;
        int code;
        Object errorData;
        Throwable failure;
        String tokenInvalid;

        Result() {
        }

        Result(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
        }

        @Override
        public void onError(int code, String message, Object data) {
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
        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    private static <T> T ok(Observable<T> request) {
        Result<T> r = call(request, new Result<T>());
        assertNull(String.valueOf(r.failure), r.failure);
        assertEquals(0, r.code);
        assertNotNull(r.data);
        return r.data;
    }

    private static LoginResponseBean login(String thirdUid, String nickname) {
        LoginRequestBean request = new LoginRequestBean();
        request.setThirdUid(thirdUid);
        request.setType(1);
        request.setAvatar("");
        request.setNickname(nickname);
        request.setSex("1");
        return ok(LoginApi.login(request));
    }

    private static Map<String, String> listParams(String type, String requestId) {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", "11");
        params.put("gameId", "1");
        params.put("userId", "device-1");
        params.put("type", type);
        params.put("requestId", requestId);
        params.put("pageSize", "3");
        params.put("_token", "t");
        return params;
    }

    @Test
    public void splashAdIsFetchedWithLocalCover() {
        SplashBean splash = ok(LoginApi.getSplash());
        assertEquals(System.getProperty("media.baseUrl") + "/static/splash.png", splash.getCover());
        assertEquals(1, splash.getDataType());
        assertEquals("v1", splash.getDataId());
    }

    @Test
    public void adClickIsReported() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "device-ad");
        params.put("dataType", "5");
        params.put("dataUrl", "http://127.0.0.1/page");
        params.put("extra", "launch");
        assertEquals("", ok(ApiService.reportAd(params)));
        Map<String, String> stored = BackendServer.adReports.get(BackendServer.adReports.size() - 1);
        assertEquals("device-ad", stored.get("userId"));
        assertEquals("5", stored.get("dataType"));
        assertEquals("launch", stored.get("extra"));
    }

    @Test
    public void gameChoiceIsStored() {
        assertEquals("", ok(LoginApi.selectGame("device-game", "2")));
        assertEquals("2", BackendServer.gameChoices.get("device-game"));
    }

    @Test
    public void categoriesOfTheChosenGame() {
        CategoryBean categories = ok(ApiService.getCategories(2));
        assertEquals(2, categories.getList().size());
        assertEquals("21", categories.getList().get(0).getCategoryId());
        assertEquals("推荐", categories.getList().get(0).getCategoryName());
    }

    @Test
    public void videoListFirstPageMoreAndRefresh() {
        VideoListBean first = ok(ApiService.getVideoList(listParams("-1", "0")));
        assertEquals(3, first.getList().size());
        assertEquals("v1", first.getList().get(0).getDataId());
        assertEquals("s1", first.getTop().getDataId());
        assertEquals("五杀专题", first.getTop().getSubjectName());

        VideoListBean more = ok(ApiService.getVideoList(listParams("1", first.getRequestId())));
        assertEquals("v4", more.getList().get(0).getDataId());
        assertEquals(2, more.getList().get(1).getStyleType());
        assertEquals(2, more.getList().get(1).getContent().size());
        assertEquals(4, more.getList().get(2).getDataType());

        VideoListBean refresh = ok(ApiService.getVideoList(listParams("0", more.getRequestId())));
        assertTrue(refresh.getList().isEmpty());
        assertEquals("暂无新内容", refresh.getTips());
    }

    @Test
    public void hotWordsOfTheGame() {
        SearchHotBean hot = ok(SearchApi.getHotWords(1, "device-1"));
        assertEquals("五杀", hot.getHots().get(0).getName());
        assertEquals("#FF7F50", hot.getHots().get(0).getBackgroundColor());
    }

    @Test
    public void searchPagesThroughMatches() {
        SearchResultBean first = ok(SearchApi.search(1, "device-1", "集锦", -1, "1"));
        assertEquals(10, first.getList().size());
        assertEquals("v1", first.getList().get(0).getDataId());
        SearchResultBean second = ok(SearchApi.search(1, "device-1", "集锦", 1, first.getRequestId()));
        assertEquals(1, second.getList().size());
        assertEquals("v21", second.getList().get(0).getDataId());
        SearchResultBean past = ok(SearchApi.search(1, "device-1", "集锦", 1, second.getRequestId()));
        assertTrue(past.getList().isEmpty());
    }

    @Test
    public void historyListsWatchedVideosNewestFirst() {
        ok(CommentApi.getVideoDetail("v2", "history-user", "1", 1));
        ok(CommentApi.getVideoDetail("v3", "history-user", "1", 4));
        HistoryBean history = ok(HistoryApi.getHistory("history-user", -1, "0"));
        HistoryBean.RecordsBean day = history.getRecords().get(0);
        assertEquals(2, day.getList().size());
        assertEquals("v3", day.getList().get(0).getDataId());
        assertEquals("v2", day.getList().get(1).getDataId());
        assertEquals("2", history.getRequestId());
    }

    @Test
    public void videoDetailWithPlayUrlAndRecommends() {
        VideoDetailBean detail = ok(CommentApi.getVideoDetail("v1", "", "1", 1));
        assertEquals("五杀集锦第一期", detail.getTitle());
        assertEquals("1234", detail.getPlayCount());
        assertTrue(detail.getVideoUrl().startsWith(System.getProperty("media.baseUrl") + "/static/"));
        assertEquals(4, detail.getRecomendVideos().size());
        assertNotNull(detail.getShare().getUrl());
        final String[] played = new String[1];
        VideoUrlApi.resolve(detail.getVideoType(), detail.getVideoUrl(), result -> played[0] = result);
        assertEquals(detail.getVideoUrl(), played[0]);
    }

    @Test
    public void unknownVideoEndsInErrorCode() {
        Result<VideoDetailBean> r = call(CommentApi.getVideoDetail("nope", "", "1", 1), new Result<VideoDetailBean>());
        assertEquals(20004, r.code);
        assertNull(r.data);
        assertNull(r.failure);
    }

    @Test
    public void commentListNewestFirst() {
        CommentBean comments = ok(CommentApi.getComments("1", "v1", "", "0", -1));
        assertEquals("c2", comments.getList().get(0).getCommentId());
        assertEquals("c1", comments.getList().get(1).getCommentId());
        CommentBean after = ok(CommentApi.getComments("1", "v1", "", "c2", 1));
        assertEquals("c1", after.getList().get(0).getCommentId());
    }

    @Test
    public void commentIsSentWithTheLoginToken() {
        LoginResponseBean user = login("qq-commenter", "评论者");
        BackCommentBean back = ok(CommentApi.postComment("v6", user.getUid(), user.getToken(), "好看", null, "1"));
        assertEquals("1", back.getGameId());
        CommentBean comments = ok(CommentApi.getComments("1", "v6", user.getUid(), "0", -1));
        assertEquals(back.getCommentId(), comments.getList().get(0).getCommentId());
        assertEquals("评论者", comments.getList().get(0).getName());
        assertEquals("好看", comments.getList().get(0).getContent());
    }

    @Test
    public void wrongTokenEndsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        LoginResponseBean user = login("qq-expired", "过期");
        UserSession.saveToken(app, "stale-token");
        UserSession.saveUid(app, user.getUid());
        Result<BackCommentBean> r = call(CommentApi.postComment("v1", user.getUid(), "stale-token", "hi", null, "1"),
                new Result<BackCommentBean>(app));
        assertEquals(10009, r.code);
        assertEquals("登录失效", r.tokenInvalid);
        assertFalse(UserSession.isLoggedIn(app));
        assertEquals("", UserSession.getUid(app));
    }

    @Test
    public void thirdPartyLoginKeepsUidAndRenewsToken() {
        LoginResponseBean first = login("wx-union-1", "小明");
        LoginResponseBean again = login("wx-union-1", "小明");
        assertEquals(first.getUid(), again.getUid());
        assertFalse(first.getToken().equals(again.getToken()));
        assertEquals("小明", again.getNickname());
        assertTrue(again.getAvatar().startsWith(System.getProperty("media.baseUrl")));
    }

    @Test
    public void specialSubjectWithModels() {
        SpecialSubjectBean subject = ok(SubjectApi.getSpecialSubject("s1", "device-1"));
        assertEquals("v4", subject.getHeader().getDataId());
        assertEquals(2, subject.getModels().size());
        assertEquals("英雄联盟", subject.getModels().get(0).getModelName());
        assertEquals("v1", subject.getModels().get(0).getList().get(0).getDataId());
    }

    @Test
    public void apkDownloadReportsProgressAndOpensInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "downloads");
        new ApkDownloader(app).startDownload(dir.getPath(), System.getProperty("media.baseUrl") + "/static/app.apk", "abc", 7);
        shadowOf(Looper.getMainLooper()).idle();
        File apk = new File(dir, "abc.apk");
        assertEquals(25608, apk.length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void downloadCallbackSeesEachChunkBeforeTheFile() {
        final long[] progress = {0, 0};
        final File[] done = new File[1];
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        call(DownloadTask.create(System.getProperty("media.baseUrl") + "/static/app.apk", dir.getPath(), "chunks"),
                new DownloadCallback() {
                    @Override
                    public void onProgress(long current, long total) {
                        assertNull(done[0]);
                        progress[0]++;
                        progress[1] = current * 100 / total;
                    }

                    @Override
                    public void onDownloadComplete(File file) {
                        done[0] = file;
                    }
                });
        assertTrue(progress[0] > 1);
        assertEquals(100, progress[1]);
        assertEquals(new File(dir, "chunks.apk"), done[0]);
    }

    interface Missing {
        @GET("/app/v1/nothing")
        Observable<String> nothing();

        @GET("/static/page.html")
        Observable<String> page();
    }

    @Test
    public void httpFailureGoesToOnFailure() {
        Result<String> r = call(RetrofitFactory.getScalarRetrofit().create(Missing.class).nothing(), new Result<String>());
        assertTrue(r.failure instanceof HttpException);
        assertEquals(404, ((HttpException) r.failure).code());
        assertEquals(0, r.code);
    }

    @Test
    public void bodyWithoutEnvelopeGoesToOnFailure() {
        Result<String> r = call(RetrofitFactory.getScalarRetrofit().create(Missing.class).page(), new Result<String>());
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
}
