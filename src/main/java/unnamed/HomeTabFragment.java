/*
 * Builds the home screen's category tabs for one game. The game id comes from the cached "game"
 * value or the fragment arguments, and the tab list comes from a cached CategoryBean or a bundled
 * JSON asset. A MagicIndicator title strip is then bound to a ViewPager whose adapter is built
 * from the same categories list. Once the pager exists, categories are fetched from the server and
 * only written to the cache, so they shape the tabs the next time the view is created. Header
 * buttons toggle the host drawer, open search or history, and dismiss the banner.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class HomeTabFragment extends BaseFragment implements View.OnClickListener {

	private TabPagerAdapter tabAdapter;
	/**
	 * Read directly by the title navigator's adapter and passed to TabPagerAdapter; setupPager
	 * clears and refills it before either is set up.
	 */
	private List<CategoryBean.ListBean> categories = new ArrayList<CategoryBean.ListBean>();
	private RelativeLayout bannerLayout;
	private ImageView bannerCloseButton;
	private LinearLayout tabBar;
	private ImageView menuButton;
	private ImageView searchButton;
	private ImageView historyButton;
	private ViewPager viewPager;
	/**
	 * Ids 1 and 2 select the two games handled below; any other value gets no tab-bar background
	 * and an empty category source.
	 */
	private int gameId = 1;
	private boolean initialized;
	private View rootView;

	/**
	 * Cache keys for the serialized CategoryBean of game 1 and game 2; loadCategories writes them
	 * and setupPager reads them.
	 */
	private final String tabLolKey = "tab_lol";
	private final String tabKingKey = "tab_king";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field before init runs, because setupIndicator looks up the indicator view
		// through rootView.
		rootView = inflater.inflate(R.layout.fragment_home_tab, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_tabs);
		bindViews(rootView);
		init();
		return rootView;
	}

	private void bindViews(View view) {
		bannerLayout = (RelativeLayout) view.findViewById(R.id.rl_banner_container);
		bannerLayout.setOnClickListener(this);
		bannerCloseButton = (ImageView) view.findViewById(R.id.iv_banner_close);
		bannerCloseButton.setOnClickListener(this);


		tabBar = (LinearLayout) view.findViewById(R.id.tab_titlebar);
		menuButton = (ImageView) view.findViewById(R.id.iv_menu);
		menuButton.setOnClickListener(this);
		searchButton = (ImageView) view.findViewById(R.id.iv_search);
		searchButton.setOnClickListener(this);
		historyButton = (ImageView) view.findViewById(R.id.iv_history);
		historyButton.setOnClickListener(this);
	}

	private void init() {
		// The cached choice comes first, defaulting to 1, and the arguments override it when
		// present. Bundle.getInt yields 0 if the arguments lack gameId, which matches neither
		// background branch.
		gameId = (int) CacheUtils.get(getActivity(), "game", 1);
		Bundle bundle = getArguments();
		if (bundle != null) {
			gameId = bundle.getInt("gameId");
		}

		if (gameId == 1) {
			tabBar.setBackgroundResource(R.drawable.block_masklol_shape);
		}
		if (gameId == 2) {
			tabBar.setBackgroundResource(R.drawable.block_maskking_shape);
		}

		// The pager is built from cached or bundled data before the network request starts, so the
		// first display never waits on the server.
		setupPager();
		loadCategories();

	}


	private void setupPager() {
		CategoryBean emptyBean = new CategoryBean();
		// Both cache reads happen up front, but each result is only used when its own game id is
		// selected.
		CategoryBean lolBean = (CategoryBean) CacheUtils.readObject(getActivity(), tabLolKey);
		CategoryBean kingBean = (CategoryBean) CacheUtils.readObject(getActivity(), tabKingKey);
		try {
			// For game 1, kingBean ends up pointing at lolBean; for game 2, lolBean is replaced by
			// an empty bean. Either way kingBean is the list copied below, and with any other id
			// both refer to the fresh empty bean.
			if (gameId == 1) {
				if (lolBean == null) {
					lolBean = JsonUtils.fromJson(AssetUtils.readAsset(getActivity(), "tab_lol.json"), CategoryBean.class);
				}
			} else {
				lolBean = emptyBean;
			}
			if (gameId == 2) {
				if (kingBean == null) {
					kingBean = JsonUtils.fromJson(AssetUtils.readAsset(getActivity(), "tab_king.json"), CategoryBean.class);
				}
			} else {
				kingBean = lolBean;
			}
			// Any exception in this block is printed, and setup continues with whatever categories
			// holds at that point.
			categories.clear();
			for (int i = 0; i < kingBean.getList().size(); i++) {
				categories.add(kingBean.getList().get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs the tab-list event once on setup, and onPageSelected logs it again on every page
		// change.
		MobclickAgent.onEvent(getContext(), "list_tab");
		StatService.trackCustomEvent(getContext(), "list_tab");

		// The title strip is configured before the pager gets its adapter, so both are driven by
		// the same categories list.
		setupIndicator();

		tabAdapter = new TabPagerAdapter(getChildFragmentManager(), categories);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
		MagicIndicator tabIndicator = (MagicIndicator) rootView.findViewById(R.id.indicator_tabs);
		CommonNavigator commonNavigator = new CommonNavigator(getActivity());
		commonNavigator.setScrollPivotX(0.25f);
		commonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				return categories == null ? 0 : categories.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				MySimplePagerTitleView commonPagerTitleView = new MySimplePagerTitleView(context);
				// Each title shows its category name and switches from the normal color at size 16
				// to white at size 17 when selected. Tapping a title jumps the pager to that
				// index.
				commonPagerTitleView.setText(categories.get(index).getCategoryName());
				commonPagerTitleView.setNormalColor(Color.parseColor("#fddfc8"));
				commonPagerTitleView.setSelectedColor(Color.WHITE);
				commonPagerTitleView.setmNormalSize(16);
				commonPagerTitleView.setmSelectedSize(17);
				commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(index);
					}
				});
				return commonPagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator indicator = new LinePagerIndicator(context);
				indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
				// The underline is lowered by 2dp, converted to pixels for the screen density.
				indicator.setYOffset(UIUtil.dip2px(context, 2.0));
				indicator.setColors(Color.parseColor("#ffffff"));
				return indicator;
			}
		});
		tabIndicator.setNavigator(commonNavigator);
		// Lets the indicator follow the ViewPager's scroll and selection events.
		ViewPagerHelper.bind(tabIndicator, viewPager);
	}


	private void loadCategories() {
		// The request runs on the IO scheduler and delivers on the main thread. Success only
		// refreshes the per-game cache and leaves the current tabs untouched.
		ApiService.getCategories(gameId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultCallback<CategoryBean>() {
			@Override
			public void onSuccess(CategoryBean categoryBean) {
				if (gameId == 1) {
					CacheUtils.saveObject(getContext(), tabLolKey, categoryBean);
				}
				if (gameId == 2) {
					CacheUtils.saveObject(getContext(), tabKingKey, categoryBean);
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
			}
		});
	}


	@Override
	public void onClick(View v) {
		// The menu and banner cases cast the host to MainActivity, so this fragment must be hosted
		// by one.
		switch (v.getId()) {
			case R.id.iv_menu:
				if (((MainActivity) getActivity()).isDrawerOpen())
					((MainActivity) getActivity()).closeDrawer();
				else
					((MainActivity) getActivity()).openDrawer();
				break;
			case R.id.iv_search:
				startActivity(new Intent(getContext(), SearchActivity.class));
				break;
			case R.id.iv_history:
				// History requires a signed-in user; otherwise a login dialog is shown and nothing
				// opens.
				if (!UserSession.isLoggedIn(getContext())) {
					new LoginDialog(getContext()).show();
					return;
				}
				startActivity(new Intent(getContext(), HistoryActivity.class));
				break;
			// Tapping the banner opens the drawer and hides the banner, while the close icon only
			// hides it.
			case R.id.rl_banner_container:
				((MainActivity) getActivity()).openDrawer();
				bannerLayout.setVisibility(View.GONE);
				break;
			case R.id.iv_banner_close:
				bannerLayout.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause: both analytics SDKs get a page start here and the matching end
		// there, under the same page name.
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
