/*
 * Tests LookerActivity and its views under Robolectric against the local live backend. Most tests
 * log in, open the activity on a room, then act on it in one of three ways: clicking its views,
 * posting pushes through the LiveCallbacks singleton, or having another viewer call the backend
 * through live.call. They then wait for the UI or the backend to reflect the change. Results are
 * read from the views, from shared singletons such as LiveCallbacks' message list and
 * LiveDataManager, and from backend counters. A few tests build LiveTopPersonView,
 * LiveParentRelativelayout or the end screen on their own. tearDown destroys a still-living looker
 * before live.close resets the shared state.
 */
package com.zendavo.uiandlogic.live.looker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.telvetia.android.R;
import com.zendavo.uiandlogic.live.LiveTestSupport;
import com.zendavo.uiandlogic.live.looker.view.LiveParentRelativelayout;
import com.zendavo.uiandlogic.live.looker.view.LiveTopPersonView;
import com.zendavo.uiandlogic.live.looker.view.LiveUserView;
import com.zendavo.uiandlogic.live.looker.view.VoteSurface;
import com.zendavo.uiandlogic.live.looker.view.danmu.LiveDanMuContainerView;
import com.zendavo.uiandlogic.live.looker.view.danmu.LiveDanMuItemView;
import com.zendavo.uiandlogic.live.looker.view.danmu.LiveDanMuRowView;
import com.zendavo.uiandlogic.pay.WalletRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ChatMessage;
import unnamed.ConfirmDialog;
import unnamed.DanMuMessage;
import unnamed.HostList;
import unnamed.LiveCallbacks;
import unnamed.LiveDataManager;
import unnamed.StreamManager;
import unnamed.UserInfo;
import unnamed.ViewerCountInfo;

@RunWith(RobolectricTestRunner.class)
public class LookerActivityTest {
    private LiveTestSupport live;
    /**
     * Stays null in tests that never open the looker; tearDown checks it before touching the
     * activity.
     */
    private ActivityController<LookerActivity> controller;
    private LookerActivity looker;

    @Before
    public void setUp() throws Exception {
        live = new LiveTestSupport();
    }

    @After
    public void tearDown() {
        // Skips tests that have already destroyed the looker themselves, so the lifecycle is not
        // driven twice.
        if (controller != null && !looker.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        live.close();
    }

    /** Logs in with the code, opens the looker on the room and waits for the stream to start. */
    private void openLooker(String code, String roomId) {
        live.initAndLogin(code);
        // setup() runs create, start and resume synchronously; nothing is awaited here, so callers
        // wait for what they need.
        controller = Robolectric.buildActivity(LookerActivity.class, LiveTestSupport.lookerIntent(roomId)).setup();
        looker = controller.get();
    }

    private void openLiveRoom(String code) {
        openLooker(code, LiveTestSupport.ROOM);
        // The ready overlay turning GONE is taken as the sign that the room has loaded and
        // playback began.
        live.waitFor(() -> looker.findViewById(R.id.rl_looker_ready).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) looker.findViewById(id)).getText().toString();
    }

    private boolean chatShows(String text) {
        // Scans the shared message list rather than the view: host items must match exactly, chat
        // messages only need to start with the text.
        for (Object m : LiveCallbacks.getInstance().getMessages()) {
            if (m instanceof HostList.HostItem && text.equals(((HostList.HostItem) m).getText())) return true;
            if (m instanceof ChatMessage && ((ChatMessage) m).text.startsWith(text)) return true;
        }
        return false;
    }

    private void type(String text, boolean danmu) {
        if (danmu) {
            // Switches the input to danmu mode before the text is set, so the send click below
            // goes out as a danmu.
            looker.findViewById(R.id.iv_danmu).performClick();
        }
        ((EditText) looker.findViewById(R.id.edit_content)).setText(text);
        looker.findViewById(R.id.img_send).performClick();
    }

    @Test
    public void startLive_fillsTheTopBarAndBindsTheStream() {
        openLiveRoom("demo-code");

        assertEquals("主播小美", text(R.id.tv_author_name));
        assertEquals("星河号20001", text(R.id.tv_logo));
        // The stream is subscribed under the room's stream name, not under the room id.
        assertTrue(StreamManager.getInstance().isSubscribed("小美的直播间"));
        RecyclerView viewers = looker.findViewById(R.id.rlv_live_person);
        // The viewer list, the count and the income arrive after the room opens, so each is
        // awaited rather than asserted directly.
        live.waitFor(() -> viewers.getAdapter().getItemCount() == 3);
        live.waitFor(() -> text(R.id.tv_live_person_count).equals("3 人"));
        live.waitFor(() -> text(R.id.tv_all_income).equals(" 1,234"));
    }

