/*
 * Covers the launch path in order. SplashActivity fetches and caches the ad and its cover, counts
 * down, and starts either the game guide or the main screen. GameSelectionGuideActivity stores and
 * reports a game and opens MainActivity. MainActivity's drawer switches content, shows the login
 * state posted on EventBus, and exits on a second back. H5Activity loads its URL. Started
 * activities are read off the application's queue by nextStarted, and countdowns are tested by
 * idling set spans of the main looper. The static NhxgApplication.mainLaunched is reset before
 * each test because back on several screens depends on it.
 */
package com.telvetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telvetia.android.NhxgApplication;
import com.telvetia.android.R;
import com.telvetia.android.backend.AppBackendTest;
import com.telvetia.android.backend.BackendServer;
import com.telvetia.android.bean.LoginResponseBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import unnamed.AppUtils;
import unnamed.CacheUtils;
import unnamed.HomeTabFragment;
import unnamed.LoginDialog;

/** The app's start: splash, game guide, main screen with its drawer, and the H5 page. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppBackendTest {

    /**
     * The application every started activity is recorded on; nextStarted reads its queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetApp() {
        NhxgApplication.mainLaunched = false;
    }

    private static void idle(long millis) {
        // Runs the main looper's tasks that fall due within the span, moving the clock forward by
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void splashRefreshesTheAdAndCountsDownToTheGuideOnAFirstRun() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the ad answer is stored, and its cover is downloaded once
        assertTrue(((String) CacheUtils.get(app, "ad", "")).contains("splash.png"));
        assertFalse(((String) CacheUtils.get(app, "splashID", "")).isEmpty());
        // After 2 s nothing has started; by 3.5 s the countdown has ended and the guide opens,
        // because game_select_guide is not set yet.
        idle(2000);
        assertNull(nextStarted());
        idle(1500);
        assertEquals(GameSelectionGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashDownloadsANewCoverOffTheMainThread() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Runnable> ioTasks = new ArrayList<>();
        // Every io task is collected in ioTasks instead of run, so the test decides when the ad
        // request and the cover download happen.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(ioTasks::add));
        Robolectric.buildActivity(SplashActivity.class).setup();
        ioTasks.remove(0).run(); // the ad request
        idle(0);
        // the answer reached the main thread, which leaves the download to an io thread
        assertEquals("", CacheUtils.get(app, "splashID", ""));
        assertEquals(1, ioTasks.size());
        ioTasks.remove(0).run();
        // The cover's id is stored only once the queued download has run.
        assertFalse(((String) CacheUtils.get(app, "splashID", "")).isEmpty());
    }

    @Test
    public void splashSavesTheCoverOnMountedStorageAndAnnouncesIt() throws Exception {
        // Storage is mounted so the splash writes the cover under StoragePaths.splashDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        File cover = new File(unnamed.StoragePaths.splashDir, "splash.png");
        // The save happens off the test thread, so splashpath is polled every 20 ms, up to 100
        // times, for 2 s in all.
        for (int i = 0; i < 100 && "".equals(CacheUtils.get(app, "splashpath", "")); i++) {
            Thread.sleep(20);
        }
        assertTrue(cover.length() > 0);
        assertEquals(cover.getPath(), CacheUtils.get(app, "splashpath", ""));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + unnamed.StoragePaths.splashDir, scan.getDataString());
    }

    /** In the start command's graphics mode, as a device decodes the cached cover. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void splashShowsTheCachedAdAndSkipOpensMainOnLaterRuns() throws Exception {
        CacheUtils.put(app, "splashpath", cachedSplashImage());
        CacheUtils.put(app, "game_select_guide", true);
        // create only, without start or resume; the image from splashpath must already be shown.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_splash_image)).getDrawable());
        // Skip opens MainActivity directly because game_select_guide is set.
        splash.findViewById(R.id.tv_jump).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        idle(4000);
        assertNull("the count down was cancelled", nextStarted());
    }

    @Test
    public void splashAdTapOpensWhatEachDataTypeNames() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CacheUtils.put(app, "splashpath", cachedSplashImage());
        String base = System.getProperty("media.baseUrl");
        // the server's cover is already downloaded, so the cached image stays
        CacheUtils.put(app, "splashID", AppUtils.md5(base + "/static/splash.png"));
        // Click reports collect on the backend server; counting them first lets the asserts find
        // this test's report at index reports.
        int reports = BackendServer.adReports.size();

        Intent h5 = tapAd("{\"dataType\":5,\"dataUrl\":\"" + base + "/static/page.html\",\"extra\":\"x\"}");
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals(base + "/static/page.html", h5.getStringExtra("url"));
        assertEquals(reports + 1, BackendServer.adReports.size());
        assertEquals("5", BackendServer.adReports.get(reports).get("dataType"));

        Intent subject = tapAd("{\"dataType\":2,\"dataId\":\"s1\",\"subjectName\":\"专题\"}");
        assertEquals(SpecialSubjectActivity.class.getName(), subject.getComponent().getClassName());
        assertEquals("s1", subject.getStringExtra("subjectId"));
        assertEquals("专题", subject.getStringExtra("title"));

        Intent video = tapAd("{\"dataType\":1,\"dataId\":\"v1\",\"gameId\":\"1\"}");
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v1", video.getStringExtra("videoId"));
        // from is 5 for a video opened from the splash ad.
        assertEquals(5, video.getIntExtra("from", 0));

        // an APK ad downloads the file, reports the click (its extra may be missing) and goes on
        String apkUrl = base + "/static/app.apk";
        // The splash still goes on to the guide after an APK ad, since game_select_guide is unset
        // here.
        Intent next = tapAd("{\"dataType\":4,\"dataUrl\":\"" + apkUrl + "\"}");
        assertEquals(GameSelectionGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", BackendServer.adReports.get(BackendServer.adReports.size() - 1).get("dataType"));
        // One second of idling lets the download finish; the file is named by the md5 of its URL
        // plus .apk, and an intent with the APK MIME type is started after it.
        idle(1000);
        assertTrue(new File(unnamed.StoragePaths.downloadDir, AppUtils.md5(apkUrl) + ".apk").exists());
        assertEquals("application/vnd.android.package-archive", nextStarted().getType());

        // an ad without the field its type needs does nothing
        assertNull(tapAd("{\"dataType\":1,\"dataId\":\"v1\"}"));
        assertNull(tapAd("{\"dataType\":5}"));
        // Type 3 opens nothing even with a dataId.
        assertNull(tapAd("{\"dataType\":3,\"dataId\":\"v1\"}"));
    }

    private Intent tapAd(String adJson) {
        // A new splash for each ad; the ad JSON is written after setup so the tap reads it rather
        // than the server's stored answer.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        CacheUtils.put(app, "ad", adJson);
        controller.get().findViewById(R.id.iv_splash_image).performClick();
        Intent started = nextStarted();
        // Destroying the splash ends it before the next ad; the loop then drains any activity it
        // started in the meantime.
        controller.pause().stop().destroy();
        while (nextStarted() != null) {
            // the count down of a splash that stayed open
        }
        return started;
    }

    /**
     * Writes a 4x4 PNG into the cache dir and returns its path for splashpath.
     */
    private String cachedSplashImage() throws Exception {
        File file = new File(app.getCacheDir(), "splash.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void guideStoresAndReportsTheChosenGameThenOpensMain() {
        // Read first so the server's record of game choices can be looked up by this device.
        String device = AppUtils.getDeviceUniqueId();
        GameSelectionGuideActivity guide = Robolectric.buildActivity(GameSelectionGuideActivity.class).setup().get();
        guide.findViewById(R.id.option2).performClick();
        // option2 stores game 2, sets the guide flag, toasts 王者荣耀 and reports 2 for this device.
        assertEquals(2, CacheUtils.get(app, "game", 0));
        assertEquals(true, CacheUtils.get(app, "game_select_guide", false));
        assertEquals("已成功选择王者荣耀", ShadowToast.getTextOfLatestToast());
        assertEquals("2", BackendServer.gameChoices.get(device));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A second guide answered with option1 overwrites both the stored game and the server's
        // record.
        guide = Robolectric.buildActivity(GameSelectionGuideActivity.class).setup().get();
        guide.findViewById(R.id.option1).performClick();
        assertEquals(1, CacheUtils.get(app, "game", 0));
        assertEquals("1", BackendServer.gameChoices.get(device));
    }

    @Test
    public void guideLaterOnlySetsTheFlag() {
        GameSelectionGuideActivity guide = Robolectric.buildActivity(GameSelectionGuideActivity.class).setup().get();
        guide.findViewById(R.id.later_view).performClick();
        assertEquals(true, CacheUtils.get(app, "game_select_guide", false));
        // Later leaves game at its default 0.
        assertEquals(0, CacheUtils.get(app, "game", 0));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    private Fragment content(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.content_container);
    }

    @Test
    public void drawerTabsSwitchTheHomeContentAndAreRemembered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Half a second lets posted work settle before the flag and content are read.
        idle(500);
        assertTrue(NhxgApplication.mainLaunched);
        assertEquals("内涵峡谷v1.0.5", ((TextView) main.findViewById(R.id.left_version)).getText().toString());
        assertTrue(content(main) instanceof HomeTabFragment);
        main.openDrawer();
        assertTrue(main.isDrawerOpen());

        // The app-list tab closes the drawer; 400 ms later the content is a fragment with gameId
        // 2, stored locally and reported to the server.
        main.findViewById(R.id.left_navi_app_list).performClick();
        assertFalse(main.isDrawerOpen());
        idle(400);
        assertEquals(2, content(main).getArguments().getInt("gameId"));
        assertEquals(2, CacheUtils.get(app, "game", 0));
        assertEquals("2", BackendServer.gameChoices.get(AppUtils.getDeviceUniqueId()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_game_apps).getVisibility());

        // the next start restores the app tab
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The restored tab hides the games list and colours the app tab's text as selected.
        assertEquals(View.GONE, again.findViewById(R.id.list_game_games).getVisibility());
        assertEquals(again.getResources().getColor(R.color.color_tab_selected),
                ((TextView) again.findViewById(R.id.left_navi_app_text)).getCurrentTextColor());

        again.findViewById(R.id.left_navi_game_list).performClick();
        idle(400);
        // Switching back to the game tab gives gameId 1 and stores it.
        assertEquals(1, content(again).getArguments().getInt("gameId"));
        assertEquals(1, CacheUtils.get(app, "game", 0));
    }

    @Test
    public void loginButtonOpensTheDialogAndBusResultsUpdateTheHeader() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View login = main.findViewById(R.id.left_login_btn);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The drawer header takes LoginResponseBean from EventBus: a successful one fills the
        // nickname, shows the signed layout and makes the login button INVISIBLE.
        LoginResponseBean result = new LoginResponseBean();
        result.setNickname("峡谷玩家");
        result.setAvatar(base + "/static/avatar.png");
        result.setSucessLogin(true);
        EventBus.getDefault().post(result);
        assertEquals("峡谷玩家", ((TextView) main.findViewById(R.id.left_user_nickname)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.left_user_signed_layout).getVisibility());
        assertEquals(View.INVISIBLE, login.getVisibility());

        // The same bean posted with sucessLogin false brings the login button back.
        result.setSucessLogin(false);
        EventBus.getDefault().post(result);
        assertEquals(View.VISIBLE, login.getVisibility());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back is consumed, toasts, and leaves the screen open.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager old = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test JVM keeps running, and allows
        // every other permission check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(old);
        }
        // The screen is finishing although exit threw, so finish was called before exit.
        assertTrue(main.isFinishing());
    }

    @Test
    public void h5PageLoadsItsUrlAndBackOpensMainWhenMainNeverRan() {
        Intent intent = new Intent(app, H5Activity.class).putExtra("url", "http://127.0.0.1/page.html");
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        WebView web = h5.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
        // The page's WebView never allows mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        h5.findViewById(R.id.back_btn).performClick();
        // Back opens MainActivity because mainLaunched is false.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        NhxgApplication.mainLaunched = true;
        h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        h5.findViewById(R.id.back_btn).performClick();
        // With mainLaunched true, back only finishes the page.
        assertTrue(h5.isFinishing());
    }
}
