/*
 * Gives every item, first and last included, the same space on one side only.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Space between list items: below each item (512, vertical) or right of it (256, horizontal). */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = 512;
    private final int space;
    private final int orientation;

    public SpacingDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than 512 counts as horizontal; with space 8, vertical gives a
        // bottom offset of 8, and 256 or 0 give a right offset of 8.
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, space);
        } else {
            outRect.set(0, 0, space, 0);
        }
    }
}
