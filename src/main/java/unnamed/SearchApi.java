/*
 * Static pass-throughs to ApiRoutes.API for hot words and search; arguments go through unchanged
 * and the Observable is returned as it is.
 */
package unnamed;

import com.telvetia.android.bean.SearchHotBean;
import com.telvetia.android.bean.SearchResultBean;

import io.reactivex.Observable;

public class SearchApi {

    public static Observable<SearchHotBean> getHotWords(int gameId, String userId) {
        return ApiRoutes.API.hotWords(gameId, userId);
    }

    public static Observable<SearchResultBean> search(int gameId, String userId, String keyword, int type, String requestId) {
        return ApiRoutes.API.search(gameId, userId, keyword, type, requestId);
    }
}
