/*
 * Builds the "my" tab: profile state, the chosen game name and the cache size, plus entries for
 * login, game choice, feedback, cache clearing, about and logout. refreshUserInfo fills the view
 * on creation, and onHiddenChanged refreshes the game name when the tab is shown again. Login
 * changes arrive as LoginResponseBean events on the EventBus, to which the fragment is registered
 * from onCreate to onDestroy, across view recreations. Logout clears the session locally and posts
 * a failed-login bean so other subscribers can react.
 */
package com.telvetia.android.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.telvetia.android.R;
import com.telvetia.android.activity.AboutUsActivity;
import com.telvetia.android.activity.GameSelectionGuideActivity;
import com.telvetia.android.base.BaseFragment;
import com.telvetia.android.bean.LoginResponseBean;
import com.tencent.stat.StatService;

import unnamed.CacheManager;
import unnamed.UserSession;
import org.greenrobot.eventbus.EventBus;
import unnamed.ImageLoadUtils;
import unnamed.LoginDialog;
import android.support.annotation.NonNull;
import unnamed.CacheUtils;
import com.umeng.analytics.MobclickAgent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabMyFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 101;

    private View rootView;
    private ImageView avatarView;
    private TextView loginText;
    private TextView nicknameText;
    private RelativeLayout gameSelectLayout;
    private TextView gameNameText;
    private RelativeLayout feedbackLayout;
    private RelativeLayout clearCacheLayout;
    private TextView cacheSizeText;
    private RelativeLayout aboutLayout;
    private RelativeLayout logoutLayout;
    private TextView logoutText;

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so events are delivered for the
        // fragment's whole lifetime; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_my, null);
        initViews(rootView);
        refreshUserInfo();
        return rootView;
    }

    private void initViews(View rootView){
        avatarView = (ImageView) rootView.findViewById(R.id.iv_my_avatar);
        loginText = (TextView) rootView.findViewById(R.id.tv_my_login);
        loginText.setOnClickListener(this);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_my_nickname);
        gameSelectLayout = (RelativeLayout) rootView.findViewById(R.id.layout_game_select);
        gameSelectLayout.setOnClickListener(this);
        gameNameText = (TextView) rootView.findViewById(R.id.tv_game_name);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.layout_feedback);
        feedbackLayout.setOnClickListener(this);
        clearCacheLayout = (RelativeLayout) rootView.findViewById(R.id.layout_clear_cache);
        clearCacheLayout.setOnClickListener(this);
        cacheSizeText = (TextView) rootView.findViewById(R.id.tv_cache_size) ;
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_about);
        aboutLayout.setOnClickListener(this);
        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);
        logoutText = (TextView) rootView.findViewById(R.id.tv_logout);
        logoutText.setOnClickListener(this);
    }

    private void refreshUserInfo() {
        // The size text is replaced only when non-empty; otherwise the layout's text stays.
        if (!TextUtils.isEmpty(CacheManager.getInstance().getCacheSize())) {
            cacheSizeText.setText(CacheManager.getInstance().getCacheSize());
        }
        updateGameName();
        // Only the logged-in state is applied here; when logged out, the layout's default
        // visibilities remain.
        if (UserSession.isLoggedIn(getContext())) {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(UserSession.getNickname(getContext()));
            loginText.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            // The same placeholder drawable is used while loading and on error.
            ImageLoadUtils.loadImageCached(avatarView, UserSession.getAvatar(getContext()), R.drawable.ic_head, R.drawable.ic_head);
            logoutLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_login:
                new LoginDialog(getContext()).show();
                break;
            case R.id.layout_game_select:
                startActivity(new Intent(getContext(), GameSelectionGuideActivity.class));
                break;
            case R.id.layout_feedback:
                // Camera permission is needed before feedback opens; if it is denied, the request
                // result decides in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
                } else {
                    FeedbackAPI.openFeedbackActivity();
                }
                break;
            case R.id.layout_clear_cache:
                // The text is reset only when clearing reports success.
                if (CacheManager.getInstance().clearCache()) {
                    cacheSizeText.setText("0KB");
                }
                break;
            case R.id.layout_about:
                startActivity(new Intent(getContext(), AboutUsActivity.class));
                break;
            case R.id.tv_logout:
                // The session is cleared first, then the views are switched to the logged-out
                // state.
                UserSession.clear(getContext());
                nicknameText.setVisibility(View.GONE);
                loginText.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                logoutLayout.setVisibility(View.GONE);
                // Posted with success false; this fragment's own handler ignores it, and other
                // subscribers can use it to update.
                LoginResponseBean loginResponseBean=new LoginResponseBean();
                loginResponseBean.setSucessLogin(false);
                EventBus.getDefault().post(loginResponseBean);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginResponseBean loginResponseBean) {
        if (loginResponseBean.isSucessLogin()) {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(loginResponseBean.getNickname());
            loginText.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadImageCached(avatarView, loginResponseBean.getAvatar(), R.drawable.ic_head, R.drawable.ic_head);
            logoutLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateGameName() {
        // Reads the same "game" cache key as the home tab, defaulting to 1; ids 1 and 2 map to the
        // two game titles, and any other value leaves the text unchanged.
        int gameId = (Integer) CacheUtils.get(getContext(), "game", 1);
        if (gameId == 1) {
            gameNameText.setText("英雄联盟");
        }
        if (gameId == 2) {
            gameNameText.setText("王者荣耀");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The game is re-read whenever the tab is shown again after being hidden, so a change to
        // the cached choice shows up.
        if (!hidden) {
            updateGameName();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST:
                // An empty result array, as when the request is interrupted, counts as a denial;
                // the toast tells the user where in system settings to grant the permission.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(getContext(), "您可在“设置”>“应用”>“权限”中配置权限", Toast.LENGTH_SHORT).show();
                } else {
                    FeedbackAPI.openFeedbackActivity();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match between onResume and onPause so the analytics start and end
        // pair up.
        MobclickAgent.onPageStart("TabMyFragement");
        StatService.trackCustomBeginEvent(getContext(), "trackCustom", "TabMyFragement");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TabMyFragement");
        StatService.trackCustomEndEvent(getContext(), "trackCustom", "TabMyFragement");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
