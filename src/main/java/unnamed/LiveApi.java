/*
 * Hands a user's live list query, by type and request id, to the shared ApiRoutes.API service.
 */
package unnamed;

import com.telvetia.android.bean.LiveListBean;

import io.reactivex.Observable;

public class LiveApi {

    public static Observable<LiveListBean> getLiveList(String userId, int type, String requestId) {
        return ApiRoutes.API.liveList(userId, type, requestId);
    }
}
