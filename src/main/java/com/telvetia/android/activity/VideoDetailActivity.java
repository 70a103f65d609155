/*
 * Shows one video's detail screen: it loads the video record, resolves and plays its stream, fills
 * a list header with title, author, play count, recommended videos and share buttons, and pages
 * the comments below it. Requests run on the IO scheduler and their results arrive on the main
 * thread, where they switch between the loading, not-found and error views. Selecting a
 * recommended video or receiving a new intent resets the player and reruns the same load path.
 * Posting a reply inserts a local comment at once, and a later success callback gives it its
 * server id.
 */
package com.telvetia.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvetia.android.NhxgApplication;
import com.telvetia.android.R;
import com.telvetia.android.bean.BackCommentBean;
import com.telvetia.android.bean.CommentBean;
import com.telvetia.android.bean.VideoDetailBean;
import com.telvetia.android.widget.JCVideoPlayer15w;
import com.telvetia.android.widget.LoadMoreHeaderListView;
import com.tencent.stat.StatService;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityHelper;
import com.umeng.analytics.MobclickAgent;
import unnamed.BaseActivity;
import unnamed.CommentAdapter;
import unnamed.CommentApi;
import unnamed.CommentDialogFragment;
import unnamed.LoginDialog;
import unnamed.EmptyUtils;
import android.support.annotation.NonNull;
import unnamed.BaseVideoPlayer;
import unnamed.RecommendAdapter;
import unnamed.ResultCallback;
import com.umeng.socialize.bean.SHARE_MEDIA;
import unnamed.SocialShareManager;
import unnamed.StringCallback;
import unnamed.UserSession;
import unnamed.AppUtils;
import unnamed.VideoUrlApi;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RecommendAdapter.OnItemClickListener,
        CommentDialogFragment.CommentListener, LoadMoreHeaderListView.LoadMoreListener {
    /**
     * Loading, not-found and error overlays; each load result hides all three and then shows at
     * most one.
     */
    private View loadingView;
    private View notFoundView;
    private View errorView;
    private JCVideoPlayer15w videoPlayer;
    /**
     * Set only when a detail request succeeds with a non-null result; playback, header binding and
     * sharing all read it.
     */
    private VideoDetailBean videoDetail;
    private LoadMoreHeaderListView commentListView;
    private CommentAdapter commentAdapter;
    /**
     * Created once and handed to the adapter, so the code changes this list in place and then
     * calls notifyDataSetChanged rather than replacing it.
     */
    private List<CommentBean.ListBean> comments;
    /**
     * Source value sent with the detail request; reused when the retry button reloads.
     */
    private int fromType;
    /**
     * getStringExtra returns null for a missing extra, so these defaults can be replaced by null
     * in onCreate or onNewIntent.
     */
    private String gameId = "";
    private String videoId = "";
    /**
     * Identifier sent with every detail and comment request; see onCreate for how it is chosen.
     */
    private String userId = "";
    private View headerView;
    private View emptyView;
    /**
     * Holds the last dialog shown, so onCommentReply can dismiss it.
     */
    private CommentDialogFragment commentDialog;

    /**
     * Scroll state saved before sharing and used again in the share callback.
     */
    private int shareScrollPosition;
    private int shareScrollTop;

    public VideoDetailActivity() {
        comments = new ArrayList<>();
    }

    @Override
    protected void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        // The push registration id is stored only when non-empty, so an earlier stored value is
        // kept otherwise.
        String registrationID = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(registrationID)) {
            NhxgApplication.registrationId = registrationID;
        }

        ActivityHelper.init(this);

        ImageView backButton = (ImageView) this.findViewById(R.id.video_detail_back_button);
        backButton.setOnClickListener(this);

        videoPlayer = (JCVideoPlayer15w) findViewById(R.id.video_player);
        // Shows buffering straight away, with the thumbnail from the intent, before any network
        // data arrives.
        videoPlayer.showBufferingUi();

        String thumbnail = this.getIntent().getStringExtra("thumbnail");
        videoPlayer.setThumb(thumbnail);

        loadingView = findViewById(R.id.loading_view);
        notFoundView = findViewById(R.id.not_found_view);

        errorView = findViewById(R.id.error_view);

        TextView retryButton = (TextView) findViewById(R.id.reloading_button);
        retryButton.setOnClickListener(this);

        TextView changeSourceButton = (TextView) findViewById(R.id.right_button);
        changeSourceButton.setOnClickListener(this);

        TextView shareButton = (TextView) findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        // The header is inflated without a parent and added to the list, so it becomes row 0 and
        // the comments start at row 1.
        headerView = LayoutInflater.from(this).inflate(R.layout.video_detail_list_header, null);
        ImageView shareWeixin = (ImageView) headerView.findViewById(R.id.share_weixin);
        ImageView shareCircle = (ImageView) headerView.findViewById(R.id.share_circle);
        ImageView shareQQ = (ImageView) headerView.findViewById(R.id.share_qq);
        ImageView shareQzone = (ImageView) headerView.findViewById(R.id.share_qzone);
        ImageView shareSina = (ImageView) headerView.findViewById(R.id.share_sina);

        // Each share button gets its own listener instance; the listener picks the platform from
        // the clicked view's id.
        shareWeixin.setOnClickListener(new ShareClickListener());
        shareCircle.setOnClickListener(new ShareClickListener());
        shareQQ.setOnClickListener(new ShareClickListener());
        shareQzone.setOnClickListener(new ShareClickListener());
        shareSina.setOnClickListener(new ShareClickListener());

        // The empty-state view sits inside the list header, so it scrolls with the header rather
        // than covering the list.
        emptyView = headerView.findViewById(R.id.empty_view);

        commentListView = (LoadMoreHeaderListView) this.findViewById(R.id.comment_list_view);
        commentListView.setFooterBgColor(R.color.colorBackground);
        commentListView.setLoadMoreListener(this);
        commentListView.setOnItemClickListener(this);
        commentListView.addHeaderView(headerView);

        commentAdapter = new CommentAdapter(this, comments);
        commentListView.setAdapter(commentAdapter);

        fromType = this.getIntent().getIntExtra("from", 0);

        gameId = this.getIntent().getStringExtra("gameId");
        videoId = this.getIntent().getStringExtra("videoId");

        // userId falls back in turn: the logged-in uid, then the device id, then the push
        // registration id. It must be set before loadVideoDetail, which sends it.
        if (UserSession.isLoggedIn(this)) {
            userId = UserSession.getUid(this);
        } else {
            userId = AppUtils.getDeviceId(this);
        }

        if (EmptyUtils.isEmpty(userId)) {
            userId = NhxgApplication.registrationId;
        }

        loadVideoDetail(videoId, fromType);
    }

    /**
     * Requires videoDetail to be set. Nothing is resolved when the record has no video URL.
     */
    private void playVideo() {
        videoPlayer.setThumb(videoDetail.getThumbnail());

        if (EmptyUtils.isNotEmpty(videoDetail.getVideoUrl())) {
            // The URL is resolved through VideoUrlApi using the video type; an empty resolved URL
            // shows the player's error UI instead of playing.
            VideoUrlApi.resolve(videoDetail.getVideoType(), videoDetail.getVideoUrl(), new StringCallback() {
                @Override
                public void onStringResult(String videoUrl) {
                    if (EmptyUtils.isNotEmpty(videoUrl)) {
                        videoPlayer.setUp(videoUrl, 0, videoDetail.getTitle());
                        // Clicking the start button programmatically begins playback as soon as
                        // the source is set.
                        videoPlayer.startButton.performClick();
                    } else {
                        videoPlayer.setErrorUi();
                    }
                }
            });
        }
    }

    /**
     * The from value is sent unchanged: the intent's value on first load, retry and new intent,
     * and 1 when a recommended video is picked.
     */
    private void loadVideoDetail(String videoId, int from) {
        CommentApi.getVideoDetail(videoId, userId, gameId, from).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultCallback<VideoDetailBean>(this) {
            @Override
            public void onSuccess(VideoDetailBean detail) {
                // All three overlays are cleared first, so after one failure a later success
                // leaves no stale error shown.
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                notFoundView.setVisibility(View.GONE);

                if (detail == null) {
                    notFoundView.setVisibility(View.VISIBLE);
                } else {
                    videoDetail = detail;
                    // Playback starts before the header is bound; both read the videoDetail just
                    // stored.
                    playVideo();
                    bindVideoInfo();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int code, String message, Object data) {
                super.onError(code, message, data);

                // Error code 20004 is shown with the not-found view; every other error code shows
                // the generic error view.
                if (code == 20004) {
                    notFoundView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs after each successful detail load, so switching videos rebinds the header with a new
     * recommendation adapter each time.
     */
    private void bindVideoInfo() {
        // Scrolls back to the header row so the newly loaded video's info is visible.
        commentListView.setSelection(0);
        TextView titleView = (TextView) headerView.findViewById(R.id.video_title);
        titleView.setText(videoDetail.getTitle());

        TextView authorView = (TextView) headerView.findViewById(R.id.video_author);
        authorView.setText(videoDetail.getAuthor());

        TextView playCountView = (TextView) headerView.findViewById(R.id.video_play_count);
        playCountView.setText(videoDetail.getPlayCount());

        List<VideoDetailBean.RecomendVideosBean> recommendVideos = videoDetail.getRecomendVideos();
        RecyclerView recomendVideoListView = (RecyclerView) headerView.findViewById(R.id.recommend_video_list_view);
        // A staggered grid with one span in horizontal orientation lays the recommendations out as
        // a single scrolling row.
        recomendVideoListView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

        RecommendAdapter recommendVideoAdapter = new RecommendAdapter(this, recommendVideos);
        recommendVideoAdapter.setOnItemClickListener(this);
        recomendVideoListView.setAdapter(recommendVideoAdapter);

        loadingView.setVisibility(View.GONE);
        // Comment id "0" with from -1 asks for the first page; the old comments stay on screen
        // until this response clears them.
        loadComments("0", -1);
    }

    /**
     * commentId is the paging cursor: "0" for the first page, or the id of the last loaded comment
     * when paging.
     */
    private void loadComments(final String commentId, final int from) {
        CommentApi.getComments(gameId, videoId, userId, commentId, from).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultCallback<CommentBean>(this) {
            @Override
            public void onSuccess(CommentBean result) {
                // The footer is shown again on every success, even if an earlier empty page had
                // cleared its text.
                commentListView.showFooter();

                // A null result or null list leaves the comments and empty view as they were.
                if (result != null && result.getList() != null) {
                    // An empty page clears the footer text; on a load-more call the list itself
                    // stays the same.
                    if (result.getList().size() == 0) {
                        commentListView.setFooterText("");
                    }

                    // -1 means a fresh load that replaces the current list
                    if (from == -1) {
                        comments.clear();
                    }

                    comments.addAll(result.getList());
                    commentAdapter.notifyDataSetChanged();

                    // Example: a fresh load that returns 0 items clears the list, so the size is 0
                    // and the empty view appears; a load-more that returns 0 items after 10
                    // comments leaves 10, so it stays hidden.
                    if (comments.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                commentListView.setFooterText("");
            }
        });
    }

    /**
     * Called when a recommended video is selected. gameId and fromType are kept, and the request
     * is sent with from fixed at 1.
     */
    @Override
    public void onItemClick(String videoId) {
        MobclickAgent.onEvent(this, "detail_video");
        StatService.trackCustomEvent(this, "detail_video");

        this.videoId = videoId;
        // Clearing the player's source and releasing all players stops the current video before
        // the next one loads.
        videoPlayer.setUp("", 0, "");
        BaseVideoPlayer.releaseAllVideos();
        loadingView.setVisibility(View.VISIBLE);
        loadVideoDetail(videoId, 1);
    }

    /**
     * Reloads the screen with the new intent's extras, while the same player and list are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        videoPlayer.setUp("", 0, "");
        BaseVideoPlayer.releaseAllVideos();
        loadingView.setVisibility(View.VISIBLE);
        String thumbnail = intent.getStringExtra("thumbnail");
        videoPlayer.setThumb(thumbnail);

        fromType = intent.getIntExtra("from", 0);

        gameId = intent.getStringExtra("gameId");
        videoId = intent.getStringExtra("videoId");
        loadVideoDetail(videoId, fromType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_detail_back_button:
                // When the main screen has not been launched, it is opened instead of just closing
                // this one; here this screen is not finished.
                if (!NhxgApplication.mainLaunched) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;

            // Writing a comment on the video needs a logged-in user; otherwise the login dialog is
            // shown.
            case R.id.right_button:
                if (!UserSession.isLoggedIn(this)) {
                    LoginDialog loginDialog = new LoginDialog(this);
                    loginDialog.show();
                } else {
                    commentDialog = new CommentDialogFragment(this, videoId, gameId);
                    commentDialog.setListener(this);
                    commentDialog.show(getSupportFragmentManager(), "dialog");
                }

                break;

            case R.id.reloading_button:
                // Retries using the current videoId and fromType, so after a switch to a
                // recommended video it reloads that video.
                loadVideoDetail(videoId, fromType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first; the activity handles it only when the player
        // returns false.
        if (!BaseVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Paired with pauseVideo in onPause, so playback continues when the user comes back to
        // this screen.
        videoPlayer.resumeVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players when the screen is destroyed so playback does not outlive it.
        BaseVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!UserSession.isLoggedIn(this)) {
            LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.show();
        } else if (position > 0 && position <= comments.size()) {
            // the list header takes position 0 and the footer row follows the comments
            CommentBean.ListBean comment = comments.get(position - 1);
            commentDialog = new CommentDialogFragment(this, videoId, comment.getCommentId(),
                    comment.getName(), comment.getGameId());
            commentDialog.setListener(this);
            commentDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onCommentReply(String content) {
        if (commentDialog != null) {
            commentDialog.dismiss();
        }

        // The local entry has no comment id yet; onCommentSuccess fills it in. The time is in
        // seconds since the epoch.
        CommentBean.ListBean comment = new CommentBean.ListBean();
        comment.setContent(content);
        comment.setName(UserSession.getNickname(this));
        comment.setTime(String.valueOf(System.currentTimeMillis() / 1000L));
        comment.setIcon(UserSession.getAvatar(this));
        comments.add(0, comment);

        commentAdapter.notifyDataSetChanged();
        // Row 1 is the first comment row, just below the header, where the new entry now sits.
        commentListView.setSelection(1);

        if (comments.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCommentSuccess(BackCommentBean commentBean) {
        if (comments.size() > 0) {
            CommentBean.ListBean comment = comments.get(0);

            if (EmptyUtils.isEmpty(comment.getCommentId())) {
                comment.setCommentId(commentBean.getCommentId());
                comment.setGameId(commentBean.getGameId());
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (comments.size() > 0) {
            CommentBean.ListBean comment = comments.get(comments.size() - 1);
            loadComments(comment.getCommentId(), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the sharing library so it can finish a share started from
        // this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);

        videoPlayer.pauseVideo();
        // Ends the custom timing event begun in onResume; both calls use the same name, so they
        // pair up.
        StatService.trackCustomEndEvent(this, "trackCustom", "VideoDetailActiivty");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        StatService.trackCustomBeginEvent(this, "trackCustom", "VideoDetailActiivty");
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true when the back key was handled here, so the key is not processed further.
        boolean processed = false;
        // The back key follows the same rule as the back button, but here this
        // screen also closes after opening the main screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!NhxgApplication.mainLaunched) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                this.finish();
                processed = true;
            } else {
                processed = super.onKeyDown(keyCode, event);
            }
        } else {
            processed = super.onKeyDown(keyCode, event);
        }

        return processed;
    }

    /**
     * Shares the loaded video's share info to the platform matching the clicked header button.
     */
    class ShareClickListener implements View.OnClickListener {
        private ShareClickListener() {}

        @Override
        public void onClick(View v) {
            // Does nothing until a detail with share info has loaded.
            if (videoDetail != null && videoDetail.getShare() != null) {
                View firstView = commentListView.getChildAt(0);
                // Saves the list's first visible row and its top offset before sharing so they can
                // be restored afterwards; the offset is 0 when the list has no children.
                shareScrollPosition = commentListView.getFirstVisiblePosition();
                shareScrollTop = firstView != null ? firstView.getTop() : 0;

                VideoDetailBean.ShareBean shareBean = videoDetail.getShare();
                // Starts at 1 and keeps that value if the clicked view's id matches no case.
                int platform = 1;

                switch (v.getId()) {
                    case R.id.share_weixin:
                        platform = SocialShareManager.PLATFORM_WEIXIN;
                        break;
                    case R.id.share_circle:
                        platform = SocialShareManager.PLATFORM_WEIXIN_CIRCLE;
                        break;
                    case R.id.share_qq:
                        platform = SocialShareManager.PLATFORM_QQ;
                        break;
                    case R.id.share_qzone:
                        platform = SocialShareManager.PLATFORM_QZONE;
                        break;
                    case R.id.share_sina:
                        platform = SocialShareManager.PLATFORM_SINA;
                        break;
                }

                SocialShareManager.create(VideoDetailActivity.this).share(platform, shareBean.getTitle(),
                        shareBean.getContent(), shareBean.getUrl(), shareBean.getIcon(),
                        new SocialShareManager.ShareCallback() {
                            @Override
                            public void onShareComplete(SHARE_MEDIA sharePlatform) {
                                // restore the list scroll position saved before sharing
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    commentListView.setSelectionFromTop(shareScrollPosition, shareScrollTop);
                                }

                                // Only the offset is reset; shareScrollPosition keeps its value
                                // until the next share click overwrites it.
                                shareScrollTop = 0;
                            }
                        });
            }
        }
    }
}