    @Test
    public void anotherViewerEntering_slidesInTheBanner() throws Exception {
        openLiveRoom("demo-code");
        String guest = live.otherViewer("guest-code");

        // The guest enters through the backend directly, so the banner can only come from a push
        // to the looker.
        live.call("api/live", "method", "live/Enter", "token", guest, "roomId", LiveTestSupport.ROOM);

        LiveUserView banner = looker.findViewById(R.id.vv_user_vip);
        TextView name = banner.findViewById(R.id.tv_name);
        live.waitFor(() -> banner.getVisibility() == View.VISIBLE && "路人甲".equals(name.getText().toString()));
    }

    @Test
    public void chat_showsTheWelcomeLineAndOthersMessages() throws Exception {
        openLiveRoom("demo-code");
        live.waitFor(() -> chatShows("欢迎来到星河"));
        String guest = live.otherViewer("guest-code");

        // Type "0" marks an ordinary chat line; the danmu test below sends type "1".
        live.call("api/live", "method", "live/Message", "token", guest, "roomId", "5001", "type", "0", "text", "大家好");

        live.waitFor(() -> chatShows("大家好"));
        RecyclerView chat = looker.findViewById(R.id.rcv_chat);
        // The chat adapter holds exactly as many items as the shared message list.
        assertEquals(LiveCallbacks.getInstance().getMessages().size(), chat.getAdapter().getItemCount());
    }

    @Test
    public void sendingAChatLine_reachesTheRoomButNotTheOwnList() throws Exception {
        openLiveRoom("demo-code");
        String guest = live.otherViewer("guest-code");
        live.call("api/live", "method", "live/Enter", "token", guest, "roomId", LiveTestSupport.ROOM);
        // Polling with since -1 only fetches the guest's current sequence number, so later polls
        // return just the events after it.
        long since = live.call("link", "method", "link/Poll", "token", guest, "since", "-1").get("seq").getAsLong();

        type("主播晚上好", false);

        live.waitFor(() -> {
            // Polled again on each waitFor round; an IOException from the call fails the test
            // through waitFor.
            JsonArray events = live.call("link", "method", "link/Poll", "token", guest, "since", String.valueOf(since)).getAsJsonArray("events");
            for (JsonElement e : events) {
                if (e.toString().contains("主播晚上好")) return true;
            }
            return false;
        });
        // Sending clears the input field.
        assertEquals("", text(R.id.edit_content));
        // One more second of looper time gives a local echo the chance to appear before the test
        // checks that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(chatShows("主播晚上好"));
    }

