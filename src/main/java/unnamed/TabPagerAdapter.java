/*
 * Supplies one VideoListFragment per category to a pager, passing each category's id as the
 * fragment argument "categoryId" and using the category name as the tab title.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.app.FragmentManager;

import com.telvetia.android.bean.CategoryBean;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<CategoryBean.ListBean> categories;

    public TabPagerAdapter(FragmentManager mgr, List<CategoryBean.ListBean> categories) {
        super(mgr);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int pos) {
        // FragmentPagerAdapter calls getItem when it holds no fragment for this position yet, so
        // the id is put in the arguments before the fragment is returned.
        Bundle data = new Bundle();
        data.putString("categoryId", categories.get(pos).getCategoryId());
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return categories.get(pos).getCategoryName();
    }
}
