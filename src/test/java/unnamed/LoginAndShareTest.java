/*
 * Drives the login dialog and the share helper end to end on Robolectric against the backend of
 * AppBackendTest. Each login test first hands UMShareAPI a test profile, clicks one of the
 * dialog's three options, then idles the main looper so results can arrive. It then checks the
 * request read back by reflection, UserSession, the LoginResponseBean posted on the default
 * EventBus and the dialog's listener. Share tests read the last ShareAction to see which platform
 * and media were handed over, and check when the completion callback runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.android.R;
import com.telvetia.android.activity.MainActivity;
import com.telvetia.android.activity.VideoDetailActivity;
import com.telvetia.android.backend.AppBackendTest;
import com.telvetia.android.bean.LoginRequestBean;
import com.telvetia.android.bean.LoginResponseBean;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Login dialog through the sign-in stand-in and LoginApi; sharing through the share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndShareTest extends AppBackendTest {

    /**
     * Plain activity that hosts the dialogs and gives UserSession its context.
     */
    private Activity host;
    /**
     * Every LoginResponseBean that reaches onLogin through the default EventBus, in order of
     * arrival.
     */
    private final List<LoginResponseBean> posted = new ArrayList<>();
    /**
     * Records listener callbacks as "success <nickname>" or "failed", so a test can compare them
     * all as one string.
     */
    private final List<String> listener = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared by all tests, so without this an earlier test instance would
        // stay subscribed and keep collecting events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLogin(LoginResponseBean bean) {
        posted.add(bean);
    }

    private static void idle() {
        // Callbacks posted to the main looper run only when it is idled, so every assertion about
        // a login result must come after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not inherited.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private LoginDialog dialog() {
        // Only success and failure are recorded; the other four callbacks are left empty because
        // no test checks them.
        LoginDialog dialog = new LoginDialog(host, new LoginDialog.LoginListener() {
            public void onLoginSuccess(LoginResponseBean bean) { listener.add("success " + bean.getNickname()); }
            public void onLoginFailed() { listener.add("failed"); }
            public void onDismiss() { }
            public void onCancel() { }
            public void onLoginStart() { }
            public void onFinish() { }
        });
        dialog.show();
        return dialog;
    }

    /**
     * A null uid leaves the "uid" key out entirely, which is how the refusal test builds a profile
     * the backend rejects.
     */
    private static Map<String, String> profile(String uid) {
        Map<String, String> p = new HashMap<>();
        p.put("name", "小明");
        if (uid != null) {
            p.put("uid", uid);
        }
        p.put("openid", "wx-open");
        p.put("iconurl", "http://127.0.0.1/a.png");
        // This gender value is the one the first login test expects to arrive in the request as
        // sex "2".
        p.put("gender", "女");
        return p;
    }

    @Test
    public void handedWechatProfileLogsInStoresSessionAndPostsResult() throws Exception {
        // nanoTime gives each run a different uid, so the backend sees a third-party id it has not
        // met before.
        UMShareAPI.setTestProfile(profile("wx-union-" + System.nanoTime()));
        LoginDialog dialog = dialog();
        dialog.findViewById(R.id.tv_dialog_option1).performClick();
        // The dialog must already be closed on the click itself, before any looper work runs.
        assertFalse(dialog.isShowing());
        idle();
        LoginRequestBean sent = (LoginRequestBean) field(dialog, "loginRequest");
        // Option 1 sends type 0; the QQ and Weibo test checks that options 2 and 3 send 1 and 2.
        assertEquals(0, field(sent, "type"));
        assertEquals("2", field(sent, "sex"));
        assertTrue(UserSession.isLoggedIn(host));
        assertEquals("小明", UserSession.getNickname(host));
        assertTrue(UserSession.getUid(host).startsWith("u"));
        assertEquals(1, posted.size());
        assertTrue(posted.get(0).isSucessLogin());
        // The token in the posted event must match the one UserSession stored, which ties the
        // event to the saved session.
        assertEquals(UserSession.getToken(host), posted.get(0).getToken());
        assertEquals("[success 小明]", listener.toString());
    }

    @Test
    public void mainDrawerLoginShowsTheSignedInUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.left_login_btn).performClick();
        // The profile is set after the drawer button opens the dialog, since it is only read when
        // an option is clicked.
        UMShareAPI.setTestProfile(profile("wx-main-" + System.nanoTime()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_option1).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_user_signed_layout).getVisibility());
        assertEquals("小明", ((TextView) main.findViewById(R.id.left_user_nickname)).getText().toString());
        // The login button is hidden as INVISIBLE, not GONE, after a sign-in.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.left_login_btn).getVisibility());
    }

    @Test
    public void qqAndWeiboOptionsSendTheirOwnTypeAndOpenId() throws Exception {
        UMShareAPI.setTestProfile(profile("qq-open"));
        // A new dialog is built for each option because the request is read back from the dialog
        // that sent it.
        LoginDialog dialog = dialog();
        dialog.findViewById(R.id.tv_dialog_option2).performClick();
        idle();
        LoginRequestBean sent = (LoginRequestBean) field(dialog, "loginRequest");
        assertEquals(1, field(sent, "type"));
        assertEquals("qq-open", field(sent, "thirdUid"));

        UMShareAPI.setTestProfile(profile("wb-open"));
        dialog = dialog();
        dialog.findViewById(R.id.tv_dialog_option3).performClick();
        idle();
        sent = (LoginRequestBean) field(dialog, "loginRequest");
        assertEquals(2, field(sent, "type"));
        assertEquals("wb-open", field(sent, "thirdUid"));
    }

    @Test
    public void withoutAProfileSignInIsCancelledAndNobodyLogsIn() {
        // No profile is set in this test, so the option click leads to a cancelled sign-in.
        LoginDialog dialog = dialog();
        dialog.findViewById(R.id.tv_dialog_option1).performClick();
        idle();
        assertFalse(UserSession.isLoggedIn(host));
        assertTrue(posted.isEmpty());
        assertTrue(listener.isEmpty());
        boolean cancelLogged = false;
        // Every log entry under tag "wl" is scanned, because the cancel message may appear
        // anywhere among them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wl")) {
            cancelLogged |= item.msg.equals("cancle");
        }
        assertTrue(cancelLogged);
    }

    @Test
    public void serverRefusalIsShownAndNobodyLogsIn() {
        UMShareAPI.setTestProfile(profile(null));
        // Without a uid the server refuses the login, and the only visible sign is a toast.
        dialog().findViewById(R.id.tv_dialog_option1).performClick();
        idle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn(host));
        assertTrue(posted.isEmpty());
    }

    @Test
    public void shareHandsTitleTextImageAndLinkAndReportsOnlyASuccess() {
        final List<Object> done = new ArrayList<>();
        SocialShareManager.create(host).share(SocialShareManager.PLATFORM_QQ, "标题", "描述",
                "http://127.0.0.1/p.html", "http://127.0.0.1/i.png", p -> done.add(p));
        ShareAction action = ShareAction.lastShare();
        assertEquals(SHARE_MEDIA.QQ, action.getPlatform());
        assertEquals("http://127.0.0.1/p.html", action.getMedia().getUrl());
        assertEquals("标题", action.getMedia().getTitle());
        assertEquals("描述", action.getMedia().getDescription());
        assertEquals("http://127.0.0.1/i.png", action.getMedia().getThumb().url);
        idle();
        // Success has not been switched on for the share at this point, so the callback must stay
        // unused even after the looper runs.
        assertTrue(done.isEmpty());

        ShareAction.setTestSucceeds(true);
        // Passing an empty image URL should still produce a thumbnail, but from a bitmap instead
        // of a URL, as the next line checks.
        SocialShareManager.create(host).share(SocialShareManager.PLATFORM_SINA, "t", "d", "http://127.0.0.1/p", "",
                p -> done.add(p));
        assertNotNull(ShareAction.lastShare().getMedia().getThumb().bitmap);
        idle();
        assertEquals(1, done.size());
        // The callback receives the SHARE_MEDIA value of the platform that was shared to.
        assertEquals(SHARE_MEDIA.SINA, done.get(0));
    }

    @Test
    public void shareFromVideoDetailHandsTheVideosShareData() {
        // Extras name video v1, game 1 and source 4; the thumbnail points at the base address
        // inherited from AppBackendTest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("videoId", "v1").putExtra("gameId", "1").putExtra("from", 4)
                .putExtra("thumbnail", base + "/static/thumb.png");
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        idle();
        ListView comments = detail.findViewById(R.id.comment_list_view);
        // Row 0 of the comment list carries the share buttons, so a click there goes through the
        // same sharing path.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.share_weixin).performClick();
        ShareAction action = ShareAction.lastShare();
        assertNotNull(action);
        assertEquals(SHARE_MEDIA.WEIXIN, action.getPlatform());
        // Title, description and page URL come from the backend's data for video v1, not from the
        // intent.
        assertEquals("五杀集锦第一期", action.getMedia().getTitle());
        assertEquals("峡谷小明", action.getMedia().getDescription());
        assertEquals(base + "/static/page.html", action.getMedia().getUrl());
        assertEquals(base + "/static/thumb.png", action.getMedia().getThumb().url);
        detail.finish();
    }
}
