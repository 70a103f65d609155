package unnamed;

import android.content.Context;

import com.zendavo.views.VLStatedButtonBar;

/** Reacts to taps on a tab bar's buttons. */
public abstract class PagerTabAdapter {
    protected final Context context;

    public PagerTabAdapter(Context context) {
        this.context = context;
    }

    public abstract void onTabSelected(VLStatedButtonBar tabBar, int position);
}
