/*
 * Public entry point to the live-streaming SDK. It keeps vendor, area, credentials and the share
 * handler in LiveConfig's static fields, and from there drives login, the link-host lookup and
 * screen launches. Login and StartLive both send LoginInner's passport request. On success they
 * save the uid, token and login info through UserSession and call GetLinkHost, whose host:port
 * reply configures MediaManager and connects it. The callbacks read LiveConfig.application, which
 * Init sets and Uninit clears.
 */
package com.zendavo.uiandlogic.live;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zendavo.uiandlogic.live.looker.LookerActivity;
import com.zendavo.uiandlogic.pay.WalletRechargeActivity;

import unnamed.Logger;
import unnamed.ModuleInit;
import unnamed.ApiError;
import unnamed.MediaManager;
import unnamed.ApiRequest;
import unnamed.HttpExecutor;
import unnamed.UrlBuilder;
import unnamed.ApiCallback;
import unnamed.LiveConfig;
import unnamed.ApiConfig;
import unnamed.SessionManager;
import unnamed.UserSession;
import unnamed.LinkHostInfo;
import unnamed.UserInfo;
import unnamed.LinkHostApi;
import unnamed.RoomManager;
import unnamed.SdkInit;

public final class LiveSDK {

    /**
     * 分享处理
     */
    public interface ShareHandler {

        /**
         * Target networks that a ShareHandler receives in ShareInfo.platform.
         */
        enum SharePlatform {
            weibo, weixin, weixincircle, qq, qqzone
        }

        /**
         * Plain holder with public fields, handed to share(); nothing here checks that its fields
         * are set.
         */
        class ShareInfo {
            public String title;
            public String content;
            public String imageUrl;
            public String targetUrl;
            public SharePlatform platform;
        }

        void share(Context context, ShareInfo shareInfo);
    }

    /**
     * SDK初始化
     */
    public static void Init(Application app, String vendor, String area) {
        // These statics are set before ApiConfig.init() and the module setup, so anything that
        // reads them from LiveConfig during those calls sees the new values.
        LiveConfig.vendor = vendor;
        LiveConfig.application = app;
        LiveConfig.area = area;
        ApiConfig.init();

        ModuleInit.init(app);
        SdkInit.init(app, true);

        MediaManager.init(app);
        RoomManager.getInstance().prepare();
        Logger.log("MediaSdk", "初始化MediaSdk");
        // Only an already stored session triggers the link-host lookup here; a new user gets it
        // after Login or StartLive succeeds.
        if (UserSession.isLoggedIn(app)) {
            GetLinkHost();
        }
    }

    /**
     * Asks the server for the media link host, then points MediaManager at it and connects.
     * Failures are only logged, so no caller is told about them.
     */
    private static void GetLinkHost() {
        LinkHostApi.fetch(new ApiCallback<LinkHostInfo>() {
            @Override
            public void onSuccess(LinkHostInfo linkHostInfo) {
                Logger.log("jdoe", "onSuccess");
                try {
                    // 地址格式为 host:port
                    String[] network = linkHostInfo.address.split(":");
                    MediaManager.getInstance(LiveConfig.application).setLinkHost(network[0], Integer.valueOf(network[1]));
                    MediaManager.getInstance(LiveConfig.application).connect();
                } catch (Throwable e) {
                    Logger.log("jdoe", "catch");
                }
            }

            @Override
            public void onFailure(ApiError apiError, int errorCode, String errorMsg, LinkHostInfo result) {
                Logger.log("jdoe", "onFailure");
            }
        });
    }

    /**
     * Sdk反初始化
     */
    public static void Uninit() {
        // Only these two references are cleared; vendor, token and the saved session remain.
        LiveConfig.application = null;
        LiveConfig.shareHandler = null;
    }

    /**
     * 用户登陆
     */
    public static void Login(String requestID, String token) {
        // The credentials are kept in LiveConfig because LoginInner reads them from there, not
        // from parameters.
        LiveConfig.requestId = requestID;
        LiveConfig.token = token;
        LoginInner(new ApiCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo result) {
                try {
                    // Exceptions while saving are swallowed, and a throw here also skips
                    // GetLinkHost. A failed login reports nothing.
                    UserSession.saveUid(LiveConfig.application, String.valueOf(result.getUid()));
                    UserSession.saveToken(LiveConfig.application, result.getToken());
                    UserSession.setLoginInfo(result.loginInfo);
                    GetLinkHost();
                } catch (Throwable e) {
                }
            }

            @Override
            public void onFailure(ApiError apiError, int errorCode, String errorMsg, UserInfo result) {
            }
        });
    }

    /**
     * Posts the stored vendor, request id and token to the passport endpoint.
     */
    private static void LoginInner(ApiCallback<UserInfo> h) {
        // The result goes only to h; this method stores nothing itself.
        ApiRequest<UserInfo> request = new ApiRequest<>(ApiRequest.POST, UrlBuilder.build(ApiConfig.baseUrl, "api/passport"), h);

        request.addParam("source", LiveConfig.vendor);
        request.addParam("rid", LiveConfig.requestId);
        request.addParam("code", LiveConfig.token);
        request.addParam("method", "user/Activate");
        HttpExecutor.execute(request);
    }

    /**
     * 用户登出
     */
    public static void Logout(Context context) {
        SessionManager.logout(context);
    }

    /**
     * 开始直播
     *
     * @param extra   跳转到直播间的extra
     */
    public static void StartLive(final Context context, Bundle extra, LiveSDK.ShareHandler shareHandler) {
        // A null context makes the whole call a no-op, and in that case the share handler is not
        // stored either.
        if (context != null) {
            LiveConfig.shareHandler = shareHandler;
            final Intent intent = new Intent(context, LookerActivity.class);
            if (extra != null) {
                intent.putExtra("livedata", extra);
            }
            // Both a stored session and in-memory login info are needed. Within this class
            // setLoginInfo is called only from the login callbacks, so a stored session without
            // login info still sends a passport request.
            if (UserSession.isLoggedIn(context) && UserSession.getLoginInfo() != null) {
                context.startActivity(intent);
            } else {
                // The dialog cannot be cancelled, so it blocks the screen until a passport
                // callback dismisses it.
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setTitle("初始化直播间，请稍候");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                LoginInner(new ApiCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo result) {
                        try {
                            UserSession.saveUid(LiveConfig.application, String.valueOf(result.getUid()));
                            UserSession.saveToken(LiveConfig.application, result.getToken());
                            UserSession.setLoginInfo(result.loginInfo);
                        } catch (Throwable e) {
                        }

                        // Unlike Login, this runs even when saving failed. It also runs before the
                        // finishing check, so the media connection is attempted even if the caller
                        // is gone.
                        GetLinkHost();
                        // If the starting Activity is finishing, the callback returns without
                        // dismissing the dialog or opening the live room.
                        if ((context instanceof Activity && ((Activity) context).isFinishing()))
                            return;

                        dialog.dismiss();
                        context.startActivity(intent);

                    }

                    @Override
                    public void onFailure(ApiError apiError, int errorCode, String errorMsg, UserInfo result) {
                        // Same finishing check as onSuccess, before touching the dialog or
                        // showing the toast.
                        if ((context instanceof Activity && ((Activity) context).isFinishing()))
                            return;
                        dialog.dismiss();
                        Toast.makeText(context, "初始化房间失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * 充值
     */
    public static void Recharge(Context context) {
        // Opens the wallet recharge screen directly, with no login check.
        context.startActivity(new Intent(context, WalletRechargeActivity.class));
    }
}
