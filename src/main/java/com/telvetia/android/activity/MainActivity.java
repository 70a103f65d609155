/*
 * Hosts the home screen: a DrawerLayout whose drawer holds the login header, the game and app tab
 * entries and a version label, with a HomeTabFragment in the content container. initViews
 * registers on EventBus, fills the header from UserSession, restores the last tab from CacheUtils,
 * adds the fragment and asks for storage and phone-state permissions. Tapping a tab entry updates
 * the highlight and list visibility, saves the choice, swaps in a new fragment after 300 ms and
 * reports the choice through LoginApi.selectGame. Login results posted on EventBus switch the
 * drawer header, and two back presses within two seconds end the process.
 */
package com.telvetia.android.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.android.NhxgApplication;
import com.telvetia.android.R;
import com.telvetia.android.bean.LoginRequestBean;
import com.telvetia.android.bean.LoginResponseBean;
import com.tencent.stat.StatService;
import com.umeng.socialize.UMShareAPI;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import unnamed.BaseActivity;
import unnamed.LoginApi;
import unnamed.LoginDialog;
import unnamed.HomeTabFragment;
import unnamed.ResultCallback;
import unnamed.AppUtils;
import unnamed.ImageLoadUtils;
import unnamed.CacheUtils;
import unnamed.StatusBarUtils;
import unnamed.UserSession;
import com.umeng.analytics.MobclickAgent;
import unnamed.AppManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener, LoginDialog.LoginListener{

    private static final int PERMISSION_REQUEST_CODE = 2;

    private DrawerLayout drawerLayout;
    private FrameLayout contentContainer;
    private HomeTabFragment contentFragment;
    private RelativeLayout drawerMenu;
    private View userInfoLayout;
    private TextView loginButton;
    private ImageView avatarView;
    private TextView nicknameText;

    private View gameTabButton;
    private View appTabButton;

    private TextView gameTabText;
    private TextView appTabText;
    private TextView versionText;

    private LoginDialog loginDialog;

    /**
     * SearchActivity reads the same cache key "game" to pick its game type, so the tab stored here
     * also decides what search queries.
     */
    private String tabStorageKey = "game";

    /**
     * These values are what selectTab's case labels 0, 1 and 2 match and what gets stored under
     * tabStorageKey.
     */
    private int TAB_NONE = 0;
    private int TAB_GAME = 1;
    private int TAB_APP = 2;
    private int TAB_UNSET = -1;

    /**
     * Set only by selectTab. onClick compares against it to decide whether a tap just closes the
     * drawer or switches content.
     */
    private int currentTab;

    private View gameListView;
    private View appListView;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the exit
     * toast.
     */
    private long lastBackPressTime = 0;

    @Override
    protected int getLayoutId() {
        return 2130968606;
    }

    @Override
    public void initViews() {
        // Lets onEventMainThread receive LoginResponseBean posts. onDestroy unregisters, so the
        // bus keeps no reference to a destroyed activity.
        EventBus.getDefault().register(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentContainer = (FrameLayout) findViewById(R.id.content_container);
        drawerMenu = (RelativeLayout) findViewById(R.id.drawer_menu);
        userInfoLayout = findViewById(R.id.left_user_signed_layout);
        loginButton = (TextView) findViewById(R.id.left_login_btn);
        loginButton.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.left_user_avatar);
        nicknameText = (TextView) findViewById(R.id.left_user_nickname);
        gameTabButton = findViewById(R.id.left_navi_game_list);
        gameTabButton.setOnClickListener(this);
        appTabButton = findViewById(R.id.left_navi_app_list);
        appTabButton.setOnClickListener(this);
        gameTabText = (TextView) findViewById(R.id.left_navi_game_text);
        appTabText = (TextView) findViewById(R.id.left_navi_app_text);
        versionText = (TextView) findViewById(R.id.left_version);
        gameListView = findViewById(R.id.list_game_games);
        appListView = findViewById(R.id.list_game_apps);

        versionText.setText("内涵峡谷v"+ AppUtils.getVersionName(this));

        // The header state comes from the stored session at start. Later changes arrive only
        // through onEventMainThread.
        if (UserSession.isLoggedIn(this)) {
            userInfoLayout.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            nicknameText.setText(UserSession.getNickname(this));
            ImageLoadUtils.loadImageCached(avatarView, UserSession.getAvatar(this), 2130837717, 2130837717);
        } else {
            userInfoLayout.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.VISIBLE);
        }

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float offset) {

            }

            @Override
            public void onDrawerStateChanged(int state) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }
        });

        // ARGB value: black at alpha 0x80, so content behind the open drawer is dimmed by about
        // half.
        drawerLayout.setScrimColor(0x80000000);
        StatusBarUtils.translucentStatusBar(this);

        // With nothing cached the default TAB_NONE (0) is used. selectTab(0) shows the game list
        // but neither saves a value nor closes the drawer, so the key stays empty until the user
        // picks a tab. The (int) cast relies on the stored value being an Integer, which is what
        // selectTab writes.
        currentTab = (int) CacheUtils.get(MainActivity.this, tabStorageKey, TAB_NONE);

        selectTab(currentTab);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // contentFragment is assigned only here, so both branches end up adding one
        // HomeTabFragment to content_container.
        if(contentFragment==null){
            contentFragment = new HomeTabFragment();
            fragmentTransaction.add(R.id.content_container, contentFragment);
        }else{
            fragmentTransaction.add(R.id.content_container, contentFragment);
        }
        fragmentTransaction.commit();

        // Runs after the fragment transaction is committed, so the permission dialog appears over
        // the built screen.
        requestStoragePermissions();
    }

    @Override
    public void initData() {
        NhxgApplication.mainLaunched = true;
    }

    /**
     * The three drawer helpers all act on drawerMenu as the drawer child of drawerLayout.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerMenu);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(drawerMenu);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerMenu);
    }

    @Override
    public void onClick(View view) {
        // Created on every click and captured by the delayed Runnable. When the tapped tab is
        // already current, the transaction is never committed and is simply dropped.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final Bundle args = new Bundle();
        switch (view.getId()) {
            case R.id.left_navi_game_list:
                if (currentTab == TAB_GAME) {
                    closeDrawer();
                    break;
                } else {
                    selectTab(TAB_GAME);
                    // selectTab has already closed the drawer and set currentTab to TAB_GAME.
                    // After 300 ms the captured transaction replaces the content with a new
                    // HomeTabFragment whose "gameId" argument is currentTab, here 1.
                    gameTabButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            args.putInt("gameId", currentTab);
                            HomeTabFragment fragment = new HomeTabFragment();
                            fragment.setArguments(args);
                            transaction.replace(R.id.content_container, fragment);
                            transaction.commit();

                        }
                    }, 300);
                }
                // Reached only when a different tab was picked, because the same-tab branch breaks
                // out above. The report uses the session uid, or the device id when the uid is
                // empty, with type "1".
                userId = UserSession.getUid(this);
                if (TextUtils.isEmpty(userId)) {
                    userId = AppUtils.getDeviceUniqueId();
                }
                reportSelection(userId, "1");
                break;
            case R.id.left_navi_app_list:
                // There is no break here, so the report below with type "2" runs whether or not
                // the app tab was already current.
                if (currentTab == TAB_APP) {
                    closeDrawer();
                } else {
                    selectTab(TAB_APP);
                    appTabButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            args.putInt("gameId", currentTab);
                            HomeTabFragment fragment = new HomeTabFragment();
                            fragment.setArguments(args);
                            transaction.replace(R.id.content_container, fragment);
                            transaction.commit();
                        }
                    }, 300);

                }
                userId = UserSession.getUid(this);
                if (TextUtils.isEmpty(userId)) {
                    userId = AppUtils.getDeviceUniqueId();
                }
                reportSelection(userId, "2");
                break;
            case R.id.left_login_btn:
                // A new dialog is built on each tap, with this activity as its LoginListener.
                loginDialog = new LoginDialog(this, this);
                loginDialog.show();
                break;
        }
    }

    /**
     * Case 0 gives the same highlight and list as case 1 but skips closing the drawer and saving.
     * Cases 1 and 2 save the tab under tabStorageKey. Any other value changes nothing, so
     * currentTab keeps the value it was given.
     */
    private void selectTab(int tabId) {
        switch (tabId) {
            case 0:
                gameTabText.setTextColor(getResources().getColor(2131361884));
                appTabText.setTextColor(getResources().getColor(2131361824));
                gameListView.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.GONE);
                currentTab = TAB_NONE;
                break;
            case 1:
                gameTabText.setTextColor(getResources().getColor(2131361884));
                appTabText.setTextColor(getResources().getColor(2131361824));
                gameListView.setVisibility(View.VISIBLE);
                appListView.setVisibility(View.GONE);
                closeDrawer();
                CacheUtils.put(MainActivity.this, tabStorageKey, TAB_GAME);
                currentTab = TAB_GAME;
                break;
            case 2:
                gameTabText.setTextColor(getResources().getColor(2131361824));
                appTabText.setTextColor(getResources().getColor(2131361884));
                closeDrawer();
                gameListView.setVisibility(View.GONE);
                appListView.setVisibility(View.VISIBLE);
                CacheUtils.put(MainActivity.this, tabStorageKey, TAB_APP);
                currentTab = TAB_APP;
                break;
        }
    }

    private void requestStoragePermissions() {
        // The request is skipped only when shouldShowRequestPermissionRationale returns true for
        // both permissions. If either returns false, both permissions are requested together under
        // code 2.
        if (!MPermissions.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE)
                || !MPermissions.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE, PERMISSION_REQUEST_CODE)) {
            MPermissions.requestPermissions(MainActivity.this, PERMISSION_REQUEST_CODE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onLoginSuccess(LoginResponseBean loginResponse) {
    }

    @Override
    public void onLoginFailed() {
        Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the header from the login response itself rather than from UserSession, the same
     * layout used for a stored session in initViews.
     */
    private void showUserInfo(LoginResponseBean loginResponse) {
        userInfoLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.INVISIBLE);
        nicknameText.setText(loginResponse.getNickname());
        ImageLoadUtils.loadImageCached(avatarView, loginResponse.getAvatar(), 2130837717, 2130837717);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions looks up the result by request code and, through the proxy class, calls the
        // method annotated for code 2.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @PermissionGrant(PERMISSION_REQUEST_CODE)
    public void onStoragePermissionGranted() {

    }

    @PermissionDenied(PERMISSION_REQUEST_CODE)
    public void onStoragePermissionDenied() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two presses exit only if they are within 2000 ms. For example, a first press at t shows
        // the toast and stores t. A second press at t+1500 exits, while one at t+2500 shows the
        // toast again and resets the timer. The event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // MobclickAgent.onKillProcess is called before System.exit so analytics is told
                // before the process ends.
                AppManager.getInstance().exitApp(this);
                MobclickAgent.onKillProcess(MainActivity.this);
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so screens started by that library get their results
        // back.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Login results posted on EventBus update the drawer header. A failed login switches the
     * header back to the login button. A null event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginResponseBean loginResponse) {
        if (loginResponse != null) {
            if (loginResponse.isSucessLogin()) {
                showUserInfo(loginResponse);
            } else {
                userInfoLayout.setVisibility(View.INVISIBLE);
                loginButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears the flag set in initData so other code can tell the main screen is gone.
        NhxgApplication.mainLaunched = false;
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        // Ends the StatService custom event that onResume begins under the same name, so each
        // visible period is timed.
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        StatService.trackCustomEndEvent(this, "trackCustom", "MainActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        StatService.trackCustomBeginEvent(this, "trackCustom", "MainActivity");
    }

    private LoginRequestBean loginRequest;
    /**
     * Scratch value shared by both tab branches of onClick, overwritten before each report.
     */
    private String userId;


    /**
     * The request runs on the io scheduler and delivers on the main thread. Success is ignored,
     * and errors and failures go only to ResultCallback's own handling. The type is "1" for the
     * game tab and "2" for the app tab.
     */
    public void reportSelection(final String userId, String type) {
        LoginApi.selectGame(userId, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(int code, String message, Object data) {
                super.onError(code, message, data);
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
            }
        });
    }

}
