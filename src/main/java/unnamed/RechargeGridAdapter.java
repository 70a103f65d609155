/*
 * Single-choice adapter over a caller-owned list of RechargeItem. selectedIndex marks the choice
 * and getView paints each row from it; a tap updates it, redraws all rows and announces the choice
 * on the default EventBus.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/** Recharge options as rows ("N 元"); tapping one selects it and clears the typed amount (event 131073). */
public class RechargeGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<RechargeItem> items;
    /**
     * -1 means nothing is chosen; getSelectedItem also returns null for any index outside the
     * list.
     */
    private int selectedIndex = -1;

    public RechargeGridAdapter(Context context, List<RechargeItem> items, int type) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public RechargeItem getSelectedItem() {
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView, and restyles it fully because it
        // may still hold another row's colors.
        TextView row = view instanceof TextView ? (TextView) view : new TextView(context);
        int pad = DisplayUtils.dpToPx(14, context);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        // Cents become whole yuan by integer division, so 1999 shows as "19 元".
        row.setText(items.get(i).getAmount() / 100 + " 元");
        row.setTextColor(i == selectedIndex ? 0xffffffff : 0xff363948);
        row.setBackgroundColor(i == selectedIndex ? 0xffff4d6d : 0xfff2f2f5);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelectedIndex calls notifyDataSetChanged, which recolors the old and the new
                // selection before the event is posted.
                setSelectedIndex(i);
                EventBus.getDefault().post(new LiveEvent(131073));
            }
        });
        return row;
    }
}
