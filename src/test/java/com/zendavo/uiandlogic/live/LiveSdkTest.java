/*
 * Tests the public LiveSDK entry points under Robolectric against a local backend that
 * LiveTestSupport starts for each test. Each test drives the SDK as a host app would: init and
 * login, starting a room, recharge, logout and uninit. It then checks the global state those calls
 * leave behind in ApiConfig, UserSession, MediaManager and LiveConfig, or the activity the host
 * activity started. setUp builds fresh support and tearDown closes it, so no session, link or
 * backend carries over from one test to the next.
 */
package com.zendavo.uiandlogic.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zendavo.uiandlogic.live.looker.LookerActivity;
import com.zendavo.uiandlogic.pay.WalletRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ApiConfig;
import unnamed.LiveConfig;
import unnamed.MediaManager;
import unnamed.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LiveSdkTest {
    /**
     * Built anew for every test; it holds the backend and the Robolectric Application that the SDK
     * calls receive.
     */
    private LiveTestSupport live;

    @Before
    public void setUp() throws Exception {
        // The constructor starts the backend and publishes its URL before any SDK call, which the
        // ApiConfig check in the first test relies on.
        live = new LiveTestSupport();
    }

    @After
    public void tearDown() {
        // Disconnects the link, clears the session and singletons, and stops the backend.
        live.close();
    }

    @Test
    public void initAndLogin_saveTheLiveSessionAndConnectTheLink() {
        live.initAndLogin("demo-code");

        // Confirms that the SDK is pointed at the backend started in setUp rather than at another
        // address.
        assertEquals(live.backend.baseUrl(), ApiConfig.baseUrl);
        assertEquals("10001", UserSession.getUid(live.app));
        assertEquals("小星", UserSession.getNickname());
        assertTrue(MediaManager.getInstance(live.app).isConnected());
    }

    @Test
    public void startLive_whenTheLoginFails_showsTheToastAndOpensNothing() {
        LiveSDK.Init(live.app, "demo-vendor", "cn");
        // The token is set by hand after Init to a code the login should fail on, so initAndLogin
        // and its wait are not used here.
        LiveConfig.token = "wrong-code";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        LiveSDK.StartLive(host, LiveTestSupport.roomExtra(LiveTestSupport.ROOM), null);

        // The failure only shows once async work runs, so waitFor pumps the main looper until the
        // toast appears; only after that does the null check below mean nothing was started.
        live.waitFor(() -> "初始化房间失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void startLive_whenLoggedIn_opensTheLookerWithTheRoom() {
        live.initAndLogin("demo-code");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        LiveSDK.StartLive(host, LiveTestSupport.roomExtra(LiveTestSupport.ROOM), null);

        // Read straight after StartLive without waiting, so when logged in the looker is started
        // synchronously.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LookerActivity.class.getName(), started.getComponent().getClassName());
        // The room id travels inside the "livedata" bundle built by roomExtra.
        assertEquals(LiveTestSupport.ROOM, started.getBundleExtra("livedata").getString("room_id"));
    }

    @Test
    public void recharge_opensTheWallet() {
        // No login happens first, so Recharge must open the wallet without a session.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        LiveSDK.Recharge(host);

        assertEquals(WalletRechargeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAndUninit_dropTheSessionTheLinkAndTheApp() {
        live.initAndLogin("demo-code");

        LiveSDK.Logout(live.app);
        // Logout runs before Uninit; the last assertion shows Uninit cleared
        // LiveConfig.application.
        LiveSDK.Uninit();

        assertFalse(UserSession.isLoggedIn(live.app));
        assertNull(UserSession.getLoginInfo());
        assertFalse(MediaManager.getInstance(live.app).isConnected());
        assertNull(LiveConfig.application);
    }
}
