package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.telvetia.android.bean.CategoryBean;

import java.util.List;

/**
 * Builds one VideoListFragment per category. The page title is the category name, and the fragment
 * gets the category id in a Bundle under categoryId.
 */
public class TabPagerAdapter extends ee {
    private List<CategoryBean.ListBean> categories;

    public TabPagerAdapter(eb mgr, List<CategoryBean.ListBean> categories) {
        super(mgr);
        this.categories = categories;
    }

    @Override
    public Fragment a(int pos) {
        Bundle data = new Bundle();
        data.putString("categoryId", categories.get(pos).getCategoryId());
        VideoListFragment fragment = new VideoListFragment();
        fragment.g(data);
        return fragment;
    }

    @Override
    public int b() {
        return categories.size();
    }

    @Override
    public CharSequence c(int pos) {
        return categories.get(pos).getCategoryName();
    }
}
