/*
 * Hosts the live page in a bare FragmentActivity and checks its tab switching, its explain popup
 * and the two room lists it holds. The room data comes from a live backend started once for the
 * class, next to the app's own backend. Lists are found through the ViewPager's fragment tags and
 * read through the adapter wrapped in each list's header adapter. waitFor polls in real time until
 * loads finish. tearDown disconnects the media manager and clears both session stores, so each
 * test starts as a guest; the room tests sign in or not before the page is shown.
 */
package com.telvetia.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.android.R;
import com.telvetia.android.backend.AppBackendTest;
import com.telvetia.android.bean.LiveListBean;
import com.zendavo.uiandlogic.live.looker.LookerActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.concurrent.Callable;

import livebackend.LiveBackend;
import unnamed.LiveListAdapter;
import unnamed.MediaManager;
import unnamed.PopupDialog;
import unnamed.UserSession;

/** The live page (two tabs of live rooms, explain popup) and its room lists. */
@RunWith(RobolectricTestRunner.class)
public class LivePagesTest extends AppBackendTest {
    /**
     * Shared by the whole class: started before the first test and stopped after the last.
     */
    private static LiveBackend live;
    private Application app;
    private FragmentActivity host;

    @BeforeClass
    public static void startLiveBackend() throws Exception {
        live = LiveBackend.start();
        // The live base URL is set as a system property before any page is created, in the same
        // way as media.baseUrl in the base class.
        System.setProperty("live.baseUrl", live.baseUrl());
    }

    @AfterClass
    public static void stopLiveBackend() {
        live.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Disconnecting the media manager and clearing both the saved session and the in-memory
        // login info keeps one test's sign-in out of the next.
        MediaManager.getInstance(app).disconnect();
        UserSession.clear(app);
        UserSession.setLoginInfo(null);
    }

