/*
 * Lets an Activity share a web link to one of five social platforms, or fetch a user's profile
 * from one of three, by turning the class's int platform codes into SHARE_MEDIA values for the
 * social SDK. create builds a manager bound to the Activity. share and login each store the
 * caller's callback in a field and hand the SDK one of two listener fields, which report back
 * through that callback. Because the callback and the chosen platform are fields, a second call
 * replaces the callback of a first call that is still pending. Share attempts and successful
 * shares are both sent to the two analytics services.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.telvetia.android.bean.UmengUserinfoBean;
import com.tencent.stat.StatService;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class SocialShareManager {

	private Activity activity;
	private UMShareAPI shareApi;
	private UMImage shareImage;
	private SHARE_MEDIA platform;
	private static SocialShareManager instance;
	private ShareCallback shareCallback;
	private LoginCallback loginCallback;
	private UmengUserinfoBean userInfo;

	private SocialShareManager(Activity context) {
		this.activity = context;
		this.shareApi = UMShareAPI.get(context);
	}

	public static SocialShareManager create(Activity context) {
		instance = new SocialShareManager(context);
		return instance;
	}

	/** 新浪，微信，微信圈，qq，qq空间 */
	public static int PLATFORM_SINA = 1;
	public static int PLATFORM_WEIXIN = 2;
	public static int PLATFORM_WEIXIN_CIRCLE = 3;
	public static int PLATFORM_QQ = 4;
	public static int PLATFORM_QZONE = 5;

	/**
	 * Builds a web card from the link, title, description and thumbnail and starts the SDK share
	 * flow; the outcome reaches callback through shareListener. For example, code 3 selects
	 * WEIXIN_CIRCLE and logs the event id WEIXIN_CIRCLE as soon as the flow starts, before the
	 * user finishes.
	 */
	public void share(int platform, String title, String text, String targetUrl, String imgUrl,
			ShareCallback callback) {
		shareCallback = callback;
		if (TextUtils.isEmpty(imgUrl)) {
			Bitmap bimap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.umeng_socialize_share_music);
			shareImage = new UMImage(activity, bimap);
		} else {
			shareImage = new UMImage(activity, imgUrl);
		}

		// These ids mark share attempts. The success ids set in shareListener are different
		// (share_...), so attempts and completions are counted apart.
		String eventId = "";
		if (platform == PLATFORM_SINA) {
			this.platform = SHARE_MEDIA.SINA;
			eventId = "SINA";
		} else if (platform == PLATFORM_WEIXIN) {
			this.platform = SHARE_MEDIA.WEIXIN;
			eventId = "WEIXIN";
		} else if (platform == PLATFORM_WEIXIN_CIRCLE) {
			this.platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			eventId = "WEIXIN_CIRCLE";
		} else if (platform == PLATFORM_QQ) {
			this.platform = SHARE_MEDIA.QQ;
			eventId = "QQ";
		} else if (platform == PLATFORM_QZONE) {
			this.platform = SHARE_MEDIA.QZONE;
			eventId = "Qzone";
		} else {
			return;
		}

		UMWeb web = new UMWeb(targetUrl);
		web.setTitle(title);// 标题
		web.setThumb(shareImage); // 缩略图
		web.setDescription(text);// 描述

		new ShareAction(activity)
				.setPlatform(this.platform)
				.setCallback(shareListener)//回调监听器
				.withText("hello")//分享内容
				.withMedia(web).share();
		MobclickAgent.onEvent(activity, eventId);
		StatService.trackCustomEvent(activity, eventId);
	}

	public void login(int platform, LoginCallback callback) {
		loginCallback = callback;
		if (platform == PLATFORM_WEIXIN) {
			this.platform = SHARE_MEDIA.WEIXIN;
		} else if (platform == PLATFORM_SINA) {
			this.platform = SHARE_MEDIA.SINA;
		} else if (platform == PLATFORM_QQ) {
			this.platform = SHARE_MEDIA.QQ;
		} else {
			return;
		}
		shareApi.getPlatformInfo(activity, this.platform, authListener);
	}

	/**
	 * Shared by every share call. Only onResult reaches the caller; errors are logged and cancels
	 * do nothing, so ShareCallback hears only about success.
	 */
	private UMShareListener shareListener = new UMShareListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			if (shareCallback != null) {
				shareCallback.onShareComplete(platform);
			}
			String eventId = "";
			if (platform == SHARE_MEDIA.QQ) {
				eventId = "share_QQ";
			}
			if (platform == SHARE_MEDIA.QZONE) {
				eventId = "share_Qzone";
			}
			if (platform == SHARE_MEDIA.WEIXIN) {
				eventId = "share_wechat";
			}
			if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
				eventId = "share_wechatmoments";
			}
			if (platform == SHARE_MEDIA.SINA) {
				eventId = "share_weibo";
			}
			MobclickAgent.onEvent(activity, eventId);
			StatService.trackCustomEvent(activity, eventId);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	private UMAuthListener authListener =new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Log.e("TAG_UMENG", data.toString());
			if(userInfo == null){
				userInfo = new UmengUserinfoBean();
			}
			// For WEIXIN the uid entry is stored as the union id and openid as the open id. For QQ
			// and SINA, uid itself is stored as the open id.
			if (platform == SHARE_MEDIA.WEIXIN) {
				userInfo.setNickname(data.get("name"));
				userInfo.setUnionid(data.get("uid"));
				userInfo.setImage(data.get("iconurl"));
				userInfo.setOpenId(data.get("openid"));
				userInfo.setGender(data.get("gender"));
			}
			if (platform == SHARE_MEDIA.QQ) {
				userInfo.setNickname(data.get("name"));
				userInfo.setOpenId(data.get("uid"));
				userInfo.setGender(data.get("gender"));
				userInfo.setImage(data.get("iconurl"));
			}
			if (platform == SHARE_MEDIA.SINA) {
				userInfo.setNickname(data.get("name"));
				userInfo.setOpenId(data.get("uid"));
				userInfo.setGender(data.get("gender"));
				userInfo.setImage(data.get("iconurl"));
				
			}
			Log.e("wl", "sucess");
			loginCallback.onLoginComplete(platform, userInfo);
		}

		// Errors and cancels are only logged, and LoginCallback is not called, so the caller gets
		// no reply in these cases.
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Log.e("wl", "error==" + t.getMessage());
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Log.e("wl", "cancle");
		}
	};

	public interface LoginCallback {
		void onLoginComplete(SHARE_MEDIA platform, UmengUserinfoBean info);
	}

	public interface ShareCallback {
		void onShareComplete(SHARE_MEDIA platform);
	}

}
