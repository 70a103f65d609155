/*
 * Keeps one process-wide FIFO of danmu for the rows of one container. attach hooks every row to
 * this manager, onDanMu queues each message and offers queued items to the rows, and rows take or
 * return items through next and putBack. release empties the queue, recycles busy row views and
 * unhooks the rows, so attach must run again before rows pull.
 */
package unnamed;

import android.view.View;

import com.zendavo.uiandlogic.live.looker.view.danmu.LiveDanMuContainerView;
import com.zendavo.uiandlogic.live.looker.view.danmu.LiveDanMuRowView;

import java.util.LinkedList;

/** Queues incoming danmu and feeds them to idle rows of the container; rows pull the next one when an item has flown far enough. */
public class LiveDanMuManager implements DanMuSourceProvider<DanMuBean>, LiveCallbacks.DanMuListener {
    public static final int ROWS = 2;
    private static final LiveDanMuManager instance = new LiveDanMuManager();
    /**
     * Shared by onDanMu and the row callbacks; putBack and refused offers go back to the head, so
     * arrival order is kept.
     */
    private final LinkedList<DanMuBean> queue = new LinkedList<>();
    private LiveDanMuContainerView container;

    public static LiveDanMuManager getInstance() {
        return instance;
    }

    public void attach(LiveDanMuContainerView view) {
        container = view;
        view.setRows(ROWS, LiveDanMuRowView.TYPE_NORMAL);
        for (LiveDanMuRowView row : view.getDanMuViewList()) {
            row.setDanMuSourceProvider(this);
        }
    }

    public void release() {
        queue.clear();
        if (container != null) {
            for (LiveDanMuRowView row : container.getDanMuViewList()) {
                row.recycleBusyViews();
                row.setDanMuSourceProvider(null);
            }
        }
        container = null;
    }

    @Override
    public void onDanMu(DanMuMessage message) {
        queue.add(message);
        // With no container attached, the message only waits in the queue.
        if (container == null) {
            return;
        }
        for (LiveDanMuRowView row : container.getDanMuViewList()) {
            DanMuBean bean = queue.poll();
            if (bean == null) {
                return;
            }
            // A row that is visible or refuses the item hands it back to the head, so the next row
            // is offered the same item.
            if (row.getVisibility() == View.VISIBLE || !row.tryAddItem(bean)) {
                queue.addFirst(bean);
            }
        }
    }

    @Override
    public DanMuBean next() {
        return queue.poll();
    }

    @Override
    public void putBack(DanMuBean item) {
        queue.addFirst(item);
    }
}
