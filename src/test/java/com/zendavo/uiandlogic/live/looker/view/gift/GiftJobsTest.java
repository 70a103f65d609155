/*
 * End-to-end Robolectric tests of the gift panel in LookerActivity, run against the test backend
 * that LiveTestSupport provides. They cover the panel itself, combo sending, the full-screen
 * big-gift animation and the two banner slots. Each test first calls openPanel, which sets the
 * viewer's balance on the backend, logs in and starts the activity. openPanel then waits until the
 * room is entered, the backend's gift list is in place and the open panel shows that balance.
 * Where it matters, balances are checked twice: once on screen, where the figure changes at once,
 * and once on the backend account, which changes when the request lands.
 */
package com.zendavo.uiandlogic.live.looker.view.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvetia.android.R;
import com.zendavo.uiandlogic.live.LiveTestSupport;
import com.zendavo.uiandlogic.live.looker.LookerActivity;
import com.zendavo.uiandlogic.pay.WalletRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ConfirmDialog;
import unnamed.GiftBean;
import unnamed.GiftManager;
import unnamed.GiftResourceCache;
import unnamed.HostList;
import unnamed.LiveGiftManager;

@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
    /**
     * Account charged for sends made from this screen; tests set its balance before login and read
     * it back from the backend.
     */
    private static final long ME = 10001;
    private LiveTestSupport live;
    private ActivityController<LookerActivity> controller;
    private LookerActivity looker;
    private GiftPagerView pager;

    @Before
    public void setUp() throws Exception {
        live = new LiveTestSupport();
    }

    @After
    public void tearDown() {
        // controller is still null when a test fails before openPanel builds the activity, and a
        // test may already have destroyed the activity.
        if (controller != null && !looker.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        live.close();
    }

    /** Enters room 1001 with the wallet at the given balance and opens the gift panel from the gift button. */
    private void openPanel(long balance) {
        // Set before login so that the balance the screen fetches is this one; openPanel later
        // waits for the same figure in tv_account.
        live.backend.account(ME).balance = balance;
        live.initAndLogin("demo-code");
        controller = Robolectric.buildActivity(LookerActivity.class, LiveTestSupport.lookerIntent(LiveTestSupport.ROOM)).setup();
        looker = controller.get();
        // The ready overlay going away is the sign that the room has been entered.
        live.waitFor(() -> looker.findViewById(R.id.rl_looker_ready).getVisibility() == View.GONE);
        pager = looker.findViewById(R.id.gift_pager_view);
        // Waits for the first cell's name and for icon URLs under the backend's base URL, so the
        // gift list in use is the one this backend served.
        live.waitFor(() -> "玫瑰".equals(cellName(0, 0)) && GiftManager.getInstance().getGiftList().get(0).getIconUrl().startsWith(live.backend.baseUrl()));
        looker.findViewById(R.id.btn_gift).performClick();
        LiveGiftListView panel = looker.findViewById(R.id.live_gift_view);
        live.waitFor(() -> panel.isShowing() && text(R.id.tv_account).equals(String.valueOf(balance)));
    }

    private String text(int id) {
        return ((TextView) looker.findViewById(id)).getText().toString();
    }

    private String cellName(int page, int index) {
        // Reads the name shown in the cell at index on the given pager page; an empty cell yields
        // "".
        return ((TextView) pager.getPanelItem(page, index).findViewById(R.id.tv_gift_name)).getText().toString();
    }

    private GiftBean gift(String id) {
        for (GiftBean g : GiftManager.getInstance().getGiftList()) {
            if (g.getId().equals(id)) return g;
        }
        // Throwing AssertionError makes an unknown id fail the test instead of returning null.
        throw new AssertionError("no gift " + id);
    }

    private LiveGiftView slot(int id) {
        return looker.findViewById(id);
    }

    private String slotText(int slotId, int textId) {
        return ((TextView) slot(slotId).findViewById(textId)).getText().toString();
    }

    /** A gift pushed to the room, handed on as the link hands it. */
    private static void pushed(long sender, String name, String giftId, int count) {
        // Calls onGift directly with a HostItem parsed from JSON, as if the item had come over the
        // link. name is spliced in unescaped, so it must not contain a quote.
        LiveGiftManager.getInstance().onGift(new Gson().fromJson("{\"senderId\":" + sender + ",\"name\":\"" + name
                + "\",\"giftId\":\"" + giftId + "\",\"count\":" + count + "}", HostList.HostItem.class));
    }

    @Test
    public void giftButton_opensThePanelWithTheBalanceAndTwoPagesOfGifts() {
        openPanel(150);

        // There are two pager pages of gifts, and gift "1" is preselected in the first cell.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1", pager.getGiftBurstBean().giftId);
        assertTrue(pager.getPanelItem(0, 0).isSelected());
        // The second page is only partly filled: its cell 2 is empty and shows no name.
        assertEquals("星星", cellName(1, 1));
        assertEquals("", cellName(1, 2));
        LiveGiftIndicator dots = looker.findViewById(R.id.live_gift_indicator);
        // The indicator has one dot per page.
        assertEquals(2, dots.getChildCount());

        pager.setCurrentItem(1);
        // After moving to page 1, that page's dot is wider than the other.
        assertTrue(dots.getChildAt(1).getLayoutParams().width > dots.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void comboGift_repeatsWithinItsTimeChargingOneGiftPerPress() {
        openPanel(10);

        // With 10 on the account, the first press sends the preselected gift "1" and swaps the
        // send button for the combo button.
        looker.findViewById(R.id.tv_send).performClick();
        assertEquals(View.VISIBLE, looker.findViewById(R.id.rl_lianji).getVisibility());
        assertEquals(View.GONE, looker.findViewById(R.id.tv_send).getVisibility());
        looker.findViewById(R.id.rl_lianji).performClick();
        looker.findViewById(R.id.rl_lianji).performClick();

        // The first press plus two combo presses take the shown balance from 10 to 7, one per
        // press, before the backend has been checked.
        assertEquals("7", text(R.id.tv_account));
        live.waitFor(() -> live.backend.account(ME).balance == 7);
        // The bottom banner counts the same three presses as "x 3".
        live.waitFor(() -> slot(R.id.gift_bottom).getVisibility() == View.VISIBLE && "x 3".equals(slotText(R.id.gift_bottom, R.id.tv_count)));
        assertEquals("送了一个玫瑰", slotText(R.id.gift_bottom, R.id.tv_desc));
        // the count stands on one line right of the banner, not over the sender's avatar
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView count = slot(R.id.gift_bottom).findViewById(R.id.tv_count);
        assertEquals(1, count.getLineCount());
        // The count has a nonzero width and starts at or right of rl_parent's right edge.
        assertTrue(count.getWidth() > 0 && count.getLeft() >= slot(R.id.gift_bottom).findViewById(R.id.rl_parent).getRight());

        // After 11 simulated seconds the combo window has closed, so the combo button hides and
        // the send button returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, looker.findViewById(R.id.rl_lianji).getVisibility());
        assertEquals(View.VISIBLE, looker.findViewById(R.id.tv_send).getVisibility());
        looker.findViewById(R.id.tv_send).performClick();
        // A press after the window starts a new run at count 1 and charges one more, taking the
        // balance from 7 to 6.
        assertEquals(1, pager.getGiftBurstBean().count);
        live.waitFor(() -> live.backend.account(ME).balance == 6);
    }

    @Test
    public void aRefusedSend_saysSoAndShowsTheBalanceLeft() {
        openPanel(10);
        // The backend balance is emptied after the panel already shows 10, so the client still
        // lets the send go out.
        live.backend.account(ME).balance = 0;

        looker.findViewById(R.id.tv_send).performClick();
        // The shown balance drops to 9 at once, before the backend answers.
        assertEquals("9", text(R.id.tv_account));

        // Once the backend refuses, a toast reports the failure and the shown balance is replaced
        // by the backend's 0.
        live.waitFor(() -> "礼物发送失败".equals(ShadowToast.getTextOfLatestToast()) && text(R.id.tv_account).equals("0"));
        assertEquals(0, live.backend.account(ME).balance);
    }

    @Test
    public void tooLittleBalance_asksToRechargeAndLeadsToTheWallet() {
        openPanel(0);

        // With 0 the send is stopped on the device: a recharge dialog shows, the send button stays
        // visible and nothing is charged.
        looker.findViewById(R.id.tv_send).performClick();

        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("余额不足啦，赶紧去充值", dialog.getMessageView().getText().toString());
        assertEquals(View.VISIBLE, looker.findViewById(R.id.tv_send).getVisibility());
        // The dialog's positive button opens WalletRechargeActivity.
        dialog.getPositiveButton().performClick();
        Intent next = shadowOf(looker).getNextStartedActivity();
        assertEquals(WalletRechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, live.backend.account(ME).balance);
    }

    @Test
    public void bigGift_sendsOnceClosesThePanelAndPlaysFullScreen() {
        openPanel(1000);
        // Gift "8"'s frames must be in the resource cache before the send; the backend serves six
        // files for that gift.
        File frames = new File(GiftResourceCache.getInstance().getGiftDir(gift("8")));
        live.waitFor(frames::isDirectory);
        assertEquals(6, frames.list().length);

        // Cell 7 on the first page holds gift "8", and clicking it selects that gift.
        pager.getPanelItem(0, 7).performClick();
        assertEquals("8", pager.getGiftBurstBean().giftId);
        looker.findViewById(R.id.tv_send).performClick();

        LiveGiftListView panel = looker.findViewById(R.id.live_gift_view);
        live.waitFor(() -> !panel.isShowing());
        // One send charges 200 (1000 → 800), closes the panel and starts the full-screen
        // animation.
        live.waitFor(() -> live.backend.account(ME).balance == 800);
        LiveAnimationParentView animation = looker.findViewById(R.id.gift_animation);
        live.waitFor(() -> animation.getVisibility() == View.VISIBLE);
        assertTrue(animation.isAnimating());
        // Child 0 of the animation parent is the big image view, and a drawable on it means frames
        // are being shown.
        assertNotNull(((GiftBigImageView) animation.getChildAt(0)).getDrawable());
        // The animation hides itself when done, and the gift also appears in the bottom banner.
        live.waitFor(() -> animation.getVisibility() == View.GONE);
        assertFalse(animation.isAnimating());
        assertEquals("送了一个跑车", slotText(R.id.gift_bottom, R.id.tv_desc));
    }

    @Test
    public void bigGiftArrivingAsOneEnds_waitsBehindTheQueuedOnes() throws Exception {
        // With a balance of 0, this test only receives gifts pushed as if they came from other
        // viewers.
        openPanel(0);
        // The frame directories of all three big gifts must exist before any push, so that each
        // gift can play.
        live.waitFor(() -> new File(GiftResourceCache.getInstance().getGiftDir(gift("8"))).isDirectory()
                && new File(GiftResourceCache.getInstance().getGiftDir(gift("9"))).isDirectory()
                && new File(GiftResourceCache.getInstance().getGiftDir(gift("10"))).isDirectory());
        LiveAnimationParentView animation = looker.findViewById(R.id.gift_animation);
        GiftBigImageView big = (GiftBigImageView) animation.getChildAt(0);
        // Two big gifts are pushed, and the second waits behind the first.
        pushed(10002, "金卡用户", "8", 1);
        pushed(10003, "路人甲", "9", 1);
        live.waitFor(() -> animation.getVisibility() == View.VISIBLE);
        CountDownLatch firstEnded = new CountDownLatch(1);
        AtomicInteger ended = new AtomicInteger();
        // The listener counts each finished gift and releases the latch on the first one; it
        // returns false.
        animation.setOnCurrentGiftFinishListener(() -> {
            ended.incrementAndGet();
            firstEnded.countDown();
            return false;
        });

        // Waits up to five seconds of real time for the first gift to end.
        assertTrue(firstEnded.await(5, TimeUnit.SECONDS));
        // a gift arriving before the next one is taken waits its turn
        Drawable shown = big.getDrawable();
        pushed(10002, "金卡用户", "10", 1);
        // The drawable shown is the same object after the push, so the late gift did not cut in.
        assertSame(shown, big.getDrawable());

        // Three ends in all are expected, the two first pushes and the late one, and then the
        // animation hides.
        live.waitFor(() -> ended.get() == 3 && animation.getVisibility() == View.GONE);
        assertFalse(animation.isAnimating());
    }

    @Test
    public void giftsFromOthers_fillTheTwoBannerSlotsAndLeaveAfterAWhile() throws Exception {
        openPanel(0);
        // Balances of the two other accounts, which send through the backend API with their own
        // tokens rather than from this screen.
        live.backend.account(10003).balance = 10;
        live.backend.account(10002).balance = 10;
        String guest = live.otherViewer("guest-code");
        String vip = live.otherViewer("vip-code");

        // guest sends gift 2 once, vip sends gift 3 once, then guest sends gift 2 again with count
        // 2.
        live.call("api/live", "method", "gift/Send", "token", guest, "liveId", "5001", "giftId", "2", "count", "1");
        live.call("api/live", "method", "gift/Send", "token", vip, "liveId", "5001", "giftId", "3", "count", "1");
        live.call("api/live", "method", "gift/Send", "token", guest, "liveId", "5001", "giftId", "2", "count", "2");

        // a slot's texts are set only when it shows a gift, and stay while it leaves
        live.waitFor(() -> "金卡用户".equals(slotText(R.id.gift_top, R.id.tv_name)) && "x 2".equals(slotText(R.id.gift_bottom, R.id.tv_count)));
        assertEquals("路人甲", slotText(R.id.gift_bottom, R.id.tv_name));
        assertEquals("金卡用户", slotText(R.id.gift_top, R.id.tv_name));
        assertEquals("送了一个掌声", slotText(R.id.gift_top, R.id.tv_desc));
        // Account 10003's balance has dropped from 10 to 6 through these sends.
        assertEquals(6, live.backend.account(10003).balance);

        // Six simulated seconds followed by the wait let both slots time out and hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        live.waitFor(() -> slot(R.id.gift_top).getVisibility() == View.GONE && slot(R.id.gift_bottom).getVisibility() == View.GONE);
    }
}
