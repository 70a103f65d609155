/*
 * Hands a user's history query, by type and request id, to the shared ApiRoutes.API service.
 */
package unnamed;

import com.telvetia.android.bean.HistoryBean;

import io.reactivex.Observable;

public class HistoryApi {

    public static Observable<HistoryBean> getHistory(String userId, int type, String requestId) {
        return ApiRoutes.API.history(userId, type, requestId);
    }
}
