/*
 * Hosts two live-stream pages in a ViewPager, with two text tabs above it and an explanation
 * button that opens a popup. Tab taps and swipes both go through selectTab, which styles the
 * active tab, so the labels stay in step with the page. Before any tap or swipe, the tab styling
 * comes from the layout.
 */
package com.telvetia.android.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.android.R;
import com.telvetia.android.base.BaseFragment;

import unnamed.LivePagerAdapter;
import android.support.annotation.NonNull;
import unnamed.PopupDialog;

public class LivePageFragment extends BaseFragment implements View.OnClickListener {

    private TextView secondTab;
    private TextView firstTab;
    private ViewPager viewPager;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_livepage, null);
        ImageView imagebutton = (ImageView) view.findViewById(R.id.btn_explain);
        imagebutton.setOnClickListener(this);
        firstTab = (TextView) view.findViewById(R.id.tv_first_tab);
        secondTab = (TextView) view.findViewById(R.id.tv_second_tab);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.live_viewpager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        LivePagerAdapter livePagerAdapter = new LivePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(livePagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step when the user swipes.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_explain:
                // The popup content is inflated fresh on each tap, and its btn_know button
                // dismisses the dialog.
                final View popup = LayoutInflater.from(getContext()).inflate(R.layout.item_live_popup, null);
                View button = popup.findViewById(R.id.btn_know);
                final PopupDialog dialog = new PopupDialog(getContext(), popup, R.style.dialog);
                dialog.show();
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.tv_first_tab:
                // The tab is styled at once; setCurrentItem then fires onPageSelected, which calls
                // selectTab again when the page actually changes.
                selectTab(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_second_tab:
                selectTab(1);
                viewPager.setCurrentItem(1);
                break;

        }
    }

    /**
     * The active tab gets the primary colour at size 17 and the inactive one grey at size 16;
     * indexes other than 0 and 1 change nothing.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0:
                firstTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                firstTab.setTextSize(17);
                secondTab.setTextColor(getResources().getColor(R.color.c999));
                secondTab.setTextSize(16);
                break;
            case 1:
                secondTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                secondTab.setTextSize(17);
                firstTab.setTextColor(getResources().getColor(R.color.c999));
                firstTab.setTextSize(16);
                break;
        }
    }

}
