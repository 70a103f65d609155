/*
 * Keeps the logged-in user's token, uid, nickname and avatar in CacheUtils under fixed keys; a
 * non-empty stored token means logged in. The no-argument getters read a UserInfo held only in
 * memory through setLoginInfo, except getUid, which reads the cached uid through
 * LiveConfig.application.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.telvetia.android.bean.LoginResponseBean;

/**
 * 登录保存信息
 */
public class UserSession {
	private static String KEY_TOKEN="token";
	private static String KEY_UID="uid";
	private static String KEY_NICKNAME="nickname";
	private static String KEY_AVATAR="avatar";
	
	public static boolean isLoggedIn(Context context){
		String token=(String) CacheUtils.get(context, KEY_TOKEN, "");
		return !TextUtils.isEmpty(token);
	}
	/**
	 * Counts each code point from 0 to 255 as one and any other as two; for example, "ab中" gives
	 * 4.
	 */
	public static int getByteLength(String s){
        int result = 0;
        int length = s.length();
        for(int i = 0; i < length; i++){
            int codePoint = s.codePointAt(i);
            if(codePoint >= 0 && codePoint <= 255){
                result += 1;
            }
            else{
                result += 2;
            }
        }
        return result;
    }
	public static void saveToken(Context context,String token){
		CacheUtils.put(context, KEY_TOKEN, token);
	}
	public static void saveUid(Context context,String uid){
		CacheUtils.put(context, KEY_UID, uid);
	}
	public static void saveNickname(Context context,String nickname){
		CacheUtils.put(context, KEY_NICKNAME, nickname);
	}
	public static void saveAvatar(Context context,String avatar){
		CacheUtils.put(context, KEY_AVATAR, avatar);
	}
	
	public static String getToken(Context context){
		return (String) CacheUtils.get(context, KEY_TOKEN, "");
	}
	public static String getUid(Context context){
		return (String) CacheUtils.get(context, KEY_UID, "");
	}
	public static String getNickname(Context context){
		return (String) CacheUtils.get(context, KEY_NICKNAME, "");
	}
	public static String getAvatar(Context context){
		return (String) CacheUtils.get(context, KEY_AVATAR, "");
	}
	
	/**
	 * Copies the four cached values, each read with an empty-string default, into a new bean.
	 */
	public LoginResponseBean toLoginResponse(Context context){
		LoginResponseBean b = new LoginResponseBean();
		b.setToken(getToken(context));
		b.setUid(getUid(context));
		b.setAvatar(getAvatar(context));
		b.setNickname(getNickname(context));
		return b;
	}
	
	// The live SDK's no-argument forms: the login profile in memory, the rest from LiveConfig.application.
	private static UserInfo loginInfo;

	public static void setLoginInfo(UserInfo info){
		loginInfo = info;
	}
	public static UserInfo getLoginInfo(){
		return loginInfo;
	}
	public static String getUid(){
		// Returns empty until LiveConfig.application is set; after that it returns the same cached
		// uid as getUid(Context).
		return LiveConfig.application == null ? "" : getUid(LiveConfig.application);
	}
	public static int getVipLevel(){
		// Without setLoginInfo these give level 0, not verified and an empty nickname.
		return loginInfo == null ? 0 : loginInfo.getVipLevel();
	}
	public static boolean isVerified(){
		return loginInfo != null && loginInfo.isVerified();
	}
	public static String getNickname(){
		return loginInfo == null ? "" : loginInfo.getNickname();
	}

	/**
	 * Removes the four keys that isLoggedIn and the getters read. The in-memory loginInfo is left
	 * as it is.
	 */
	public static void clear(Context context){
		CacheUtils.remove(context, KEY_UID);
		CacheUtils.remove(context, KEY_TOKEN);
		CacheUtils.remove(context, KEY_NICKNAME);
		CacheUtils.remove(context, KEY_AVATAR);
	}
}
