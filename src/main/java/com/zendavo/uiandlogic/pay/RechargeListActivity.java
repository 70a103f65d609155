/*
 * Shows the user's recharge history as a paged pull-to-refresh list. onCreate wires the list,
 * adapter and refresh listener, then loads the first page. A header pull reloads from page 1, and
 * a footer pull asks for the page held in the page field. page, noMoreData and records are shared
 * by loadRecords, the refresh callbacks and the inner adapter, which reads records directly.
 * Answers that arrive while the activity is finishing are ignored.
 */
package com.zendavo.uiandlogic.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavo.uiandlogic.live.base.BaseFragmentActivity;
import com.zendavo.views.VLTitleBar;
import com.zendavo.views.refreshlistview.RefreshAbsListView;
import com.zendavo.views.refreshlistview.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiError;
import com.telvetia.android.R;
import unnamed.RechargeApi;
import unnamed.RechargeRecord;
import unnamed.RechargeRecordResponse;
import unnamed.TitleBarUtils;

/**
 * 充值记录
 *
 */
public class RechargeListActivity extends BaseFragmentActivity implements RefreshAbsListView.OnRefreshListener {

    RefreshListView listView;
    RechargeAdapter adapter;

    /**
     * The next page to request. Refresh resets it to 1, and each answer takes the value from
     * response.nextPage.
     */
    int page = 1;
    /**
     * Set when a load-more answer has hasMore false or when a load-more fails. onFooterRefresh
     * then only closes the footer, and only a refresh through loadRecords(true) clears the flag
     * again.
     */
    boolean noMoreData = false;

    List<RechargeRecord> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yaobosdk_activity_recharge_list);

        initTitleBar();

        listView = findView(R.id.list);
        listView.setFooterRefreshEnable(true);
        listView.setOnRefreshListener(this);
        adapter = new RechargeAdapter();
        listView.setAdapter(adapter);
        loadRecords(true);
    }

    private void initTitleBar() {
        VLTitleBar titleBar = (VLTitleBar) findViewById(R.id.title_bar);
        TitleBarUtils.setBackButton(titleBar, R.string.yaobosdk_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitleBarUtils.setTitle(titleBar, "充值记录", Color.BLACK, Color.WHITE);
    }

    private void loadRecords(final boolean isRefresh) {
        // Resetting before the request lets a refresh start over even after paging has stopped,
        // for example after a failed load-more.
        if (isRefresh) {
            noMoreData = false;
            page = 1;
            listView.setFooterRefreshNoMore(false);
        }
        RechargeApi.getRechargeRecords(page, new ApiCallback<RechargeRecordResponse>() {
            @Override
            public void onSuccess(RechargeRecordResponse response) {
                if (!isFinishing()) {
                    // A refresh is accepted only when it returns at least one record. A load-more
                    // is accepted even when empty, so nextPage and hasMore still update.
                    if ((response.records != null && response.records.size() > 0) || !isRefresh) {

                        // Example: a refresh that returns 10 records with nextPage 2 clears the
                        // list, shows those 10 and sets page to 2, so the next footer pull
                        // requests page 2. hasMore is checked only on load-more.
                        if (isRefresh) {
                            listView.setHeaderRefreshFinish(true);
                            records.clear();
                            page = response.nextPage;
                        } else {
                            listView.setFooterRefreshFinish();
                            page = response.nextPage;
                            if (!response.hasMore) {
                                listView.setFooterRefreshNoMore(true);
                                noMoreData = true;
                            }
                        }
                        if (response.records != null) {
                            records.addAll(response.records);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // An empty refresh keeps the records already shown and only closes the
                        // header and shows the toast.
                        listView.setHeaderRefreshFinish(true);
                        Toast.makeText(RechargeListActivity.this, "没有充值记录", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(ApiError code, int rc, String message, RechargeRecordResponse response) {
                if (!isFinishing()) {
                    // A failed refresh keeps the shown records while page stays at 1. A failed
                    // load-more stops paging until the next refresh.
                    if (isRefresh) {
                        listView.setHeaderRefreshFinish(true);
                    } else {
                        listView.setFooterRefreshFinish();
                        listView.setFooterRefreshNoMore(true);
                        noMoreData = true;
                    }
                    Toast.makeText(RechargeListActivity.this, "没有充值记录", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onHeaderRefresh() {
        loadRecords(true);
    }

    @Override
    public void onFooterRefresh() {
        // Once paging has stopped, the footer is closed without sending a request.
        if (noMoreData) {
            listView.setFooterRefreshFinish();
        } else {
            loadRecords(false);
        }
    }

    class RechargeAdapter extends BaseAdapter {

        private RechargeAdapter() {}

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // Rows are inflated once and then reused. The ViewHolder stored in the tag avoids
                // repeating the three view lookups on reuse.
                view = getLayoutInflater().inflate(R.layout.yaobosdk_cell_with_drawals, viewGroup ,false);
                holder = new ViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.stateView = (TextView) view.findViewById(R.id.state);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Divides the stored amount by 100 for display. This is the same factor by which
            // submitRecharge in WalletRechargeActivity multiplies a typed amount.
            holder.nameView.setText(records.get(i).getAmount() / 100 +"\tRMB");
            holder.nameView.setTextColor(0xff7f7f7f);
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd\t\t\tHH:mm");
            // getTime is treated as seconds and multiplied by 1000, because Date takes
            // milliseconds; for example, 60 becomes 60000 ms. Every row shows the same fixed
            // status text below.
            holder.timeView.setText(format.format(new Date(records.get(i).getTime() * 1000L)));
            holder.stateView.setText("充值成功");
            holder.stateView.setTextColor(0xffcdcdcd);
            return view;
        }

        class ViewHolder {
            TextView nameView;
            TextView timeView;
            TextView stateView;
        }
    }
}
