/*
 * Shows a paged history list. initData resets the paging cursor and loads a refresh (type -1), and
 * the LoadMoreListView calls onLoadMore to fetch the next page (type 1). Each successful response
 * carries a requestId, which becomes the cursor for the next request. The server returns records
 * grouped by time; these are flattened into HistoryListBean rows in which only the first row of
 * each group carries the time. The rows go into the records list that the adapter shares.
 */
package com.telvetia.android.activity;

import android.view.View;
import android.widget.TextView;

import com.telvetia.android.R;
import com.telvetia.android.bean.HistoryBean;
import com.telvetia.android.bean.HistoryListBean;
import com.telvetia.android.widget.LoadMoreListView;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import com.umeng.analytics.MobclickAgent;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.HistoryAdapter;
import unnamed.HistoryApi;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ResultCallback;
import unnamed.UserSession;
import unnamed.WindowUtils;

public class HistoryActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener{

    /**
     * The same list instance is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private List<HistoryListBean> records = new ArrayList<>();
    private HistoryAdapter adapter;

    private View emptyView;
    private View loadingView;
    private LoadMoreListView listView;
    /**
     * Paging cursor sent with each request; "0" starts from the first page and is replaced by each
     * response's requestId.
     */
    private String requestId = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initViews() {
        WindowUtils.initWindow(this);
        ((TextView) findViewById(R.id.title_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = findViewById(R.id.loading_layout);
        emptyView = findViewById(R.id.empty_layout);
        listView = (LoadMoreListView) findViewById(R.id.listview);
        listView.setFooterBgColor(R.color.color_005);
        listView.setLoadMoreListener(this);
        adapter = new HistoryAdapter(this, records);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        requestId = "0";
        loadRecords(-1);
    }

    // type: -1 下拉刷新, 1 加载更多
    private void loadRecords(final int type) {
        // The logged-in uid is used if there is one, otherwise the device id, so history also
        // loads for logged-out users.
        String user_id;
        if(UserSession.isLoggedIn(this)){
            user_id = UserSession.getUid(this);
        }else{
            user_id = AppUtils.getDeviceId(this);
        }
        HistoryApi.getHistory(user_id, type, requestId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<HistoryBean>() {
                    @Override
                    public void onSuccess(HistoryBean historyBean) {
                        // A success hides both overlays and shows the footer before checking the
                        // body.
                        emptyView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        listView.showFooter();
                        if (historyBean != null
                                && historyBean.getRecords() != null) {
                            // The cursor only advances when records are present; a null body keeps
                            // the old one.
                            requestId = historyBean.getRequestId();

                            List<HistoryListBean> list = new ArrayList<>();
                            for(HistoryBean.RecordsBean bean : historyBean.getRecords()){
                                HistoryListBean historyListBean;
                                String time = bean.getTime();
                                // A group with time "t1" and 3 items yields 3 rows: the first has
                                // time "t1", and the other two have no time set.
                                for(int i=0;i<bean.getList().size();i++) {
                                    historyListBean = new HistoryListBean();
                                    historyListBean.setListBean(bean.getList().get(i));
                                    if(i == 0){
                                        historyListBean.setTime(time);
                                    }
                                    list.add(historyListBean);
                                }
                            }
                            int size = list.size();
                            if (size > 0) {
                                if (type == -1) {
                                    records.clear();
                                    // The count is of flattened rows: two groups of 3 and 4 items
                                    // give 7 rows, so the footer is left alone, while 5 rows would
                                    // mark everything as loaded.
                                    if (size < 7) {
                                        listView.setFooterText("已加载全部");
                                    }
                                }
                                // On load-more, the new rows are appended after the existing ones;
                                // on refresh they replace them.
                                records.addAll(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty page on either type marks the end of the list.
                                listView.setFooterText("已加载全部");
                            }
                            if (records.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On load-more, a null body or a null record list leaves the list and
                            // footer as they are.
                            if (type == -1) {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setFooterText("已加载全部");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        // On failure the loaded rows stay, and the footer text is cleared instead
                        // of showing the end message.
                        emptyView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        listView.setFooterText("");
                    }

                });
    }

    @Override
    public void onLoadMore() {
        // Uses the requestId saved from the last successful response as the cursor.
        loadRecords(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        StatService.trackCustomEndEvent(this, "trackCustom", "HistoryActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        StatService.trackCustomBeginEvent(this, "trackCustom", "HistoryActivity");
    }
}
