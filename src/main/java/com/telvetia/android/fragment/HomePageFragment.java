/*
 * Builds the home tab: a strip of category titles bound to a ViewPager of category pages for the
 * chosen game, plus toolbar buttons for the drawer, search and history, and a tip that can be
 * dismissed. On view creation initGame picks the game id from the cached "game" value, lets the
 * arguments override it, and sets the matching header background. setupTabs then fills the shared
 * categories list from a cached CategoryBean or a bundled JSON asset and wires up the indicator
 * and pager. fetchCategories then requests the server's list in the background and only stores it
 * in the cache, so fresh tabs appear the next time the view is built.
 */
package com.telvetia.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvetia.android.R;
import com.telvetia.android.activity.HistoryActivity;
import com.telvetia.android.activity.MainActivity;
import com.telvetia.android.activity.SearchActivity;
import com.telvetia.android.base.BaseFragment;
import com.telvetia.android.bean.CategoryBean;
import com.telvetia.android.widget.MySimplePagerTitleView;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.ApiService;
import unnamed.CacheUtils;
import unnamed.TabPagerAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import unnamed.UserSession;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import unnamed.AssetUtils;
import unnamed.JsonUtils;
import unnamed.LoginDialog;
import android.support.annotation.NonNull;
import unnamed.ResultCallback;
import io.reactivex.schedulers.Schedulers;
import com.umeng.analytics.MobclickAgent;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Game ids as stored under the "game" cache key and passed as the "gameId" argument; 1 is also
     * the fallback when nothing is cached.
     */
    private static final int LOL = 1;
    private static final int KINGS_GLORY = 2;
    private ViewPager viewPager;
    private TabPagerAdapter tabAdapter;
    /**
     * One list is shared by the title navigator and TabPagerAdapter; setupTabs clears and refills
     * it in place, so index i in the titles matches page i in the pager.
     */
    private List<CategoryBean.ListBean> categories = new ArrayList<>();
    private View rootView;
    /**
     * Overwritten in initGame before any use.
     */
    private int gameId = 1;       //lol
    private LinearLayout gameLayout;
    private ImageView menuButton;
    private ImageView searchButton;
    private ImageView historyButton;
    private RelativeLayout tipLayout;
    private ImageView tipCloseButton;
    private boolean loaded;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params are not resolved against
        // a container.
        rootView = inflater.inflate(R.layout.fragment_homepage, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Views must be bound before initGame, which sets gameLayout's background and, through
        // setupIndicator, reads rootView.
        initViews(rootView);
        initGame();
        return rootView;
    }

    private void initViews(View v) {
        tipLayout = (RelativeLayout) v.findViewById(R.id.tip_layout);
        tipLayout.setOnClickListener(this);
        tipCloseButton = (ImageView) v.findViewById(R.id.btn_tip_close);
        tipCloseButton.setOnClickListener(this);
        gameLayout = (LinearLayout) v.findViewById(R.id.layout_game);
        menuButton = (ImageView) v.findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);
        searchButton = (ImageView) v.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        historyButton = (ImageView) v.findViewById(R.id.btn_history);
        historyButton.setOnClickListener(this);
    }

    private void initGame() {
        // The cached choice is read first, defaulting to 1 when there is no "game" entry.
        gameId = (Integer) CacheUtils.get(getActivity(), "game", LOL);   //默认lol
        Bundle bundle = getArguments();
        // An argument bundle always overrides the cache; if it lacks "gameId", getInt yields 0,
        // which matches neither game, so no background is set and setupTabs has no game-specific
        // source.
        if (bundle != null) {
            gameId = bundle.getInt("gameId");
        }
        if (gameId == LOL) {
            gameLayout.setBackgroundResource(R.drawable.icon_lol);
        }
        if (gameId == KINGS_GLORY) {
            gameLayout.setBackgroundResource(R.drawable.icon_kings);
        }
        // Tabs are built synchronously from the cache or assets before the network request starts;
        // the request result only refreshes the cache.
        setupTabs();
        fetchCategories();
    }

    /**
     * Per-game cache keys; fetchCategories writes under the same keys that setupTabs reads.
     */
    private final String lolTabKey = "tab_lol";
    private final String kingTabKey = "tab_king";

    private void setupTabs() {
        // This empty bean is used only when gameId matches neither game.
        CategoryBean tabBean = new CategoryBean();
        // Both cached beans are read whatever the game, but only the one for the current game is
        // used.
        CategoryBean lolBean = (CategoryBean) CacheUtils.readObject(getActivity(), lolTabKey);
        CategoryBean kingBean = (CategoryBean) CacheUtils.readObject(getActivity(), kingTabKey);
        try {
            if (gameId == LOL) {
                // With nothing cached yet, for example before any successful fetch, the bundled
                // asset for that game is used.
                if (lolBean == null) {
                    lolBean = JsonUtils.fromJson(AssetUtils.readAsset(getActivity(), "tab_lol.json"), CategoryBean.class);
                }
                tabBean = lolBean;
            }
            if (gameId == KINGS_GLORY) {
                if (kingBean == null) {
                    kingBean = JsonUtils.fromJson(AssetUtils.readAsset(getActivity(), "tab_king.json"), CategoryBean.class);
                }
                tabBean = kingBean;
            }
            // The list is refilled element by element rather than reassigned, because the same
            // list reference goes to the pager adapter below and is read by the navigator adapter.
            categories.clear();
            for (int i = 0; i < tabBean.getList().size(); i++) {
                categories.add(tabBean.getList().get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same "list_tab" event goes to both analytics services, here and on every page
        // selection.
        MobclickAgent.onEvent(getContext(), "list_tab");
        StatService.trackCustomEvent(getContext(), "list_tab");

        // The indicator is bound to viewPager before the adapter is set; both read the categories
        // list filled above.
        setupIndicator();
        tabAdapter = new TabPagerAdapter(getChildFragmentManager(), categories);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                MobclickAgent.onEvent(getContext(), "list_tab");
                StatService.trackCustomEvent(getContext(), "list_tab");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(tabAdapter);
    }

    private void setupIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // A pivot of 0.25 scrolls the selected title to about a quarter of the strip's width
        // instead of the centre.
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The null guard holds even though the field is initialised at its declaration.
                return categories == null ? 0 : categories.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Normal titles are drawn at size 16 in a pale colour and the selected title at
                // size 17 in white, matching the white line indicator.
                MySimplePagerTitleView simplePagerTitleView = new MySimplePagerTitleView(context);
                simplePagerTitleView.setText(categories.get(index).getCategoryName());
                simplePagerTitleView.setNormalColor(Color.parseColor("#fddfc8"));
                simplePagerTitleView.setSelectedColor(Color.WHITE);
                simplePagerTitleView.setmNormalSize(16);
                simplePagerTitleView.setmSelectedSize(17);
                // Tapping a title moves the pager to that index; the page change then moves the
                // indicator through ViewPagerHelper.bind.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the indicator's own line width instead of the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                // 2 dp is converted to pixels for the screen density.
                indicator.setYOffset(UIUtil.dip2px(context, 2));
                indicator.setColors(Color.parseColor("#ffffff"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void fetchCategories() {
        // The request runs on the io scheduler and its callback on the main thread.
        ApiService.getCategories(gameId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<CategoryBean>() {
                    @Override
                    public void onSuccess(CategoryBean categoryBean) {
                        if (gameId == LOL) {
                            CacheUtils.saveObject(getContext(), lolTabKey, categoryBean);
                        }
                        if (gameId == KINGS_GLORY) {
                            CacheUtils.saveObject(getContext(), kingTabKey, categoryBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go to ResultCallback's default handling only.
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                // The cast requires the host activity to be MainActivity; the button toggles its
                // drawer.
                if (((MainActivity) getActivity()).isDrawerOpen()) {
                    ((MainActivity) getActivity()).closeDrawer();
                } else {
                    ((MainActivity) getActivity()).openDrawer();
                }
                break;
            case R.id.btn_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.btn_history:
                // History needs a login; without one the login dialog is shown instead of opening
                // the screen.
                if (!UserSession.isLoggedIn(getContext())) {
                    new LoginDialog(getContext()).show();
                } else {
                    startActivity(new Intent(getContext(), HistoryActivity.class));
                }
                break;
            // Tapping the tip body only hides it, while the close button also opens the drawer
            // before hiding it.
            case R.id.tip_layout:
                tipLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_tip_close:
                ((MainActivity) getActivity()).openDrawer();
                tipLayout.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end must use the same name string as onPause so each analytics service
        // can pair the visit.
        MobclickAgent.onPageStart("HomePageFragement");
        StatService.trackCustomBeginEvent(getContext(), "trackCustom", "HomePageFragement");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HomePageFragement");
        StatService.trackCustomEndEvent(getContext(), "trackCustom", "HomePageFragement");
    }

}
