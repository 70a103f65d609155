/*
 * A bottom sheet with three options that each start a third-party login through SocialShareManager
 * and then register the result with the server. onClick records loginType, starts the platform
 * login and dismisses the dialog at once. The platform callback later passes the user info to
 * loginWithUserInfo, which builds a LoginRequestBean and sends it through LoginApi. Results are
 * saved to UserSession and posted on the greenrobot EventBus, and a listener given through the
 * second constructor is told of success or failure. onClick casts the context to Activity, so an
 * Activity context is needed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.android.bean.LoginRequestBean;
import com.telvetia.android.bean.LoginResponseBean;
import com.telvetia.android.bean.UmengUserinfoBean;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginDialog extends Dialog implements
		View.OnClickListener {

	private TextView firstOption;
	private TextView secondOption;
	private TextView thirdOption;

	public interface LoginListener {
		void onLoginSuccess(LoginResponseBean bean);
		void onLoginFailed();
		void onDismiss();
		void onCancel();
		void onLoginStart();
		void onFinish();
	}

	/**
	 * Codes 0, 1 and 2 go to the server as the request type. loginType stays -1 until an option is
	 * clicked.
	 */
	private int typeWechat = 0;
	private int typeQq = 1;
	private int typeWeibo = 2;
	private int loginType = -1;
	private Context context;
	private LoginListener listener;
	private LoginRequestBean loginRequest; 
	
	public LoginDialog(Context context) {
		super(context, R.style.MyLoginDialog);
		this.context = context;
		setContentView(R.layout.dialog_login);
		initViews();
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params); 
	}
	
	
	public LoginDialog(Context context,LoginListener listener) {
		super(context, R.style.MyLoginDialog);
		this.context = context;
		this.listener = listener;
		setContentView(R.layout.dialog_login);
		initViews();
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The width is the default display's width in pixels; reading it casts the context to
		// Activity, whereas the first constructor uses MATCH_PARENT instead.
		Display d = ((Activity)this.context).getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();  
        window.setAttributes(p); 
	}
	

	private void initViews() {
		firstOption = (TextView) findViewById(R.id.tv_dialog_option1);
		firstOption.setOnClickListener(this);
		secondOption = (TextView) findViewById(R.id.tv_dialog_option2);
		secondOption.setOnClickListener(this);
		thirdOption = (TextView) findViewById(R.id.tv_dialog_option3);
		thirdOption.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_dialog_option1:
			loginType = typeWechat;
			// The platform codes passed to SocialShareManager differ from the loginType codes.
			SocialShareManager.create((Activity) context).login(
					SocialShareManager.PLATFORM_WEIXIN, new SocialShareManager.LoginCallback() {
						@Override
						public void onLoginComplete(SHARE_MEDIA p,
								UmengUserinfoBean userinfo) {
							if (userinfo != null) {
								loginWithUserInfo(userinfo);
							}else{
								Toast.makeText(context, "获取信息失败",Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;

		case R.id.tv_dialog_option2:
			loginType = typeQq;
			SocialShareManager.create((Activity) context).login(
					SocialShareManager.PLATFORM_QQ, new SocialShareManager.LoginCallback() {
						@Override
						public void onLoginComplete(SHARE_MEDIA p,
								UmengUserinfoBean userinfo) {
							if (userinfo != null) {
								loginWithUserInfo(userinfo);
							}else{
								Toast.makeText(context, "获取信息失败",Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;

		case R.id.tv_dialog_option3:
			loginType = typeWeibo;
			SocialShareManager.create((Activity) context).login(
					SocialShareManager.PLATFORM_SINA, new SocialShareManager.LoginCallback() {
						@Override
						public void onLoginComplete(SHARE_MEDIA p,
								UmengUserinfoBean userinfo) {
							if (userinfo != null) {
								loginWithUserInfo(userinfo);
							}else{
								Toast.makeText(context, "获取信息失败",Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		}
		// Runs right after the login is started and before its callback. The callback therefore
		// relies on the stored context and loginType fields, not on the dialog still being shown.
		dismiss();
	}
	
	private void loginWithUserInfo(UmengUserinfoBean userinfo){
		int gender = 0;
		String uid = "";
		// The gender maps "女" to 2 and "男" to 1; any other value, null included, stays 0. It is
		// sent as a string, for example "2".
		if("女".equals(userinfo.getGender())){
			gender = 2;
		}else if("男".equals(userinfo.getGender())){
			gender = 1;
		}
		// WeChat uses the unionid, while QQ and Weibo use the openId. If loginType is still -1,
		// the uid stays "".
		if(loginType==typeWechat){
			uid = userinfo.getUnionid();
		}else if(loginType==typeWeibo){
			uid = userinfo.getOpenId();
		}else if(loginType==typeQq){
			uid = userinfo.getOpenId();
		}
			loginRequest = new LoginRequestBean();
			loginRequest.setThirdUid(uid);
			loginRequest.setType(loginType);
			loginRequest.setAvatar(userinfo.getImage());
			loginRequest.setNickname(userinfo.getNickname());
			loginRequest.setSex(""+gender);
			
			LoginApi.login(loginRequest)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new ResultCallback<LoginResponseBean>(context) {
				@Override
				public void onSuccess(LoginResponseBean bean) {
					// A null response body counts as failure. Both paths post a LoginResponseBean
					// on EventBus, so subscribers see the result even without a listener.
					if(bean!=null){
						UserSession.saveAvatar(context, bean.getAvatar());
						UserSession.saveNickname(context, bean.getNickname());
						UserSession.saveToken(context, bean.getToken());
						UserSession.saveUid(context, bean.getUid());
						bean.setSucessLogin(true);
						EventBus.getDefault().post(bean);
						if(listener!=null)
							listener.onLoginSuccess(bean);
					}else{
						LoginResponseBean fail = new LoginResponseBean();
						fail.setSucessLogin(false);
						EventBus.getDefault().post(fail);
						if(listener!=null)
							listener.onLoginFailed();
					}
				}
				
				@Override
				public void onError(int code, String desc, Object extra) {
					super.onError(code, desc, extra);
					// Only codes 10009 and 10010 post the failure event and notify the listener.
					// Other codes get only ResultCallback's base handling above.
					if(code==10009||code==10010){
						LoginResponseBean bean = new LoginResponseBean();
						bean.setSucessLogin(false);
						EventBus.getDefault().post(bean);
						if(listener!=null)
							listener.onLoginFailed();
					}
				}
			});
		}

}
