/*
 * Holds the process-wide gift list in one singleton. loadGiftList first reports a copy of any list
 * already held, then asks the backend. On success it replaces the held list, starts frame
 * downloads for every gift and reports a copy again; on failure it keeps the old list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The room's gift list: the last list fetched, then a fresh one from the backend (method gift/List); fetches missing gift frames. */
public class GiftManager {
    public interface OnGiftListListener {
        void onListLoaded(List<GiftBean> list, boolean saved);

        void onCachedList(List<GiftBean> list);

        void onFailed();
    }

    public static class GiftListResponse {
        public List<GiftBean> gifts;
    }

    private static final GiftManager instance = new GiftManager();
    private final List<GiftBean> gifts = new ArrayList<>();

    public static GiftManager getInstance() {
        return instance;
    }

    /**
     * Returns the held list itself, not a copy, so it changes when a later load succeeds.
     */
    public List<GiftBean> getGiftList() {
        return gifts;
    }

    public void loadGiftList(final OnGiftListListener listener) {
        if (!gifts.isEmpty()) {
            // Skipped on the first load, when nothing is held yet.
            listener.onCachedList(new ArrayList<>(gifts));
        }
        LinkHostApi.post("gift/List", new ApiCallback<GiftListResponse>() {
            @Override
            public void onSuccess(GiftListResponse data) {
                // Cleared even when the answer has no gifts, so an empty answer empties the list.
                gifts.clear();
                if (data != null && data.gifts != null) {
                    gifts.addAll(data.gifts);
                }
                for (GiftBean gift : gifts) {
                    GiftResourceCache.getInstance().download(gift, null, null);
                }
                listener.onListLoaded(new ArrayList<>(gifts), true);
            }

            @Override
            public void onFailure(ApiError error, int code, String msg, GiftListResponse data) {
                listener.onFailed();
            }
        });
    }
}
