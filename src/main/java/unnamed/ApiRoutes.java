/*
 * Retrofit endpoint declarations for the app's server, each returning an RxJava Observable. The
 * shared API instance is created once from these declarations, and the service wrappers call it.
 */
package unnamed;

import com.telvetia.android.bean.BackCommentBean;
import com.telvetia.android.bean.CategoryBean;
import com.telvetia.android.bean.CommentBean;
import com.telvetia.android.bean.HistoryBean;
import com.telvetia.android.bean.LiveListBean;
import com.telvetia.android.bean.LoginRequestBean;
import com.telvetia.android.bean.LoginResponseBean;
import com.telvetia.android.bean.SearchHotBean;
import com.telvetia.android.bean.SearchResultBean;
import com.telvetia.android.bean.SpecialSubjectBean;
import com.telvetia.android.bean.SplashBean;
import com.telvetia.android.bean.VideoDetailBean;
import com.telvetia.android.bean.VideoListBean;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/** Every endpoint of the app's server (paths from ApiConstants), on the JSON-envelope Retrofit. */
interface ApiRoutes {
    /**
     * Built when the interface is first used; all callers share this one proxy.
     */
    ApiRoutes API = RetrofitFactory.getScalarRetrofit().create(ApiRoutes.class);

    @GET(ApiConstants.splashApiPath)
    Observable<SplashBean> splash();

    @FormUrlEncoded
    @POST(ApiConstants.gameSelectPath)
    Observable<String> selectGame(@Field("userId") String userId, @Field("gameId") String gameId);

    /**
     * The request object is sent as the body, serialized by the Retrofit converter.
     */
    @POST(ApiConstants.registerThirdPath)
    Observable<LoginResponseBean> login(@Body LoginRequestBean request);

    /**
     * Each map entry becomes one form field; callers must remove null values first, as
     * ApiService.reportAd does.
     */
    @FormUrlEncoded
    @POST(ApiConstants.adDotPath)
    Observable<String> reportAd(@FieldMap Map<String, String> params);

    @GET(ApiConstants.videoCategoryPath)
    Observable<CategoryBean> categories(@Query("gameId") int gameId);

    /**
     * Each map entry becomes one query parameter; a null value makes Retrofit fail the call.
     */
    @GET(ApiConstants.videoListPath)
    Observable<VideoListBean> videoList(@QueryMap Map<String, String> params);

    @GET(ApiConstants.searchDefaultPath)
    Observable<SearchHotBean> hotWords(@Query("gameId") int gameId, @Query("userId") String userId);

    @GET(ApiConstants.searchQueryPath)
    Observable<SearchResultBean> search(@Query("gameId") int gameId, @Query("userId") String userId,
            @Query("content") String content, @Query("type") int type, @Query("requestId") String requestId);

    @GET(ApiConstants.historyListPath)
    Observable<HistoryBean> history(@Query("userId") String userId, @Query("type") int type,
            @Query("requestId") String requestId);

    /**
     * gameId is a String here and in the comment calls, but an int in categories, hotWords and
     * search.
     */
    @GET(ApiConstants.videoDetailPath)
    Observable<VideoDetailBean> videoDetail(@Query("videoId") String videoId, @Query("userId") String userId,
            @Query("gameId") String gameId, @Query("from") int from);

    @GET(ApiConstants.commentListPath)
    Observable<CommentBean> comments(@Query("gameId") String gameId, @Query("videoId") String videoId,
            @Query("userId") String userId, @Query("commentId") String commentId, @Query("type") int type);

    @FormUrlEncoded
    @POST(ApiConstants.commentSendPath)
    Observable<BackCommentBean> postComment(@Field("videoId") String videoId, @Field("uid") String uid,
            @Field("token") String token, @Field("content") String content, @Field("replyId") String replyId,
            @Field("gameId") String gameId);

    @GET(ApiConstants.subjectListPath)
    Observable<SpecialSubjectBean> subject(@Query("subjectId") String subjectId, @Query("userId") String userId);

    /**
     * The only route with a literal path; the leading slash makes Retrofit resolve it from the
     * host root, dropping any path part of the base URL.
     */
    @GET("/app/v1/live/list")
    Observable<LiveListBean> liveList(@Query("userId") String userId, @Query("type") int type,
            @Query("requestId") String requestId);
}