    @Test
    public void danmuWithoutBalance_asksToRechargeAndLeadsToTheWallet() {
        openLiveRoom("demo-code");
        // Waits for the room data to load before sending, since only the send itself is under
        // test.
        live.waitFor(() -> LiveDataManager.getInstance().getCurrentRoom() != null);

        type("飞一个", true);

        // The dialog is read right after the click, so the balance prompt appears without waiting
        // on the backend.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("余额不足啦，赶紧去充值", dialog.getMessageView().getText().toString());
        // The positive button must lead to the wallet screen.
        dialog.getPositiveButton().performClick();
        Intent next = shadowOf(looker).getNextStartedActivity();
        assertEquals(WalletRechargeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void vipDanmu_usesTheFreeQuotaInsteadOfTheWallet() {
        openLiveRoom("vip-code");
        live.waitFor(() -> LiveDataManager.getInstance().getCurrentRoom() != null);

        type("VIP来了", true);

        // The vip account gets a toast reporting its remaining free quota, and no recharge dialog
        // is shown.
        live.waitFor(() -> "10条免费飘屏，当前剩余9条".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void danmuFromTheRoom_fliesAcrossARow() throws Exception {
        openLiveRoom("demo-code");
        String vip = live.otherViewer("vip-code");

        live.call("api/live", "method", "live/Message", "token", vip, "roomId", "5001", "type", "1", "text", "主播好美");

        // Only the first row of the danmu container is watched.
        LiveDanMuRowView row = ((LiveDanMuContainerView) looker.findViewById(R.id.danmu)).getDanMuViewList().get(0);
        live.waitFor(() -> {
            for (int i = 0; i < row.getChildCount(); i++) {
                LiveDanMuItemView item = (LiveDanMuItemView) row.getChildAt(i);
                // An x below zero means the item has moved past the left edge, i.e. it is flying
                // across the row.
                if (item.getDanMuBean() != null && "主播好美".equals(item.getDanMuBean().content) && item.getX() < 0) return true;
            }
            return false;
        });
        // Once its item has flown the row is left INVISIBLE.
        assertEquals(View.INVISIBLE, row.getVisibility());
        // the finished item can be reset
        LiveDanMuItemView flown = (LiveDanMuItemView) row.getChildAt(0);
        // reset hides the finished item again.
        flown.reset();
        assertEquals(View.INVISIBLE, flown.getVisibility());
    }

    private static DanMuMessage danmu(String content) {
        DanMuMessage message = new DanMuMessage();
        message.content = content;
        return message;
    }

    @Test
    public void aDanmuWaitingForItsRow_fliesInTheRowsNextItem() {
        openLiveRoom("demo-code");
        LiveDanMuRowView row = ((LiveDanMuContainerView) looker.findViewById(R.id.danmu)).getDanMuViewList().get(0);
        // The row's second item, where the third danmu is expected to end up.
        LiveDanMuItemView second = (LiveDanMuItemView) row.getChildAt(1);

        // two rows take the first two, the third waits until the first row's item has flown
        for (String text : new String[]{"一", "二", "三"}) {
            // Posted back to back without waiting, so the third has to queue.
            LiveCallbacks.getInstance().postDanMu(danmu(text));
        }

        // The queued third danmu must land in the first row's second item.
        live.waitFor(() -> second.getDanMuBean() != null && "三".equals(second.getDanMuBean().content));
    }

    @Test
    public void aRowGivenFewerItems_showsTheNextDanmuInOneOfThem() {
        openLiveRoom("demo-code");
        LiveDanMuRowView row = ((LiveDanMuContainerView) looker.findViewById(R.id.danmu)).getDanMuViewList().get(0);

        // Shrinking the row to two items happens before the post, so the new danmu must fit into
        // one of those two.
        row.setTextMax(2);
        LiveCallbacks.getInstance().postDanMu(danmu("新一行"));

        assertEquals(2, row.getChildCount());
        boolean shown = false;
        for (int i = 0; i < row.getChildCount(); i++) {
            LiveDanMuItemView item = (LiveDanMuItemView) row.getChildAt(i);
            shown |= item.getVisibility() == View.VISIBLE && item.getDanMuBean() != null && "新一行".equals(item.getDanMuBean().content);
        }
        assertTrue(shown);
    }

    @Test
    public void tappingTheScreen_showsHeartsAndSendsTheTapsInOneBatch() throws Exception {
        openLiveRoom("demo-code");
        live.waitFor(() -> LiveDataManager.getInstance().getCurrentRoom() != null);
        View parent = looker.findViewById(R.id.rl_parent);

        // Three taps 15 ms apart; the hearts are drawn locally at once.
        for (int i = 0; i < 3; i++) {
            parent.performClick();
            Thread.sleep(15);
        }

        VoteSurface hearts = looker.findViewById(R.id.vv_praise);
        // The private particle list is read through reflection to prove that hearts were added.
        Field particles = VoteSurface.class.getDeclaredField("particles");
        particles.setAccessible(true);
        assertTrue(((List<?>) particles.get(hearts)).size() > 0);
        // After 300 ms of real time the backend still counts zero, so the taps are not sent one by
        // one.
        Thread.sleep(300);
        assertEquals(0, live.backend.room(LiveTestSupport.ROOM).praise);
        // Three seconds of looper time let the batch go out; the backend must then hold all 3
        // taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        live.waitFor(() -> live.backend.room(LiveTestSupport.ROOM).praise == 3);
    }

    @Test
    public void likesOfValueZeroInACountPush_areSkipped() {
        openLiveRoom("demo-code");
        // The second top entry has value 0; the push must be handled without the activity
        // finishing.
        ViewerCountInfo info = new Gson().fromJson("{\"type\":1,\"status\":1,\"count\":3,\"viewerCount\":3,\"topCount\":2,"
                + "\"topList\":[{\"count\":1,\"value\":3},{\"count\":1,\"value\":0}]}", ViewerCountInfo.class);

        LiveCallbacks.getInstance().postViewerCount(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(looker.isFinishing());
    }

    @Test
    public void topBarMadeInCode_keepsTheReportedCountOverAFullAvatarList() throws Exception {
        live.initAndLogin("demo-code");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        LiveTopPersonView top = new LiveTopPersonView(host);
        top.bind(768, gson.fromJson("{\"uid\":20001,\"nickname\":\"主播小美\"}", UserInfo.class), 5, "5001", 0);
        List<HostList.HostItem> viewers = new ArrayList<>();
        // Twelve viewers with ids 40000 to 40011, a list that fills the avatar bar.
        for (int i = 0; i < 12; i++) {
            viewers.add(gson.fromJson("{\"senderId\":" + (40000 + i) + ",\"name\":\"观众\"}", HostList.HostItem.class));
        }

        top.onHostListLoaded(viewers);
        // The reported count of 50 differs from the 12 listed viewers, and the label must show 50.
        top.onViewerCountUpdate(gson.fromJson("{\"type\":1,\"count\":50}", ViewerCountInfo.class));
        TextView count = top.findViewById(R.id.tv_live_person_count);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50 人", count.getText().toString());
        // the delayed list refresh keeps the reported count
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("50 人", count.getText().toString());
    }

    @Test
    public void aTouchOnARegisteredViewOfAnOffsetLayout_reachesIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        // The 200 px top padding moves the layout down, so the 200 x 100 button covers y 200 to
        // 300 in root coordinates.
        root.setPadding(0, 200, 0, 0);
        LiveParentRelativelayout layout = new LiveParentRelativelayout(host);
        Button button = new Button(host);
        layout.addView(button, 200, 100);
        root.addView(layout);
        host.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Registered after layout so the button already has its final position.
        layout.addTouchView(button);
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);

        long now = SystemClock.uptimeMillis();
        // Down and up at (100, 250), 50 ms apart, hit the button 50 px below its top and must
        // count as exactly one click.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 250, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 250, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, clicks[0]);
    }

    @Test
    public void theRoomEnding_leadsToTheEndScreenWithTheAnchor() {
        openLiveRoom("demo-code");
        live.waitFor(() -> LiveDataManager.getInstance().getCurrentRoom() != null);

        // Ending the room on the backend must finish the looker and start the end screen.
        live.backend.endRoom(LiveTestSupport.ROOM);

        live.waitFor(() -> looker.isFinishing());
        Intent end = shadowOf(looker).getNextStartedActivity();
        // The end screen is built from the intent the looker started, so it shows the data the
        // looker passed on.
        LiveWatchEndActivity endScreen = Robolectric.buildActivity(LiveWatchEndActivity.class, end).setup().get();
        assertEquals("主播小美", ((TextView) endScreen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Lv.20", ((TextView) endScreen.findViewById(R.id.tv_level)).getText().toString());
        assertEquals(View.VISIBLE, endScreen.findViewById(R.id.iv_sex).getVisibility());
        endScreen.findViewById(R.id.btn_back).performClick();
        assertTrue(endScreen.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void enteringAnEndedRoom_opensTheEndScreen() {
        openLooker("demo-code", LiveTestSupport.ENDED_ROOM);

        live.waitFor(() -> looker.isFinishing());
        Intent end = shadowOf(looker).getNextStartedActivity();
        LiveWatchEndActivity endScreen = Robolectric.buildActivity(LiveWatchEndActivity.class, end).setup().get();
        assertEquals("主播阿杰", ((TextView) endScreen.findViewById(R.id.tv_name)).getText().toString());
        // the avatar of an anchor no longer live has a white ring
        View head = endScreen.findViewById(R.id.iv_head);
        // The avatar is drawn into a bitmap of its own size.
        Bitmap drawn = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
        head.draw(new Canvas(drawn));
        // The pixel at the top centre, one row down, must be opaque white.
        assertEquals(0xffffffff, drawn.getPixel(head.getWidth() / 2, 1));
    }

    @Test
    public void theCloseButton_leavesTheRoom() {
        openLiveRoom("demo-code");
        // Waits until the backend counts this viewer as the room's one member.
        live.waitFor(() -> live.backend.memberCount(LiveTestSupport.ROOM) == 1);

        looker.findViewById(R.id.iv_close_holiday).performClick();
        assertTrue(looker.isFinishing());
        // The lifecycle is run to destroy here so that leaving the room happens; tearDown then
        // skips it.
        controller.pause().stop().destroy();

        // The member count dropping to 0 shows the looker left the room on the backend.
        live.waitFor(() -> live.backend.memberCount(LiveTestSupport.ROOM) == 0);
    }
}
