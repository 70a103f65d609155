/*
 * Binds a caller-owned list of live rooms to ListView rows. getView inflates item_live_list only
 * when no recycled view is given, then rebinds the title, nickname and cover on every call, so a
 * reused row shows the current room.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.android.bean.LiveListBean;

import java.util.List;

/**
 * Rows of live rooms: cover, title and the anchor's nickname.
 */
public class LiveListAdapter extends BaseAdapter {
    private final Context context;
    private final List<LiveListBean.ListBean> items;

    public LiveListAdapter(Context context, List<LiveListBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its room when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_list, parent, false);
        }
        LiveListBean.ListBean item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_live_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_live_nickname)).setText(item.getNickname());
        // bg_default goes in both drawable arguments of the cached load.
        ImageLoadUtils.loadImageCached((ImageView) convertView.findViewById(R.id.iv_live_cover), item.getCover(),
                R.drawable.bg_default, R.drawable.bg_default);
        return convertView;
    }
}
