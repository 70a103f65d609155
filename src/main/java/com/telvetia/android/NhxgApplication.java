/*
 * Application subclass that sets share-platform keys when it is constructed, keeps a static
 * reference to itself, and in onCreate starts the share API and the push service and sets the
 * analytics debug flag. The push registration id and the launch flag are static, so any code in
 * the process can read them.
 */
package com.telvetia.android;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import com.umeng.analytics.MobclickAgent;
import unnamed.MyApplication;

public class NhxgApplication extends MyApplication {

    {
        // An instance initializer runs when the Application object is constructed, before
        // onCreate, so these keys are in place before UMShareAPI.get is called.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY","YOUR_SINA_APP_SECRET","http://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }


    private static NhxgApplication instance;

    public static String registrationId;
    public static String defaultUserId = "0";
    public static NhxgApplication getInstance() {
        return instance;
    }

    /**
     * H5Activity reads this flag to decide whether leaving it must start MainActivity; nothing in
     * this class sets it.
     */
    public static boolean mainLaunched = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs.
        instance = NhxgApplication.this;
        UMShareAPI.get(this);

        //初始化 JPush
        JPushInterface.setDebugMode(false); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(NhxgApplication.this);     		// 初始化 JPush
        // Read once, straight after init; this class never refreshes the static field.
        registrationId = JPushInterface.getRegistrationID(getApplicationContext());
        Log.e("Application", "[MyReceiver] 接收Registration Id : " + registrationId);

        // 设置是否为debug模式，上线后必须改为false
        MobclickAgent.setDebugMode(false);
    }

}
