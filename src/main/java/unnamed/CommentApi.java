/*
 * Static pass-through to ApiRoutes.API for video detail, comment listing and comment posting;
 * arguments go unchanged into the query or form fields.
 */
package unnamed;

import com.telvetia.android.bean.BackCommentBean;
import com.telvetia.android.bean.CommentBean;
import com.telvetia.android.bean.VideoDetailBean;

import io.reactivex.Observable;

public class CommentApi {

    public static Observable<VideoDetailBean> getVideoDetail(String videoId, String userId, String gameId, int from) {
        return ApiRoutes.API.videoDetail(videoId, userId, gameId, from);
    }

    public static Observable<CommentBean> getComments(String gameId, String videoId, String userId, String commentId, int type) {
        return ApiRoutes.API.comments(gameId, videoId, userId, commentId, type);
    }

    public static Observable<BackCommentBean> postComment(String videoId, String uid, String token, String content,
            String replyId, String gameId) {
        // Sends the fields as a form POST; Retrofit leaves out any field whose argument is null.
        return ApiRoutes.API.postComment(videoId, uid, token, content, replyId, gameId);
    }
}
