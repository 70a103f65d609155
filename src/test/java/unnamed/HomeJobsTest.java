/*
 * Robolectric tests of the home screen against the backend that AppBackendTest provides; the tests
 * use its offline and base fields. showHome stores the chosen game, starts MainActivity and drains
 * the activity starts made during start-up, so later getNextStartedActivity calls see only what a
 * test triggers. The helpers then reach the HomeTabFragment, its ViewPager of VideoListFragments
 * and each page's adapter. Tests cover tab titles and their cache, list loading, paging, refresh
 * and retry, and the intents that rows start. They also cover the title bar and drawer, plus two
 * fragments that showInstead swaps into the content container.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.android.activity.H5Activity;
import com.telvetia.android.activity.HistoryActivity;
import com.telvetia.android.activity.MainActivity;
import com.telvetia.android.activity.SearchActivity;
import com.telvetia.android.activity.SpecialSubjectActivity;
import com.telvetia.android.activity.VideoDetailActivity;
import com.telvetia.android.backend.AppBackendTest;
import com.telvetia.android.bean.CategoryBean;
import com.telvetia.android.bean.VideoListBean;
import com.telvetia.android.fragment.HomePageFragment;
import com.telvetia.android.fragment.TabMyFragment;
import com.telvetia.android.widget.MySimplePagerTitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** The home screen's jobs: category tabs, the lists under them and where their rows lead. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppBackendTest {

    private Application app;
    private MainActivity host;



    @Before
    public void setUp() {
        // CacheUtils and UserSession keep their data through this application, and tapRow reads
        // row starts from its shadow.
        app = RuntimeEnvironment.getApplication();
    }

    // ---- helpers ----

    private void idle() {
        // Runs main-looper tasks due within 200 ms of simulated time; the helpers call it after
        // each action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Starts the main screen as the splash does, with the game chosen earlier (null: none yet). */
    private HomeTabFragment showHome(Integer game) {
        // Stored before the activity starts so the home reads it during setup. With null nothing
        // is written, so a value put earlier in the same test still applies.
        if (game != null) CacheUtils.put(app, "game", game);
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Each call pops one recorded start, and the empty loop discards them all.
        while (shadowOf(host).getNextStartedActivity() != null) {
            // the start's own permission request
        }
        return home();
    }

    private HomeTabFragment home() {
        // The tab fragment sits in the activity's content_container under the framework
        // FragmentManager.
        return (HomeTabFragment) host.getFragmentManager().findFragmentById(com.telvetia.android.R.id.content_container);
    }

    private ViewPager pager(HomeTabFragment home) {
        return (ViewPager) home.getView().findViewById(R.id.vp_tabs);
    }

    private List<String> titles(HomeTabFragment home) {
        List<String> out = new ArrayList<>();
        collectTitles(home.getView().findViewById(R.id.indicator_tabs), out, null);
        return out;
    }

    /**
     * Walks the view tree depth-first in child order; either list may be null to skip collecting
     * it.
     */
    private void collectTitles(View v, List<String> texts, List<View> views) {
        if (v instanceof MySimplePagerTitleView) {
            if (texts != null) texts.add(((TextView) v).getText().toString());
            if (views != null) views.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTitles(((ViewGroup) v).getChildAt(i), texts, views);
        }
    }

    private VideoListFragment page(HomeTabFragment home, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so a page is found only after the pager has created it.
        return (VideoListFragment) home.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_tabs + ":" + position);
    }

    private ListView list(VideoListFragment page) {
        return (ListView) page.getView().findViewById(R.id.lm_listview);
    }

    private VideoListAdapter rows(VideoListFragment page) {
        // Reads the fragment's private adapter field by name; renaming that field breaks every
        // helper built on this one.
        return (VideoListAdapter) ReflectionHelpers.getField(page, "adapter");
    }

    /**
     * Returns the first row with the given dataType and a styleType of 1. The tests use 1 for
     * video rows, 4 for apk rows and 5 for H5 rows.
     */
    private int rowOf(VideoListAdapter adapter, int dataType) {
        for (int i = 0; i < adapter.getCount(); i++) {
            VideoListBean.ListBean item = (VideoListBean.ListBean) adapter.getItem(i);
            if (item.getDataType() == dataType && item.getStyleType() == 1) return i;
        }
        throw new AssertionError("no row of dataType " + dataType);
    }

    private Intent tapRow(VideoListFragment page, int position) {
        VideoListAdapter adapter = rows(page);
        // Builds a fresh row view from the adapter instead of using an on-screen child, so the row
        // need not be laid out.
        adapter.getView(position, null, list(page)).performClick();
        idle();
        // Returns null when the tap started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private void drag(View v, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten MOVEs 20 ms apart at evenly spaced float positions, then an UP at 400 ms and an
            // idle.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    // ---- tabs ----

    @Test
    public void homeShowsTheChosenGamesTabsAndRefreshesTheirCache() {
        // Game 2 shows two tabs, and the background fetch also stores its categories under
        // "tab_king".
        HomeTabFragment home = showHome(2);
        assertEquals(List.of("推荐", "教学"), titles(home));
        assertEquals(2, pager(home).getAdapter().getCount());
        CategoryBean cached = (CategoryBean) CacheUtils.readObject(app, "tab_king");
        assertNotNull("the background fetch stores the categories", cached);
        // Category 1 of the stored list has id "22"; the drawer test finds "21" for category 0.
        assertEquals("22", cached.getList().get(1).getCategoryId());
    }

    @Test
    public void cachedTabsComeBeforeTheAsset() {
        // With "tab_lol" already cached, game 1 shows only that one category.
        CacheUtils.saveObject(app, "tab_lol", JsonUtils.fromJson(
                "{\"list\":[{\"categoryId\":\"12\",\"categoryName\":\"集锦\"}]}", CategoryBean.class));
        HomeTabFragment home = showHome(1);
        assertEquals(List.of("集锦"), titles(home));
    }

    @Test
    public void tappingATabOrSwipingSwitchesTheList() {
        HomeTabFragment home = showHome(1);
        ViewPager pager = pager(home);
        List<View> titleViews = new ArrayList<>();
        collectTitles(home.getView().findViewById(R.id.indicator_tabs), null, titleViews);
        // Tapping the second title moves the pager to page 1, and that page loads rows.
        titleViews.get(1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(rows(page(home, 1)).getCount() > 0);
        float y = pager.getHeight() / 2f;
        // Dragging right from 20% to 90% of the width swipes back to page 0.
        drag(pager, pager.getWidth() * 0.2f, y, pager.getWidth() * 0.9f, y);
        assertEquals(0, pager.getCurrentItem());
    }

    // ---- lists ----

    @Test
    public void aListLoadsItsFirstPageWithTheSubjectHeader() {
        HomeTabFragment home = showHome(1);
        VideoListFragment page = page(home, 0);
        VideoListAdapter adapter = rows(page);
        // Expects six rows, a toast with the same count, one header view for the subject and the
        // loading mask hidden.
        assertEquals(6, adapter.getCount());
        assertEquals("为你推荐6条内容", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(page).getHeaderViewsCount());
        assertEquals(View.GONE, page.getView().findViewById(R.id.fl_loading_mask).getVisibility());
        // The page is saved under "content_lol_11", the key that the next test preloads.
        assertNotNull("the page is cached", CacheUtils.readObject(app, "content_lol_11"));
    }

    @Test
    public void theCachedListShowsFirstWithoutHiddenStylesThenTheNetworkPage() {
        VideoListBean cached = JsonUtils.fromJson("{\"requestId\":\"2\",\"list\":["
                + "{\"dataId\":\"old\",\"styleType\":1,\"dataType\":1,\"title\":\"旧视频\",\"thumbnail\":\"x\"},"
                + "{\"dataId\":\"hidden\",\"styleType\":7,\"dataType\":1,\"title\":\"隐藏\",\"thumbnail\":\"x\"}]}",
                VideoListBean.class);
        // Two cached rows; the one with styleType 7 is not shown.
        CacheUtils.saveObject(app, "content_lol_11", cached);
        // Offline, only the cache can fill the list: 2 cached rows minus the hidden one leaves 1.
        offline = true;
        HomeTabFragment home = showHome(1);
        VideoListAdapter adapter = rows(page(home, 0));
        assertEquals(1, adapter.getCount());
        assertEquals("旧视频", ((VideoListBean.ListBean) adapter.getItem(0)).getTitle());

        offline = false;
        // Back online, a fresh home puts the network's six rows ahead of the cached one: 6 + 1 =
        // 7, with the old row last at index 6.
        home = showHome(1);
        adapter = rows(page(home, 0));
        assertEquals(7, adapter.getCount());
        assertEquals("旧视频", ((VideoListBean.ListBean) adapter.getItem(6)).getTitle());
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageById() {
        VideoListFragment page = page(showHome(1), 0);
        ListView listView = list(page);
        listView.setSelection(listView.getCount() - 1);
        idle();
        // Reads AbsListView's private listener field and fires the idle state by hand to trigger
        // the load of the next page.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(listView, "mOnScrollListener");
        scroll.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        // requestId "6" asks for rows after the first six: there are none, so nothing is repeated
        assertEquals(6, rows(page).getCount());
        TextView footer = (TextView) listView.findViewById(R.id.footer_getmore_txt);
        // The footer reports that there is no more content once the next page comes back empty.
        assertEquals("—— 没有更多内容 ——", footer.getText().toString());
    }

    @Test
    public void pullingDownRefreshesTheList() {
        VideoListFragment page = page(showHome(1), 0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page.getView().findViewById(R.id.sr_reresh);
        float x = refresh.getWidth() / 2f;
        // A drag down by half the height, starting at y = 50, pulls the refresh layout.
        drag(refresh, x, 50, x, 50 + refresh.getHeight() / 2f);
        // With nothing new, the toast says so, refreshing stops and the six rows stay.
        assertEquals("暂无新内容", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
        assertEquals(6, rows(page).getCount());
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryLoads() {
        offline = true;
        // Offline, the first load fails: the empty view shows and the footer reads the failure
        // text.
        VideoListFragment page = page(showHome(1), 0);
        View empty = page.getView().findViewById(R.id.ll_emptyview);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("加载失败", ((TextView) list(page).findViewById(R.id.footer_getmore_txt)).getText().toString());

        offline = false;
        // Retry, now online, hides the empty view and loads the six rows.
        page.getView().findViewById(R.id.tv_emptyview_retry).performClick();
        idle();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(6, rows(page).getCount());
    }

    // ---- rows ----

    @Test
    public void aVideoRowOpensTheVideo() {
        VideoListFragment page = page(showHome(1), 0);
        // The video row's intent carries the video id, the game id and a thumbnail URL.
        Intent intent = tapRow(page, rowOf(rows(page), 1));
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v1", intent.getStringExtra("videoId"));
        assertEquals("1", intent.getStringExtra("gameId"));
        assertTrue(intent.getStringExtra("thumbnail").endsWith("/static/thumb.png"));
    }

    @Test
    public void eachHalfOfADoubleRowOpensItsVideo() {
        VideoListFragment page = page(showHome(1), 0);
        VideoListAdapter adapter = rows(page);
        int pos = -1;
        // Keeps the last double row found; with none, pos stays -1 and the getView call below
        // fails.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == VideoListAdapter.TYPE_DOUBLE) pos = i;
        }
        View row = adapter.getView(pos, null, list(page));
        // The right half opens its own video, v6.
        row.findViewById(R.id.video_right).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v6", intent.getStringExtra("videoId"));
    }

    @Test
    public void theTopHeaderOpensTheSubject() {
        VideoListFragment page = page(showHome(1), 0);
        // Child 0 is the subject header above the rows, and it shows the view count and duration.
        View header = list(page).getChildAt(0);
        assertEquals("4521", ((TextView) header.findViewById(R.id.tv_vv)).getText().toString());
        assertEquals("02:45", ((TextView) header.findViewById(R.id.tv_time)).getText().toString());
        // Tapping the header opens the subject with its id and title.
        header.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SpecialSubjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("s1", intent.getStringExtra("subjectId"));
        assertEquals("五杀专题", intent.getStringExtra("title"));
    }

    @Test
    public void anH5RowOpensThePage() {
        HomeTabFragment home = showHome(1);
        // H5 rows are on the second tab, so the pager moves there first.
        pager(home).setCurrentItem(1);
        idle();
        VideoListFragment page = page(home, 1);
        Intent intent = tapRow(page, rowOf(rows(page), 5));
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("/static/page.html"));
    }

    @Test
    public void anApkRowDownloadsThenInstalls() throws Exception {
        // Granting storage first skips the permission request, so the tap downloads directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoListFragment page = page(showHome(1), 0);
        VideoListBean.ListBean ad = (VideoListBean.ListBean) rows(page).getItem(rowOf(rows(page), 4));
        // The download is named from the MD5 of the data URL. Deleting it first makes a nonzero
        // length prove a fresh download.
        File apk = new File(StoragePaths.downloadDir, AppUtils.md5(ad.getDataUrl()) + ".apk");
        apk.delete();
        Intent install = tapRow(page, rowOf(rows(page), 4));
        assertEquals("正在下载...", ShadowToast.getTextOfLatestToast());
        assertTrue(apk.length() > 0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over as a content URI with read permission granted.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver returns as many bytes as the file holds.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals(apk.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void anApkRowAsksForStorageFirstAndExplainsADenial() {
        VideoListFragment page = page(showHome(1), 0);
        // Without the grant, the tap starts the system permission request instead.
        Intent ask = tapRow(page, rowOf(rows(page), 4));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        // Request code 2 with a denial shows the toast that points to the settings.
        page.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("您可在“设置”>“应用”>“权限”中配置权限", ShadowToast.getTextOfLatestToast());
    }

    // ---- title bar ----

    @Test
    public void searchOpensSearch() {
        HomeTabFragment home = showHome(1);
        home.getView().findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyAsksForLoginWhenLoggedOutAndOpensWhenLoggedIn() {
        HomeTabFragment home = showHome(1);
        home.getView().findViewById(R.id.iv_history).performClick();
        // When logged out, a LoginDialog shows and no screen starts.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        // A saved token and uid count as logged in, so the same tap opens history.
        UserSession.saveToken(app, "t");
        UserSession.saveUid(app, "u1");
        home.getView().findViewById(R.id.iv_history).performClick();
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuButtonOpensAndClosesTheDrawer() {
        HomeTabFragment home = showHome(null);
        // The menu button toggles the drawer: the first press opens it and the second closes it.
        home.getView().findViewById(R.id.iv_menu).performClick();
        assertTrue(host.isDrawerOpen());
        home.getView().findViewById(R.id.iv_menu).performClick();
        assertFalse(host.isDrawerOpen());
    }

    @Test
    public void tappingTheBannerOpensTheDrawerAndItsCloseButtonHidesIt() {
        HomeTabFragment home = showHome(1);
        View banner = home.getView().findViewById(R.id.rl_banner_container);
        // The close button hides the banner without opening the drawer.
        home.getView().findViewById(R.id.iv_banner_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(host.isDrawerOpen());

        // A new home is built for the second case; tapping the banner there hides it and opens the
        // drawer.
        home = showHome(1);
        banner = home.getView().findViewById(R.id.rl_banner_container);
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(host.isDrawerOpen());
    }

    @Test
    public void switchingGameInTheDrawerShowsThatGamesTabsAndLists() {
        HomeTabFragment lol = showHome(null);
        assertEquals(List.of("推荐", "集锦"), titles(lol));
        // The drawer's game list entry switches to game 2, and 400 ms lets the swap finish.
        host.findViewById(com.telvetia.android.R.id.left_navi_app_list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        HomeTabFragment king = home();
        // A new tab fragment replaces the old one, which is no longer added.
        assertTrue(king != lol);
        assertFalse(lol.isAdded());
        assertEquals(List.of("推荐", "教学"), titles(king));
        VideoListAdapter adapter = rows(page(king, 0));
        // The first page now uses category 21, and every row belongs to game 2.
        assertEquals("21", ReflectionHelpers.getField(page(king, 0), "categoryId"));
        assertTrue(adapter.getCount() > 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals("2", ((VideoListBean.ListBean) adapter.getItem(i)).getGameId());
        }
    }

    // ---- the other version's screens (compiled, no route in the running app) ----

    private <T extends android.app.Fragment> T showInstead(T fragment) {
        showHome(null);
        // commitNow attaches the fragment at once so its view exists for the test; the idle then
        // runs what it posted.
        host.getFragmentManager().beginTransaction()
                .replace(com.telvetia.android.R.id.content_container, fragment).commitNow();
        idle();
        return fragment;
    }

    @Test
    public void homePageFragmentShowsTheChosenGamesTabsAndItsMenuOpensTheDrawer() {
        // showInstead calls showHome(null), which writes nothing, so the game 2 stored here still
        // applies.
        CacheUtils.put(app, "game", 2);
        HomePageFragment page = showInstead(new HomePageFragment());
        List<String> tabs = new ArrayList<>();
        collectTitles(page.getView().findViewById(R.id.magic_indicator), tabs, null);
        assertEquals(List.of("推荐", "教学"), tabs);
        page.getView().findViewById(R.id.btn_menu).performClick();
        assertTrue(host.isDrawerOpen());
    }

    @Test
    public void tabMyFragmentClearsTheCacheAndLogsOut() throws Exception {
        UserSession.saveToken(app, "t");
        UserSession.saveNickname(app, "峡谷玩家");
        // base is the backend's base URL, taken from AppBackendTest.
        UserSession.saveAvatar(app, base + "/static/avatar.png");
        File junk = new File(app.getCacheDir(), "junk.bin");
        // A 4096-byte file gives the cache something to clear.
        java.nio.file.Files.write(junk.toPath(), new byte[4096]);
        TabMyFragment my = showInstead(new TabMyFragment());
        View v = my.getView();
        assertEquals("峡谷玩家", ((TextView) v.findViewById(R.id.tv_my_nickname)).getText().toString());

        // Clearing the cache deletes the file and shows 0KB.
        v.findViewById(R.id.layout_clear_cache).performClick();
        assertFalse(junk.exists());
        assertEquals("0KB", ((TextView) v.findViewById(R.id.tv_cache_size)).getText().toString());

        // Logout ends the session and shows the login entries both in the fragment and in the
        // drawer.
        v.findViewById(R.id.tv_logout).performClick();
        assertFalse(UserSession.isLoggedIn(app));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_my_login).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(com.telvetia.android.R.id.left_login_btn).getVisibility());
    }

    @Test
    public void tabMyFragmentOpensTheGuideAboutAndAsksForTheCameraBeforeFeedback() {
        TabMyFragment my = showInstead(new TabMyFragment());
        View v = my.getView();
        // The game and about entries each open their own screen.
        v.findViewById(R.id.layout_game_select).performClick();
        assertEquals(com.telvetia.android.activity.GameSelectionGuideActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        v.findViewById(R.id.layout_about).performClick();
        assertEquals(com.telvetia.android.activity.AboutUsActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // a fragment's request reaches the system as the permission screen, started for a result
        v.findViewById(R.id.layout_feedback).performClick();
        android.content.Intent request = shadowOf(host).getNextStartedActivity();
        // The first permission name in the request is CAMERA.
        assertEquals(android.Manifest.permission.CAMERA,
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // Request code 101 with a denial gives the same settings toast.
        my.onRequestPermissionsResult(101, new String[]{android.Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("您可在“设置”>“应用”>“权限”中配置权限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
