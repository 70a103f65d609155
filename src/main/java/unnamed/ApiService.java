package unnamed;

import com.telvetia.android.bean.CategoryBean;
import com.telvetia.android.bean.VideoListBean;

import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;

public class ApiService {

    /**
     * Removes null values from the caller's own map, so the caller sees that map changed
     * afterwards.
     */
    public static Observable<String> reportAd(Map<String, String> params) {
        // a form field map may hold no null value, and an ad's extra may be missing
        params.values().removeAll(Collections.singleton(null));
        return ApiRoutes.API.reportAd(params);
    }

    public static Observable<CategoryBean> getCategories(int gameId) {
        return ApiRoutes.API.categories(gameId);
    }

    public static Observable<VideoListBean> getVideoList(Map<String, String> params) {
        return ApiRoutes.API.videoList(params);
    }
}
