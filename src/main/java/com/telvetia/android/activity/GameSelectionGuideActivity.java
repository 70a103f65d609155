/*
 * Full-screen first-run screen where the user picks one of two games or skips. Every path writes
 * true under "game_select_guide", then opens MainActivity and finishes. Picking option 1 or 2 also
 * stores 1 or 2 under selectionKey, shows a toast and reports the choice to the server. The report
 * runs on an io thread, delivers its callbacks on the main thread, and its result is not used.
 */
package com.telvetia.android.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.android.R;
import com.tencent.stat.StatService;

import com.umeng.analytics.MobclickAgent;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.CacheUtils;
import unnamed.LoginApi;
import unnamed.ResultCallback;
import unnamed.UserSession;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GameSelectionGuideActivity extends BaseActivity implements View.OnClickListener {
    private View option1Layout;
    private View option2Layout;

    private TextView option1Title;
    private TextView option2Title;

    private View option1Badge;
    private View option2Badge;
    private int selectedIndex;
    /**
     * Cache key under which the chosen game number, 1 or 2, is stored.
     */
    private String selectionKey = "game";

    @Override
    protected void setupWindow() {
        // Window features must be requested before any content is added, so this runs before the
        // base setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);    //去掉状态栏
        super.setupWindow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_selection_guide;
    }

    @Override
    public void initViews() {
        option1Layout = findViewById(R.id.option1);
        option1Layout.setOnClickListener(this);
        option2Layout = findViewById(R.id.option2);
        option2Layout.setOnClickListener(this);

        option1Title = (TextView) findViewById(R.id.option1_title);
        option2Title = (TextView) findViewById(R.id.option2_title);
        option1Badge =  findViewById(R.id.option1_badge);
        option2Badge =  findViewById(R.id.option2_badge);

        // The skip path logs the event to both analytics services and marks the guide as seen, but
        // stores no game choice.
        findViewById(R.id.later_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(GameSelectionGuideActivity.this, "start_later");
                StatService.trackCustomEvent(GameSelectionGuideActivity.this, "start_later");
                CacheUtils.put(GameSelectionGuideActivity.this, "game_select_guide", true);
                startMainActivity();
            }
        });
    }

    /**
     * finish removes the guide from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The option views map to indices 1 and 2, the cases that save a choice; clicks from other
        // views do nothing.
        switch (v.getId()) {
            case R.id.option1:
                selectOption(1);
                break;

            case R.id.option2:
                selectOption(2);

                break;
        }
    }

    private void selectOption(int index) {
        // This is written before the switch, so any index, including one that matches no case,
        // marks the guide as done.
        CacheUtils.put(GameSelectionGuideActivity.this, "game_select_guide", true);
        switch (index) {
            // This case only restyles the two titles and badges and stays on this screen.
            case 0:
                option1Title.setTextColor(getResources().getColor(R.color.color_024));
                option2Title.setTextColor(getResources().getColor(R.color.color_025));

                option1Badge.setVisibility(View.VISIBLE);
                option2Badge.setVisibility(View.GONE);
                selectedIndex = 0;
                break;

            case 1:
                CacheUtils.put(this, selectionKey, 1);
                // If there is no logged-in uid, the device's unique id is used instead, so
                // logged-out users are reported too.
                String userId = UserSession.getUid(GameSelectionGuideActivity.this);
                if(TextUtils.isEmpty(userId)) {
                    userId = AppUtils.getDeviceUniqueId();     //未登录状态上报
                }
                Toast.makeText(this, "已成功选择英雄联盟", Toast.LENGTH_SHORT).show();
                reportSelection(userId,"1");
                startMainActivity();
                break;

            case 2:
                CacheUtils.put(this, selectionKey, 2);
                // userId declared in the previous case is in scope for the whole switch block, so
                // it is assigned again here.
                userId = UserSession.getUid(GameSelectionGuideActivity.this);
                if(TextUtils.isEmpty(userId)) {
                    userId = AppUtils.getDeviceUniqueId();     //未登录状态上报
                }
                Toast.makeText(this, "已成功选择王者荣耀", Toast.LENGTH_SHORT).show();
                // The report is not awaited: MainActivity starts at once, and this activity
                // finishes while the request is still in flight.
                reportSelection(userId,"2");
                selectedIndex = index;
                startMainActivity();
                break;

            default:
                break;
        }

    }


    /**
     * Sends uid and content ("1" or "2") through LoginApi.selectGame; success is ignored, and
     * errors and failures go only to ResultCallback's own handling.
     */
    public void reportSelection(String uid,String content) {
        LoginApi.selectGame(uid, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onError(int code, String msg, Object params) {
                        super.onError(code, msg, params);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        // The end event pairs with the begin event sent in onResume under the same name, so each
        // visible stretch of this screen is timed.
        StatService.trackCustomEndEvent(this, "trackCustom", "GameSelectionGuideActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        StatService.trackCustomBeginEvent(this, "trackCustom", "GameSelectionGuideActivity");
    }
}
