/*
 * Shows one category's paged video feed for the cached game type. The view is inflated once and
 * reused. The first time it is both created and visible, a cached response for this game and
 * category is shown at once, followed by a server request. Pull-to-refresh, scrolling to the
 * bottom and the retry button all go through requestVideoList. There, refreshMode tells the server
 * whether this is a first load, a refresh or the next page, and requestId ties the pages together.
 * Item clicks either download and install an APK after a storage permission check, or open
 * H5Activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.android.R;
import com.telvetia.android.activity.H5Activity;
import com.telvetia.android.activity.SpecialSubjectActivity;
import com.telvetia.android.base.BaseListFragment;
import com.telvetia.android.bean.VideoListBean;
import com.telvetia.android.widget.LoadMoreListView;
import com.tencent.stat.StatService;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VideoListFragment extends BaseListFragment implements VideoListAdapter.OnItemClickListener, LoadMoreListView
        .LoadMoreListener {
	private String categoryId = "";
	/**
	 * -1 means first load, 0 pull-to-refresh and 1 load more. The field keeps its last value, so
	 * the retry button repeats whichever mode ran before.
	 */
	private int refreshMode = -1;
	/**
	 * Cursor sent with every request. It starts at "0" and is replaced by the requestId of the
	 * cache entry or of each non-empty response.
	 */
	private String requestId = "0";
	private View loadingView;
	private LoadMoreListView listView;
	private SwipeRefreshLayout refreshLayout;
	private VideoListAdapter adapter;
	private LinearLayout emptyView;
	private TextView retryButton;

	/**
	 * Handed to VideoListAdapter at creation and changed in place; every change is followed by
	 * notifyDataSetChanged.
	 */
	private List<VideoListBean.ListBean> listItems = new ArrayList<VideoListBean.ListBean>();
	/**
	 * Scratch lists: pageItems holds one response's kept items, and filteredItems holds the kept
	 * items of a cached response.
	 */
	private List<VideoListBean.ListBean> pageItems = new ArrayList<VideoListBean.ListBean>();
	private List<VideoListBean.ListBean> filteredItems = new ArrayList<VideoListBean.ListBean>();

	private View headerView;
	private ImageView topThumbnail;
	private TextView playCountView;
	private TextView playTimeView;
	private TextView titleView;
	private TextView authorView;
	private TextView tagView;
	private TextView labelView;
	/**
	 * Stays true until the first visible load runs, so the cache is consulted once per fragment
	 * instance.
	 */
	private boolean needsLoad = true;

	private int gameType;

	/**
	 * Appending categoryId to these prefixes gives one stored response per game and category.
	 */
	private final String lolCachePrefix = "content_lol_";
	private final String kingCachePrefix = "content_king_";
	private View rootView;
	/**
	 * Set once the views exist; loadOnVisible requires it together with visibility.
	 */
	private boolean viewReady;


	/**
	 * Request code linking the storage permission request to the annotated grant and deny handlers
	 * below.
	 */
	private static final int STORAGE_PERMISSION_REQUEST = 2;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			categoryId = bundle.getString("categoryId");
		}
		// Game type 1 or 2 picks the cache prefix and is sent as gameId; it defaults to 1 when
		// nothing is cached.
		gameType = (int) CacheUtils.get(getContext(), "game", 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On a second onCreateView the existing tree is reused. It is detached from its old parent
		// first, because a view can have only one parent.
		if (rootView != null) {
			ViewParent parent = rootView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(rootView);
			}
			viewReady = true;
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_categroy_content, container, false);
		// The header is inflated without a parent and is added to the list only when a response
		// carries a top item.
		headerView = inflater.inflate(R.layout.block_banner_videolist_header, null);


		topThumbnail = (ImageView) headerView.findViewById(R.id.iv_thumbnail);
		playCountView = (TextView) headerView.findViewById(R.id.tv_vv);
		playTimeView = (TextView) headerView.findViewById(R.id.tv_time);
		titleView = (TextView) headerView.findViewById(R.id.tv_title);
		authorView = (TextView) headerView.findViewById(R.id.tv_author);
		tagView = (TextView) headerView.findViewById(R.id.tv_tag);
		labelView = (TextView) headerView.findViewById(R.id.tv_label);

		loadingView = rootView.findViewById(R.id.fl_loading_mask);
		listView = (LoadMoreListView) rootView.findViewById(R.id.lm_listview);
		adapter = new VideoListAdapter(getActivity(), listItems);
		listView.setAdapter(adapter);
		adapter.setOnItemClickListener(this);
		// Reaching the bottom of the list fetches the next page through onLoadMore.
		listView.setOnScrollBottom(new LoadMoreListView.BottomScrollListener() {
			@Override
			public void onScrollToBottom() {
				onLoadMore();
			}

			@Override
			public void onScrollAwayFromBottom() {

			}
		});
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_reresh);
		refreshLayout.setColorSchemeResources(R.color.RedColor);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Mode 0 makes the response be prepended as newer content.
				refreshMode = 0;
				requestVideoList();
				MobclickAgent.onEvent(getContext(), "refresh_down");
				StatService.trackCustomEvent(getContext(), "refresh_down");
			}
		});
		emptyView = (LinearLayout) rootView.findViewById(R.id.ll_emptyview);
		retryButton = (TextView) rootView.findViewById(R.id.tv_emptyview_retry);
		// Retry reuses the current refreshMode and requestId.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestVideoList();
			}
		});
		viewReady = true;
		// Covers the case where the fragment was already visible before its view existed.
		loadOnVisible();
		return rootView;
	}

	@Override
	protected void loadOnVisible() {
		// All three conditions must hold. Clearing needsLoad afterwards makes this a one-time load
		// even if visibility changes again.
		if (viewReady && isVisibleToUser && needsLoad) {
			loadFromCache();
			needsLoad = false;
		}
	}


	private void loadFromCache() {
		if (needsLoad) {
			VideoListBean bean = null;
			// Only game types 1 and 2 have a cache key; any other value leaves bean null and goes
			// straight to the network.
			if (gameType == 1) {
				bean = (VideoListBean) CacheUtils.readObject(getContext(), lolCachePrefix + categoryId);
			} else if (gameType == 2) {
				bean = (VideoListBean) CacheUtils.readObject(getContext(), kingCachePrefix + categoryId);
			}
			// With no cache entry, the loading mask stays up until the first response or error.
			if (bean == null) {
				requestVideoList();
			} else {
				// Cached items are shown at once, and then a network request still runs in mode -1
				// with its kept items prepended; for example, 10 cached rows plus 12 fresh ones
				// give 22 rows.
				listItems.clear();
				filteredItems.clear();
				//只保留 styleType 小于 7 的条目
				for (VideoListBean.ListBean item : bean.getList()) {
					if (item.getStyleType() < 7) {
						filteredItems.add(item);
					}
				}
				listItems.addAll(filteredItems);
				// The cached cursor is sent with the follow-up request.
				this.requestId = bean.getRequestId();
				loadingView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				listView.showFooter();
				requestVideoList();
			}
		} else {
			requestVideoList(); //如果不是第一次加载则直接请求网络
		}
	}

	private void requestVideoList() {
		// Signed-out users are identified by the device id instead.
		String userId = UserSession.getUid(getContext());
		if (TextUtils.isEmpty(userId)) {
			userId = AppUtils.getDeviceUniqueId();
		}
		// The footer is shown before every request, so progress or status text has a place to
		// appear.
		listView.showFooter();
		Map<String, String> params = new HashMap<String, String>();
		params.put("categoryId", categoryId); // 频道id
		params.put("gameId", gameType + ""); // 游戏类型，1-lol;2-king;
		params.put("userId", userId); // 用户id
		params.put("type", refreshMode + ""); // 请求方式，-1-第一次请求;0-下拉刷新;1-上拉加载更多
		params.put("requestId", requestId); // 加载更多时网络请求校验一致确定拉取新一页内容
		params.put("pageSize", "12"); // 每页显示的数据
		// The token is built from the same userId sent above: it is encrypted, prefixed with "JN",
		// and encrypted again.
		params.put("_token", EncryptUtils.encrypt("JN" + EncryptUtils.encrypt(userId)));
		ApiService.getVideoList(params).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultCallback<VideoListBean>(getContext()) {
			@Override
			public void onSuccess(final VideoListBean videoList) {
				loadingView.setVisibility(View.GONE);
				if (refreshLayout != null && refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				// Removing the header first keeps at most one copy of it across repeated
				// responses; it is re-added only when this response has a top item.
				listView.removeHeaderView(headerView);
				if (videoList != null && videoList.getTop() != null) {
					listView.addHeaderView(headerView);
					ImageLoadUtils.loadImageCached(topThumbnail, videoList.getTop().getThumbnail(), R.drawable.home_tab_background, R
							.drawable.home_tab_background);
					playCountView.setText(videoList.getTop().getPlayCount() + "");
					playTimeView.setText(videoList.getTop().getPlayTime());
					titleView.setText(videoList.getTop().getTitle());
					authorView.setText(videoList.getTop().getAuthor());
					tagView.setText(videoList.getTop().getTag());
					labelView.setText(videoList.getTop().getLabel());
					// Opens SpecialSubjectActivity for the top item, passing its data id and
					// subject name.
					headerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), SpecialSubjectActivity.class);
							intent.putExtra("subjectId", videoList.getTop().getDataId());
							intent.putExtra("title", videoList.getTop().getSubjectName());
							getContext().startActivity(intent);
						}
					});
				}

				// A null or empty list takes the else branch. A list whose items are all filtered
				// out still counts as non-empty and simply adds nothing.
				if (videoList != null && videoList.getList() != null && videoList.getList().size() != 0) {
					emptyView.setVisibility(View.GONE);
					requestId = videoList.getRequestId();
					pageItems.clear();
					//只保留 styleType 小于 7 的条目
					for (VideoListBean.ListBean item : videoList.getList()) {
						if (item.getStyleType() < 7) {
							pageItems.add(item);
						}
					}

					// First loads and refreshes put new items on top and toast the server's tips;
					// load-more appends them at the end.
					if (refreshMode == 0 || refreshMode == -1) {
						Toast.makeText(getContext(), videoList.getTips(), Toast.LENGTH_SHORT).show();
						listItems.addAll(0, pageItems);
					} else {
						listItems.addAll(pageItems);
					}
					// The whole response is cached unfiltered, and loadFromCache filters it again
					// when reading.
					if (gameType == 1) {
						CacheUtils.saveObject(getContext(), lolCachePrefix + categoryId, videoList);
					}
					if (gameType == 2) {
						CacheUtils.saveObject(getContext(), kingCachePrefix + categoryId, videoList);
					}
					adapter.notifyDataSetChanged();
				} else {
					// If rows are already present, an empty page marks the end of the feed; if
					// there are none, the empty view with its retry button is shown.
					if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
						listView.setFooterText("—— 没有更多内容 ——");
						if (videoList != null) {
							Toast.makeText(getContext(), videoList.getTips(), Toast.LENGTH_SHORT).show();
						}
					} else {
						emptyView.setVisibility(View.VISIBLE);
						listView.setFooterText("");
					}
				}

			}

			@Override
			public void onError(Throwable e) {
				// After the base handling, the refresh spinner and loading mask are cleared and
				// the footer shows a failure message. The empty view appears only if the adapter
				// has no rows.
				super.onError(e);
				if (refreshLayout != null && refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				listView.setFooterText("加载失败");
				loadingView.setVisibility(View.GONE);
				if (adapter != null && adapter.getCount() == 0) emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Mode 1 asks for the page after requestId and appends the result.
		refreshMode = 1;
		requestVideoList();
		MobclickAgent.onEvent(getContext(), "refresh_up");
		StatService.trackCustomEvent(getContext(), "refresh_up");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// MPermissions routes the result to the methods annotated with this request code.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@PermissionGrant(STORAGE_PERMISSION_REQUEST)
	public void onStoragePermissionGranted() {
	}

	@PermissionDenied(STORAGE_PERMISSION_REQUEST)
	public void onStoragePermissionDenied() {
		// Tells the user where permissions can be changed in the system settings.
		Toast.makeText(getContext(), "您可在“设置”>“应用”>“权限”中配置权限", Toast.LENGTH_SHORT).show();
	}


	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so that both analytics SDKs see matching page start and end events
		// under the same name.
		MobclickAgent.onPageStart("ChildrenHomePageFragment");
		StatService.trackCustomBeginEvent(getContext(), "trackCustom", "ChildrenHomePageFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChildrenHomePageFragment");
		StatService.trackCustomEndEvent(getContext(), "trackCustom", "ChildrenHomePageFragment");
	}

	@Override
	public void onItemClick(VideoListBean.ListBean item, int position) {
		// Data type 4 is an APK. Without write-storage permission the click only requests it;
		// otherwise the APK is installed from the download directory or downloaded there.
		if (item != null && item.getDataType() == 4) {
			if (ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
				MPermissions.requestPermissions(this, STORAGE_PERMISSION_REQUEST,
						"android.permission.WRITE_EXTERNAL_STORAGE");
			} else {
				// The md5 of the URL gives a stable file name, so a later tap on the same item
				// finds the finished file and installs it instead of downloading again.
				File apkFile = new File(StoragePaths.downloadDir, AppUtils.md5(item.getDataUrl()) + ".apk");
				ApkDownloader apkDownloader = new ApkDownloader(getContext());
				if (apkFile != null && apkFile.exists()) {
					apkDownloader.installApk(Uri.fromFile(apkFile));
				} else {
					Toast.makeText(getContext(), "正在下载...", Toast.LENGTH_SHORT).show();
					apkDownloader.startDownload(StoragePaths.downloadDir, item.getDataUrl(), AppUtils.md5(item.getDataUrl
							()), position);
				}
			}
		}
		// Data type 5 opens H5Activity with the item's URL as the "url" extra.
		if (item != null && item.getDataType() == 5) {
			Intent intent = new Intent(getContext(), H5Activity.class);
			intent.putExtra("url", item.getDataUrl());
			getContext().startActivity(intent);
		}
	}
}
