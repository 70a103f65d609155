/*
 * Static pass-throughs to ApiRoutes.API for splash, game selection and login; each returns the
 * call's Observable as it is, so threading and subscribing are left to the caller.
 */
package unnamed;

import com.telvetia.android.bean.LoginRequestBean;
import com.telvetia.android.bean.LoginResponseBean;
import com.telvetia.android.bean.SplashBean;

import io.reactivex.Observable;

public class LoginApi {

    public static Observable<SplashBean> getSplash() {
        return ApiRoutes.API.splash();
    }

    public static Observable<String> selectGame(String userId, String gameId) {
        return ApiRoutes.API.selectGame(userId, gameId);
    }

    public static Observable<LoginResponseBean> login(LoginRequestBean request) {
        return ApiRoutes.API.login(request);
    }
}
