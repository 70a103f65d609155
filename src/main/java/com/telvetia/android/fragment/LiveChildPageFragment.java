package com.telvetia.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.zendavo.uiandlogic.live.LiveSDK;
import com.telvetia.android.NhxgApplication;
import com.telvetia.android.R;
import com.telvetia.android.base.BaseListFragment;
import com.telvetia.android.bean.LiveListBean;
import com.telvetia.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.UserSession;
import unnamed.AppUtils2;
import unnamed.LiveApi;
import unnamed.LiveListAdapter;
import android.support.annotation.NonNull;
import unnamed.ResultCallback;
import io.reactivex.schedulers.Schedulers;

/**
 * Live list page, loaded lazily the first time it becomes visible, with pull-to-refresh and
 * load-more paging.
 */
public class LiveChildPageFragment extends BaseListFragment implements AdapterView.OnItemClickListener, LoadMoreListView.LoadMoreListener {
    private LoadMoreListView listView;
    private LiveListAdapter listAdapter;
    private View rootView;
    private View loadingView;
    private SwipeRefreshLayout refreshLayout;
    private boolean viewCreated;
    private boolean needLoad = true;

    private String userId = "";
    private String requestId = "0";
    private List<LiveListBean.ListBean> liveItems = new ArrayList<>();


    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // The live SDK is initialised on every view creation and torn down in onDestroyView, so
        // the two stay paired.
        LiveSDK.Init(getActivity().getApplication(), "sina", "");
        if (UserSession.isLoggedIn(getActivity())) {
            LiveSDK.Login(UserSession.getUid(getActivity()), UserSession.getToken(getActivity()));
        }
        // On reuse the cached view must be detached from its old parent, or adding it to a new
        // container fails because it already has a parent.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
            // Reset here because the early return skips the assignment below.
            viewCreated = true; //重用的时候viewCreated在此处设置为true
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_live_child_page, container, false);
        loadingView = rootView.findViewById(R.id.layout_loading);
        listView = (LoadMoreListView) rootView.findViewById(R.id.listview);
        listView.setFooterBgColor(R.color.white);
        listView.setLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        listAdapter = new LiveListAdapter(getActivity(), liveItems);
        listView.setAdapter(listAdapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.refresh_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestId = "0";
                loadList(0);
            }
        });
        // Guest id is used when logged out, and a default id when both are empty, so requests
        // always carry a user id.
        if (UserSession.isLoggedIn(getActivity())) {
            userId = UserSession.getUid(getActivity());
        } else {
            userId = AppUtils2.getDeviceId3(getActivity());
        }
        if (TextUtils.isEmpty(userId)) {
            userId = NhxgApplication.defaultUserId;
        }
        viewCreated = true;     //此处也需要设置true
        loadOnVisible();
        return rootView;
    }

    @Override
    protected void loadOnVisible() {
        if (!viewCreated || !isVisibleToUser)
            return;
        // needLoad makes the first load run once, on the first time both the view exists and the
        // page is visible.
        if (needLoad) {
            // requestId "0" starts a fresh list; each response supplies the id used by the next
            // load-more.
            requestId = "0";
            loadList(-1);
            needLoad = false;
        }
    }

    // mode: -1 first load, 0 refresh, 1 load more
    private void loadList(final int mode) {
        LiveApi.getLiveList(userId, mode, requestId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<LiveListBean>(getActivity()) {
                    @Override
                    public void onSuccess(LiveListBean liveListBean) {
                        hideLoading();
                        // A null body or list changes nothing, and the requestId stays as it was.
                        if (liveListBean != null && liveListBean.getList() != null) {
                            requestId = liveListBean.getRequestId();
                            // First load and refresh replace the list; load-more (mode 1)
                            // appends.
                            if (mode == 0 || mode == -1)
                                liveItems.clear();
                            if (liveListBean.getList().size() > 0) {
                                liveItems.addAll(liveListBean.getList());
                            } else {
                                // An empty page marks the end of the list.
                                listView.setFooterText("已加载全部");
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();
                        // On failure the footer is ended with an empty message, so further
                        // load-more is stopped.
                        listView.setFooterText("");
                    }
                });
    }

    private void hideLoading() {
        listView.showFooter();
        loadingView.setVisibility(View.GONE);
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LiveSDK.Uninit();
    }

    @Override
    public void onLoadMore() {
        loadList(1);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opening a room requires login; taps from guests are ignored.
            if (UserSession.isLoggedIn(getActivity())) {
                LiveListBean.ListBean item = liveItems.get(position);
                Bundle data = new Bundle();
                data.putString("live_url", item.getLiveUrl());
                data.putString("room_id", item.getRoomId());
                data.putString("uid", item.getAnchorId());
                LiveSDK.StartLive(getActivity(), data,null);
            }
    }
}
