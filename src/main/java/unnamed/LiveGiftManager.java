/*
 * Process-wide holder of the looker's gift views. init stores them, onGift shows every gift in the
 * banners and looks it up in GiftManager's list to decide on the animation, and release frees the
 * list view and drops all three.
 */
package unnamed;

import com.zendavo.uiandlogic.live.looker.view.gift.LiveAnimationParentView;
import com.zendavo.uiandlogic.live.looker.view.gift.LiveGiftListView;
import com.zendavo.uiandlogic.live.looker.view.gift.LiveGiftParentView;

/** Routes gifts pushed to the room to the looker's gift banners, and big gifts (types 2 and 4) to the full-screen animation. */
public class LiveGiftManager implements LiveCallbacks.GiftListener {
    private static final LiveGiftManager instance = new LiveGiftManager();
    private LiveGiftParentView parentView;
    private LiveAnimationParentView animationView;
    private LiveGiftListView giftListView;

    public static LiveGiftManager getInstance() {
        return instance;
    }

    public void init(LiveGiftParentView parent, LiveAnimationParentView animation, LiveGiftListView listView) {
        parentView = parent;
        animationView = animation;
        giftListView = listView;
    }

    public void release() {
        if (giftListView != null) {
            giftListView.release();
        }
        parentView = null;
        animationView = null;
        giftListView = null;
    }

    @Override
    public void onGift(HostList.HostItem item) {
        // Before init or after release, gifts are dropped, not queued.
        if (parentView == null) {
            return;
        }
        parentView.addGift(item);
        // Each list entry whose id matches and whose type is big triggers showGift, so two such
        // entries with one id play it twice.
        for (GiftBean gift : GiftManager.getInstance().getGiftList()) {
            if (gift.getId().equals(item.getGiftId()) && (gift.getType() == 2 || gift.getType() == 4)) {
                animationView.showGift(item);
            }
        }
    }
}
