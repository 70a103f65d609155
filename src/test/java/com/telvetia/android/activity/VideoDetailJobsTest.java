/*
 * Drives the video detail activity under Robolectric. Each test opens it through open() with the
 * search-list extras, lets the main looper run with idle(), then reads views, the player's fields
 * and the shared BaseVideoPlayer media manager. setUp resets the player's static state and
 * registers the sample video with the shadow media player so playback can prepare. useWifi and
 * logIn set the network and the stored account before a screen is opened, because the screen reads
 * them while it loads. Comments are read from the list adapter, where position 0 is the header row
 * and the last position is the footer row.
 */
package com.telvetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvetia.android.R;
import com.telvetia.android.backend.AppBackendTest;
import com.telvetia.android.bean.CommentBean;
import com.telvetia.android.bean.LoginRequestBean;
import com.telvetia.android.bean.LoginResponseBean;
import com.telvetia.android.widget.JCVideoPlayer15w;
import com.telvetia.android.widget.LoadMoreHeaderListView;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import unnamed.BaseVideoPlayer;
import unnamed.CommentApi;
import unnamed.CommentDialogFragment;
import unnamed.LoginApi;
import unnamed.LoginDialog;
import unnamed.UserSession;

/** The video detail screen's jobs, started with the extras its callers pass, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailJobsTest extends AppBackendTest {
    /**
     * Set in setUp from Robolectric's application; the network shadow, the session store and the
     * new intents all use it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // BaseVideoPlayer keeps its current player, media manager and mobile-data flag in static
        // fields, so they are reset here; otherwise a player left running or the flag set in
        // mobileDataShowsWifiTipAndContinueStarts would carry into the next test.
        BaseVideoPlayer.releaseAllVideos();
        BaseVideoPlayer.mobileNetworkAllowed = false;
        // Robolectric's shadow player needs each data source registered before it is set; this
        // entry gives the sample video a 60000 ms duration and a zero preparation delay, so
        // preparing finishes on the next looper run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static String videoUrl() {
        // base is the address the backend started on in the base class's @BeforeClass, so this URL
        // is a path on that backend.
        return base + "/static/sample.mp4";
    }

    private void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the shadow's active network with a connected Wi-Fi one; tests that skip this
        // keep Robolectric's default network, which in mobileDataShowsWifiTipAndContinueStarts
        // leaves the player waiting behind the confirm view.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        // Advances the main looper by 50 ms and runs the tasks due in that time, such as request
        // results posted back and the shadow player's prepared callback; io work already runs in
        // place, so this is what lets the main-thread follow-up happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Opens the screen as the search result list does (from = 4). */
    private VideoDetailActivity open(String videoId, String gameId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("gameId", gameId);
        intent.putExtra("from", 4);
        intent.putExtra("thumbnail", base + "/static/thumb.png");
        // setup() takes the activity through create, start, resume and visible, so the screen
        // starts its loads here; the idle after it lets their results bind before the caller reads
        // any view.
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static JCVideoPlayer15w player(Activity a) {
        return (JCVideoPlayer15w) a.findViewById(R.id.video_player);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static LoadMoreHeaderListView list(Activity a) {
        return (LoadMoreHeaderListView) a.findViewById(R.id.comment_list_view);
    }

    private static CommentBean.ListBean comment(Activity a, int index) {
        // Adds one to skip the header row at adapter position 0, so index 0 is the top comment;
        // for example comment(a, 4) reads adapter item 5.
        return (CommentBean.ListBean) list(a).getAdapter().getItem(index + 1);
    }

    private static LoginResponseBean logIn(Context context, String thirdUid, String nickname) {
        LoginRequestBean request = new LoginRequestBean();
        request.setThirdUid(thirdUid);
        request.setType(1);
        request.setAvatar("");
        request.setNickname(nickname);
        request.setSex("1");
        // blockingFirst waits for the login response on this thread; the account is then stored in
        // UserSession so a screen opened afterwards treats the user as logged in.
        LoginResponseBean user = LoginApi.login(request).blockingFirst();
        UserSession.saveToken(context, user.getToken());
        UserSession.saveUid(context, user.getUid());
        UserSession.saveNickname(context, user.getNickname());
        UserSession.saveAvatar(context, user.getAvatar());
        return user;
    }

    private static void sendFromDialog(Activity a, String content) {
        // Finds the comment dialog shown under the tag "dialog"; callers must first open it with
        // the comment button or by tapping a comment row.
        DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        ((EditText) dialog.getDialog().findViewById(R.id.edit_comment_dialog)).setText(content);
        dialog.getDialog().findViewById(R.id.tv_comment_dialog).performClick();
    }

    @Test
    public void detailShowsInfoAndRecommendationsAndPlaysOnWifi() {
        useWifi();
        VideoDetailActivity a = open("v1", "1");
        View header = list(a).getChildAt(0);
        assertEquals("五杀集锦第一期", text(header, R.id.video_title));
        assertEquals("峡谷小明", text(header, R.id.video_author));
        assertEquals("1234", text(header, R.id.video_play_count));
        assertEquals(4, ((RecyclerView) header.findViewById(R.id.recommend_video_list_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
        JCVideoPlayer15w player = player(a);
        assertEquals(videoUrl(), player.url);
        assertEquals(2, player.currentState);
        assertTrue(BaseVideoPlayer.MediaManager.instance().mediaPlayer.isPlaying());
        // The adapter count includes the header and footer rows, so subtracting 2 leaves the
        // number of comments, here 2 for v1.
        assertEquals(2, list(a).getAdapter().getCount() - 2);
    }

    @Test
    public void mobileDataShowsWifiTipAndContinueStarts() {
        // No useWifi here, so the player stays at state 0 with the confirm view shown.
        VideoDetailActivity a = open("v2", "1");
        JCVideoPlayer15w player = player(a);
        assertEquals(0, player.currentState);
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_confirm).getVisibility());
        // Tapping this button hides the confirm view, sets the static mobileNetworkAllowed flag
        // and starts playback; setUp clears the flag again for later tests.
        a.findViewById(R.id.pause_btn).performClick();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.video_confirm).getVisibility());
        assertTrue(BaseVideoPlayer.mobileNetworkAllowed);
        assertEquals(2, player.currentState);
    }

    @Test
    public void playPauseRetryAndFullScreen() {
        useWifi();
        VideoDetailActivity a = open("v3", "1");
        JCVideoPlayer15w player = player(a);
        assertEquals(2, player.currentState);
        // One start click moves state 2 to 5 and stops the media player; a second click returns it
        // to 2.
        player.startButton.performClick();
        assertEquals(5, player.currentState);
        assertFalse(BaseVideoPlayer.MediaManager.instance().mediaPlayer.isPlaying());
        player.startButton.performClick();
        assertEquals(2, player.currentState);

        // An error with what = 1 (MEDIA_ERROR_UNKNOWN) moves the player to state 7 and releases
        // the shared media player, so the next start click must prepare a new one, which is why an
        // idle comes before state 2 is checked.
        shadowOf(BaseVideoPlayer.MediaManager.instance().mediaPlayer).invokeErrorListener(1, 0);
        assertEquals(7, player.currentState);
        assertNull(BaseVideoPlayer.MediaManager.instance().mediaPlayer);
        player.startButton.performClick();
        idle();
        assertEquals(2, player.currentState);

        ViewGroup normalParent = (ViewGroup) player.getParent();
        // Full screen moves the player under the window's content view as screen 1; a back press
        // in that mode puts it back in its old parent as screen 0 instead of finishing the
        // activity, and playback stays at state 2.
        a.findViewById(R.id.fullscreen).performClick();
        assertEquals(1, player.currentScreen);
        assertSame(a.findViewById(android.R.id.content), player.getParent());
        assertEquals(View.VISIBLE, player.topContainer.getVisibility());
        a.onBackPressed();
        assertEquals(0, player.currentScreen);
        assertSame(normalParent, player.getParent());
        assertFalse(a.isFinishing());
        assertEquals(2, player.currentState);
    }

    @Test
    public void playerStateRules() {
        // A bare Activity hosts two players built directly, so BaseVideoPlayer's rules are checked
        // without the detail screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JCVideoPlayer15w first = new JCVideoPlayer15w(host);
        JCVideoPlayer15w second = new JCVideoPlayer15w(host);
        assertTrue(first.setUp(videoUrl(), 0, "a"));
        // A second setUp with the same URL and arguments returns false, and the player stays at
        // state 0 either way.
        assertFalse(first.setUp(videoUrl(), 0, "a"));
        assertEquals(0, first.currentState);

        // prepareVideo sets state 1 at once; the zero preparation delay lets the prepared callback
        // run on the next idle, which gives state 2.
        first.prepareVideo();
        assertEquals(1, first.currentState);
        idle();
        assertEquals(2, first.currentState);
        MediaPlayer mp = BaseVideoPlayer.MediaManager.instance().mediaPlayer;
        // Info callbacks called directly on the media manager switch the current player between 3
        // and 2; completion then gives 6 and fills the bottom progress to 100.
        BaseVideoPlayer.MediaManager.instance().onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(3, first.currentState);
        BaseVideoPlayer.MediaManager.instance().onInfo(mp, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(2, first.currentState);
        BaseVideoPlayer.MediaManager.instance().onCompletion(mp);
        assertEquals(6, first.currentState);
        assertEquals(100, first.bottomProgress.getProgress());

        // The second URL differs only by its query, so it needs its own shadow entry, registered
        // before prepareVideo sets the data source.
        second.setUp(videoUrl() + "?2", 0, "b");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl() + "?2"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        second.prepareVideo();
        // Preparing the second player resets the first to state 0 and makes the second the current
        // player.
        assertEquals(0, first.currentState);
        assertSame(second, BaseVideoPlayer.getCurrentPlayer());
        // The error reaches the current player, which goes to 7 while the media player is
        // released; releaseAllVideos then resets it to 0 and clears the current player.
        BaseVideoPlayer.MediaManager.instance().onError(BaseVideoPlayer.MediaManager.instance().mediaPlayer, 1, 0);
        assertEquals(7, second.currentState);
        assertNull(BaseVideoPlayer.MediaManager.instance().mediaPlayer);
        BaseVideoPlayer.releaseAllVideos();
        assertEquals(0, second.currentState);
        assertNull(BaseVideoPlayer.getCurrentPlayer());
    }

    @Test
    public void recommendationReloadsTheScreen() {
        useWifi();
        VideoDetailActivity a = open("v1", "1");
        View header = list(a).getChildAt(0);
        RecyclerView recommendations = (RecyclerView) header.findViewById(R.id.recommend_video_list_view);
        // After clicking the first recommendation, the same header shows the other video's title,
        // the new video plays, and an analytics event appears in ShadowLog under the MobclickAgent
        // tag.
        recommendations.getChildAt(0).findViewById(R.id.recommend_container).performClick();
        idle();
        assertEquals("打野入门：开局路线", text(header, R.id.video_title));
        assertEquals(2, player(a).currentState);
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event detail_video")));
    }

    @Test
    public void commentsLoadAndPage() {
        // The five comments are posted through the API by a separate account, then the session is
        // cleared, so the screen opens as a guest with the comments already stored.
        LoginResponseBean user = logIn(app, "qq-pager", "翻页");
        for (int i = 1; i <= 5; i++) {
            CommentApi.postComment("v5", user.getUid(), user.getToken(), "第" + i + "条", "", "1").blockingFirst();
        }
        UserSession.clear(app);
        VideoDetailActivity a = open("v5", "1");
        LoadMoreHeaderListView listView = list(a);
        // Selecting the last row twice, with an idle after each, gives any load-more that starts
        // at the end of the list time to run before the counts are checked.
        listView.setSelection(listView.getCount() - 1);
        idle();
        listView.setSelection(listView.getCount() - 1);
        idle();
        // All five are listed newest first: the last one posted is at index 0 and the first at
        // index 4, and the footer text is empty.
        assertEquals(5, listView.getAdapter().getCount() - 2);
        assertEquals("第5条", comment(a, 0).getContent());
        assertEquals("第1条", comment(a, 4).getContent());
        assertEquals("", text(listView, R.id.footer_getmore_txt));
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void loggedInUserWritesACommentAndAReply() {
        logIn(app, "qq-writer", "写手");
        VideoDetailActivity a = open("v4", "1");
        // v4 has no comments yet, so the empty view shows until the first one is added.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_view).getVisibility());
        a.findViewById(R.id.right_button).performClick();
        idle();
        sendFromDialog(a, "第一条评论");
        // The new row is checked before any idle, with the user's nickname, and its comment id
        // only after the idle lets the post's result arrive.
        assertEquals("第一条评论", comment(a, 0).getContent());
        assertEquals("写手", comment(a, 0).getName());
        idle();
        assertNotNull(comment(a, 0).getCommentId());
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());

        // Position 1 is the first comment, since 0 is the header; tapping it opens the reply
        // dialog whose hint names that comment's author.
        list(a).performItemClick(null, 1, 0);
        idle();
        DialogFragment reply = (DialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
        assertEquals("回复：@写手", ((EditText) reply.getDialog().findViewById(R.id.edit_comment_dialog)).getHint().toString());
        sendFromDialog(a, "同意");
        idle();
        // The reply is added at the top as a new comment whose content is "@ ", the author's name,
        // a colon and the reply text.
        assertEquals("@ 写手:同意", comment(a, 0).getContent());
        // a tap on the header or the footer row is no reply
        list(a).performItemClick(null, 0, 0);
        list(a).performItemClick(null, list(a).getCount() - 1, 0);
        idle();
        assertNull(a.getFragmentManager().findFragmentByTag("dialog"));
        // reloaded, the reply still reads as one
        VideoDetailActivity again = open("v4", "1");
        // A fresh screen for v4 loads two comments, and its top row has the same id and text as
        // the reply on the first screen.
        assertEquals(2, list(again).getAdapter().getCount() - 2);
        assertEquals(comment(a, 0).getCommentId(), comment(again, 0).getCommentId());
        assertEquals("@ 写手:同意", comment(again, 0).getContent());
    }

    @Test
    public void emptyOrScriptCommentIsNotSent() {
        logIn(app, "qq-checker", "检查");
        VideoDetailActivity a = open("v6", "1");
        // The count includes header and footer; neither rejected text may change it.
        int before = list(a).getAdapter().getCount();
        a.findViewById(R.id.right_button).performClick();
        idle();
        // Whitespace alone brings the enter-content toast; script-like text is not added and the
        // dialog's field is emptied.
        sendFromDialog(a, "   ");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        sendFromDialog(a, "<SCRIPT>alert(1)");
        CommentDialogFragment dialog = (CommentDialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
        assertEquals("", ((EditText) dialog.getDialog().findViewById(R.id.edit_comment_dialog)).getText().toString());
        assertEquals(before, list(a).getAdapter().getCount());
    }

    @Test
    public void guestIsAskedToLogIn() {
        UserSession.clear(app);
        VideoDetailActivity a = open("v1", "1");
        a.findViewById(R.id.right_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A guest's comment click shows a LoginDialog instead, so no comment dialog is found under
        // "dialog".
        assertNull(a.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void unknownVideoShowsTheServersErrorUntilANewIntentLoadsOne() {
        VideoDetailActivity a = open("no-such-video", "1");
        // The server's error message for an unknown id is shown as a toast, and the not-found view
        // appears rather than the error view.
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.not_found_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.error_view).getVisibility());
        // onNewIntent is called directly on the same activity with v1's extras; after the idle the
        // header shows v1 and the not-found view is hidden again.
        a.onNewIntent(new Intent(app, VideoDetailActivity.class).putExtra("videoId", "v1").putExtra("gameId", "1").putExtra("from", 4));
        idle();
        assertEquals("五杀集锦第一期", text(list(a).getChildAt(0), R.id.video_title));
        assertEquals(View.GONE, a.findViewById(R.id.not_found_view).getVisibility());
    }

    @Test
    public void shareButtonHandsTheVideoToTheShareStandIn() {
        VideoDetailActivity a = open("v1", "1");
        // Clearing the log keeps entries written while the screen opened out of the share checks.
        ShadowLog.clear();
        // The share outcome is set to success before the clicks; the WeChat click then logs a
        // platform event and a share_wechat event, and the Sina click logs a platform event.
        ShareAction.setTestSucceeds(true);
        list(a).getChildAt(0).findViewById(R.id.share_weixin).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event WEIXIN")));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event share_wechat")));
        list(a).getChildAt(0).findViewById(R.id.share_sina).performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event SINA")));
    }
}
