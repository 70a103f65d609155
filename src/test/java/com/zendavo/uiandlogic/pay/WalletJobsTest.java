/*
 * End-to-end Robolectric tests of the wallet screen and its records list, run against the test
 * backend from LiveTestSupport. They log in as account 10001, which holds 123456. openWallet
 * starts the wallet the way LiveSDK.Recharge does, and showWallet waits until the five recharge
 * options are laid out and the balance is shown with digit grouping. Order tests check which
 * orders reach the backend and that the balance stays as it was. The records test drives the
 * refresh list with synthetic drags and drawn frames.
 */
package com.zendavo.uiandlogic.pay;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvetia.android.R;
import com.zendavo.uiandlogic.live.LiveSDK;
import com.zendavo.uiandlogic.live.LiveTestSupport;
import com.zendavo.views.VLTitleBar;
import com.zendavo.views.refreshlistview.RefreshAbsListView;
import com.zendavo.views.refreshlistview.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private LiveTestSupport live;
    private ActivityController<WalletRechargeActivity> walletController;
    private WalletRechargeActivity wallet;
    private ListView options;

    @Before
    public void setUp() throws Exception {
        live = new LiveTestSupport();
        // The wallet is expected to render this figure as "123,456".
        live.backend.account(10001).balance = 123456;
        live.initAndLogin("demo-code");
    }

    @After
    public void tearDown() {
        live.close();
    }

    /** Opens the wallet as the host app does (LiveSDK.Recharge) and waits for balance and options. */
    private void openWallet() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The wallet is built from the very intent LiveSDK.Recharge recorded on the host, so any
        // extras that call adds are kept.
        LiveSDK.Recharge(host);
        walletController = Robolectric.buildActivity(WalletRechargeActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        showWallet();
    }

    /** Waits for the wallet's balance and options, also after the screen is recreated. */
    private void showWallet() {
        // Reads the activity again from the controller, because recreate replaces the instance and
        // its views.
        wallet = walletController.get();
        options = wallet.findViewById(R.id.grid_recharge);
        // More than one laid-out child is required because tests click rows by child index.
        live.waitFor(() -> options.getAdapter().getCount() == 5 && options.getChildCount() > 1
                && "123,456".equals(((TextView) wallet.findViewById(R.id.tv_account_number)).getText().toString()));
    }

    private EditText amount() {
        return wallet.findViewById(R.id.edit_input_account);
    }

    private void rechargeNow() {
        wallet.findViewById(R.id.tv_recharge_now).performClick();
        // Runs the work the click posted to the main looper, so its toasts and other effects are
        // in place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(ListView list, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        // One DOWN, ten MOVEs 16 ms apart at evenly spaced y, and an UP at 200 ms, all at x = 100.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // The steps use integer division: from 600 to 300, step 5 lands at 600 + (-300) * 5 /
            // 10 = 450.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass drawing the screen every 16 ms, as the display would (the list settles its header while drawn). */
    private static void drawFrames(Activity activity, int ms) {
        // A 480×800 bitmap canvas gives the decor view something to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Each pass advances 16 ms and then draws, so 2000 ms makes 125 passes.
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void wallet_showsTheBalanceAndTheRechargeOptions() {
        openWallet();

        // The first option's label shows 6.
        assertEquals("6 元", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals("我的账户", ((VLTitleBar) wallet.findViewById(R.id.title_bar)).getTitleView().getText().toString());
    }

    @Test
    public void anEmptyOrZeroAmount_isRefusedWithoutAnOrder() {
        openWallet();

        // With the field empty, the press is refused with a toast.
        rechargeNow();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        amount().setText("0");
        rechargeNow();
        // "0" is refused too, giving a second toast, and no order reaches the backend.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(live.backend.orders().isEmpty());
        assertFalse(wallet.isFinishing());
    }

    @Test
    public void anAmountOverTheLimit_isRefused() {
        openWallet();
        // This is one above the 50000 limit that the toast names.
        amount().setText("50001");

        rechargeNow();

        assertEquals("每次充值上限为50000元人民币", ShadowToast.getTextOfLatestToast());
        assertTrue(live.backend.orders().isEmpty());
    }

    @Test
    public void aCustomAmount_createsAnOrderInCentsAndThePaymentEndsUnpaid() {
        openWallet();
        amount().setText("20");

        rechargeNow();

        // The payment step ends with the wallet finishing; the order has been recorded by then.
        live.waitFor(() -> wallet.isFinishing());
        List<JsonObject> orders = live.backend.orders();
        assertEquals(1, orders.size());
        assertEquals("custom", orders.get(0).get("productId").getAsString());
        // The typed 20 is sent as 2000, an amount in cents, under productId "custom".
        assertEquals(2000, orders.get(0).get("amount").getAsLong());
        // The failure toast carries the error code, and the balance is not credited.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("errcode:6001"));
        assertEquals(123456, live.backend.account(10001).balance);
    }

    @Test
    public void choosingAnOption_afterARotation_clearsTheTypedAmountAndOrdersThatOption() {
        openWallet();
        // recreate mimics a rotation, and showWallet must run again to pick up the new instance.
        walletController.recreate();
        showWallet();
        amount().setText("20");

        // Choosing option 1 empties the typed amount, so its product p30 (3000 cents) is ordered
        // instead of the typed 20.
        options.getChildAt(1).performClick();
        assertEquals("", amount().getText().toString());
        rechargeNow();

        live.waitFor(() -> wallet.isFinishing());
        assertEquals("p30", live.backend.orders().get(0).get("productId").getAsString());
        assertEquals(3000, live.backend.orders().get(0).get("amount").getAsLong());
    }

    @Test
    public void records_listThePagesLoadMoreAtTheBottomAndRefreshOnPull() {
        openWallet();
        ((VLTitleBar) wallet.findViewById(R.id.title_bar)).getRightButton().performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        RechargeListActivity records = Robolectric.buildActivity(RechargeListActivity.class, next).setup().get();
        RefreshListView list = records.findViewById(R.id.list);
        // A one-slot array lets the anonymous listener count footer loads.
        int[] footerLoads = {0};
        // Replaces the list's listener with one that forwards both callbacks to the activity and
        // counts footer loads.
        list.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                records.onHeaderRefresh();
            }

            @Override
            public void onFooterRefresh() {
                footerLoads[0]++;
                records.onFooterRefresh();
            }
        });
        // The first page holds ten records.
        live.waitFor(() -> records.records.size() == 10);
        TextView first = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.name);
        // The record's name shows the amount and RMB, separated by a tab.
        assertEquals("6\tRMB", first.getText().toString());

        // Jumps to the last row, then drags up so the list pulls its footer and loads the next
        // page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 600, 300);
        live.waitFor(() -> records.records.size() == 20);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 600, 300);
        // The third load brings only 3 more, for 23 in all, and sets noMoreData.
        live.waitFor(() -> records.records.size() == 23 && records.noMoreData);
        // Record 22's time is 22 steps of 86400 before 1700000000.
        assertEquals(1700000000L - 22 * 86400, records.records.get(22).getTime());
        // at the end of the records, coming to rest at the bottom asks for no more
        int loads = footerLoads[0];
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.smoothScrollToPosition(list.getCount() - 1);
        // Drawing for two seconds lets the smooth scroll play out; footerLoads must not grow
        // during it.
        drawFrames(records, 2000);
        assertEquals(loads, footerLoads[0]);

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging down from the top pulls the header and refreshes. This drops back to the first
        // ten records and clears noMoreData.
        drag(list, 100, 700);
        live.waitFor(() -> records.records.size() == 10 && !records.noMoreData);
        live.waitFor(() -> "刷新成功".equals(list.getRefreshHeader().getTipsStatusTv().getText().toString()));
        // The header settles back only while the list is drawn, so frames are drawn here.
        drawFrames(records, 2000);
        assertTrue(list.getRefreshHeader().isNormal());
        assertEquals(0, list.getRefreshHeader().getVisiableHeight());
        // A normal state with zero visible height and zero laid-out height means the header has
        // fully collapsed.
        assertEquals(0, list.getRefreshHeader().getHeight());
        // after the refresh the next page loads again
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 600, 300);
        live.waitFor(() -> records.records.size() == 20);
    }
}
