/*
 * Shows a selectable list of recharge packages inside a pager page. newInstance stores the type in
 * the arguments, and onCreate copies it into the type field. onViewCreated builds an empty item
 * list and the grid adapter, and onActivityCreated, which runs after it, fills that list from
 * RechargeApi. Only TYPE_CUSTOM triggers the request, so any other type leaves the list empty. The
 * host sets and reads the selection through setSelectedIndex and getSelectedItem.
 */
package com.zendavo.uiandlogic.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zendavo.uiandlogic.live.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.LiveConfig;
import com.telvetia.android.R;
import android.support.annotation.NonNull;
import unnamed.RechargeApi;
import unnamed.RechargeGridAdapter;
import unnamed.RechargeItem;
import unnamed.RechargeResponse;

/**
 * 充值金额列表显示
 *
 */
public class RechargeFragment extends BaseFragment {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_CUSTOM = 1;

    /**
     * Stays -1 when the fragment has no arguments. That value matches neither TYPE constant, so
     * nothing is loaded.
     */
    private int type = -1;

    private RechargeGridAdapter adapter = null;

    private ListView listView = null;

    private List<RechargeItem> items;

    public static RechargeFragment newInstance(int type) {
        RechargeFragment fragment = new RechargeFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yaobosdk_fragment_recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, @NonNull  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = findView(view, R.id.grid_recharge);

        items = new ArrayList<RechargeItem>();


        adapter = new RechargeGridAdapter(getActivity(), items, type);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@NonNull Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In the fragment lifecycle this runs after onViewCreated, so items and adapter are
        // already set when the callbacks use them.
        loadRecharges();
    }

    private void loadRecharges() {
        if (type == TYPE_CUSTOM) {
            RechargeApi.getRechargeList(new ApiCallback<RechargeResponse>() {
                @Override
                public void onSuccess(RechargeResponse response) {
                    // destroyed comes from BaseFragment. Checking it keeps a late answer from
                    // touching the list or showing a toast after the fragment is gone.
                    if (!destroyed) {
                        // A null or empty list shows the same toast as a failed request. Items are
                        // appended rather than replaced, so each load adds to what is already
                        // shown.
                        if (response.items != null && response.items.size() > 0) {
                            items.addAll(response.items);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(LiveConfig.application, "网络开小差了，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(ApiError code, int rc, String message, RechargeResponse response) {
                    if (!destroyed) {
                        Toast.makeText(LiveConfig.application, "网络开小差了，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Both accessors check adapter because it is null until onViewCreated runs. Before that,
     * setSelectedIndex does nothing and getSelectedItem returns null.
     */
    public void setSelectedIndex(int idx) {
        if (adapter != null) {
            adapter.setSelectedIndex(idx);
        }
    }

    public RechargeItem getSelectedItem() {
        return adapter == null ? null : adapter.getSelectedItem();
    }

}