    // ---- helpers ----

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for at most 8000 ms of wall time; each turn advances the main looper by 50 ms,
        // checks the condition, then sleeps 20 ms so work outside the main looper can finish, and
        // an AssertionError ends the test when the deadline passes.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    private LivePageFragment showLivePage() {
        // a user reaches these lists by touch: in touch mode no row is kept selected
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // The host is kept in a field so the room tests can read the activities it starts.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LivePageFragment page = new LivePageFragment();
        // commitNow attaches the page at once under the content view, and the 100 ms idle lets its
        // pager create the child lists and start their loads.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return page;
    }

    private LiveChildPageFragment list(LivePageFragment page, int index) {
        // Child pages are found by the tag format a FragmentPagerAdapter uses,
        // android:switcher:<pager id>:<position>; the result is null for a page the pager has not
        // created.
        return (LiveChildPageFragment) page.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.live_viewpager + ":" + index);
    }

    private ListView listView(LiveChildPageFragment list) {
        return (ListView) list.getView().findViewById(R.id.listview);
    }

    private LiveListAdapter rows(LiveChildPageFragment list) {
        // The list's footer makes the ListView wrap the room adapter in a HeaderViewListAdapter,
        // so unwrapping gives counts of rooms only.
        return (LiveListAdapter) ((HeaderViewListAdapter) listView(list).getAdapter()).getWrappedAdapter();
    }

    private String title(LiveChildPageFragment list, int i) {
        return ((LiveListBean.ListBean) rows(list).getItem(i)).getTitle();
    }

    private String footer(LiveChildPageFragment list) {
        return ((TextView) listView(list).findViewById(R.id.footer_getmore_txt)).getText().toString();
    }

    private void scrollToBottom(LiveChildPageFragment list) {
        ListView lv = listView(list);
        // Selecting the last row, the footer, is how these tests reach the end of the list and
        // start the next page's load.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void pullDown(View v) {
        // The gesture runs from y = 50 down by half the view's height in ten even moves over 400
        // ms; for a view 800 px tall it ends at y = 450 with 40 px per move.
        float x = v.getWidth() / 2f, from = 50, to = 50 + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, to, 0));
    }

    // ---- the live page ----

    @Test
    public void theLivePageShowsTwoTabsAndTheSecondTabShowsItsOwnList() throws Exception {
        LivePageFragment page = showLivePage();
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.live_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        TextView first = (TextView) page.getView().findViewById(R.id.tv_first_tab);
        TextView second = (TextView) page.getView().findViewById(R.id.tv_second_tab);

        second.performClick();
        assertEquals(1, pager.getCurrentItem());
        // The selected tab takes the primary color and larger text, and the other tab the c999
        // color.
        int primary = app.getResources().getColor(R.color.colorPrimary, null);
        assertEquals(primary, second.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.c999, null), first.getCurrentTextColor());
        assertTrue(second.getTextSize() > first.getTextSize());
        LiveChildPageFragment list = list(page, 1);
        // The second tab's own list loads 4 rooms and hides its loading view.
        waitFor(() -> rows(list).getCount() == 4);
        assertEquals(View.GONE, list.getView().findViewById(R.id.layout_loading).getVisibility());

        first.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(primary, first.getCurrentTextColor());
    }

    @Test
    public void theExplainButtonShowsThePopupAndItsButtonClosesIt() {
        LivePageFragment page = showLivePage();
        page.getView().findViewById(R.id.btn_explain).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PopupDialog);
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btn_know).performClick();
        assertFalse(popup.isShowing());
    }

    // ---- the room lists ----

    @Test
    public void theListShowsRoomsLoadsMorePagesAndEndsWhenNoneAreLeft() throws Exception {
        LiveChildPageFragment list = list(showLivePage(), 0);
        // The first page holds four rooms and the next scroll adds one; a further scroll adds
        // none, and the footer shows the all-loaded text while the count stays 5.
        waitFor(() -> rows(list).getCount() == 4);
        assertEquals("深夜排位", title(list, 0));
        assertEquals(View.GONE, list.getView().findViewById(R.id.layout_loading).getVisibility());

        scrollToBottom(list);
        waitFor(() -> rows(list).getCount() == 5);
        assertEquals("新英雄试玩", title(list, 4));

        scrollToBottom(list);
        waitFor(() -> "已加载全部".equals(footer(list)));
        assertEquals(5, rows(list).getCount());
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        LiveChildPageFragment list = list(showLivePage(), 0);
        waitFor(() -> rows(list).getCount() == 4);
        scrollToBottom(list);
        waitFor(() -> rows(list).getCount() == 5);
        // Back at the top, because a SwipeRefreshLayout starts a refresh only when its list cannot
        // scroll further up.
        listView(list).setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getView().findViewById(R.id.refresh_layout);
        pullDown(refresh);
        // The reload replaces the five rows with the first page's four, and the wait also requires
        // the refresh indicator to have stopped.
        waitFor(() -> rows(list).getCount() == 4 && !refresh.isRefreshing());
        assertEquals("深夜排位", title(list, 0));
    }

    @Test
    public void aFailedLoadHidesTheLoadingViewAndStopsPaging() throws Exception {
        // Set before the page is shown, so the base class's assembly hook turns each retrofit
        // request into a ConnectException; the list then hides its loading view with no rows and
        // an empty footer.
        offline = true;
        LiveChildPageFragment list = list(showLivePage(), 0);
        waitFor(() -> list.getView().findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(0, rows(list).getCount());
        assertEquals("", footer(list));
    }

    @Test
    public void aLoggedInTapStartsTheRoomThroughTheLiveSdk() throws Exception {
        // the app's account; the live SDK signs in with its uid and token
        UserSession.saveUid(app, "10001");
        UserSession.saveToken(app, "demo-code");
        LiveChildPageFragment list = list(showLivePage(), 0);
        // The wait also covers the live SDK sign-in, which fills UserSession's login info after
        // the page appears.
        waitFor(() -> rows(list).getCount() == 4 && UserSession.getLoginInfo() != null);

        ListView lv = listView(list);
        // Tapping position 1, the second room, starts LookerActivity with a livedata bundle
        // carrying that room's id and user id as the live backend returned them.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LookerActivity.class.getName(), started.getComponent().getClassName());
        Bundle room = started.getBundleExtra("livedata");
        assertEquals("1002", room.getString("room_id"));
        assertEquals("20002", room.getString("uid"));
    }

    @Test
    public void aGuestsTapOpensNoRoom() throws Exception {
        LiveChildPageFragment list = list(showLivePage(), 0);
        waitFor(() -> rows(list).getCount() == 4);
        ListView lv = listView(list);
        // Without a saved account, a tap on the first room starts no activity.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
