package unnamed;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.telvetia.android.fragment.LiveChildPageFragment;

/**
 * The live page's two tabs, each a list of live rooms.
 */
public class LivePagerAdapter extends FragmentPagerAdapter {

    public LivePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Every tab gets a fresh fragment with no arguments, so both tabs are the same page type.
        return new LiveChildPageFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
