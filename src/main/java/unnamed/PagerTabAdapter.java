package unnamed;

import android.content.Context;

import com.zendavo.views.VLStatedButtonBar;

/** Reacts to taps on a tab bar's buttons. */
public abstract class PagerTabAdapter {
    /**
     * The context is accepted but not kept; subclasses hold their own if they need one.
     */
    public PagerTabAdapter(Context context) {
    }

    public abstract void onTabSelected(VLStatedButtonBar tabBar, int position);
}
