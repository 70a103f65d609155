/*
 * Search screen. Before a query it shows history chips read from a local cache and hot-word chips
 * fetched with SearchApi.getHotWords. After a query it shows paged results in a LoadMoreListView.
 * A query can start from the IME search key or the action button (doSearch), from tapping a chip
 * (KeywordClickListener), or from an intent carrying isSearch and content (initData). Each of
 * these saves the word to history, switches the layouts to result mode, resets requestId to "1"
 * and calls loadSearchResult with page -1. The game type read from cache key "game" and the user
 * id, either the session uid or the device id, go into every request. The action button's label
 * also serves as state: one label starts a search and the other closes the screen.
 */
package com.telvetia.android.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetia.android.R;
import com.telvetia.android.bean.HistorySpBean;
import com.telvetia.android.bean.SearchHotBean;
import com.telvetia.android.bean.SearchResultBean;
import com.telvetia.android.widget.FlowLayout;
import com.telvetia.android.widget.LoadMoreListView;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

import unnamed.SearchResultAdapter;
import unnamed.SearchApi;
import unnamed.BaseActivity;
import unnamed.ResultCallback;
import unnamed.JsonUtils;
import unnamed.DensityUtils;
import unnamed.CacheUtils;
import unnamed.StatusBarUtils;
import unnamed.EmptyUtils;
import unnamed.UserSession;
import unnamed.AppUtils;
import com.umeng.analytics.MobclickAgent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SearchActivity extends BaseActivity implements View.OnClickListener, LoadMoreListView.LoadMoreListener {

    private View hotWordsLayout;
    private View historyLayout;
    private View resultLayout;
    private View loadingView;
    private View emptyView;
    private LoadMoreListView resultListView;
    private EditText searchInput;
    private ImageView clearButton;
    private TextView actionButton;
    private FlowLayout historyFlowLayout;
    private FlowLayout hotFlowLayout;

    /**
     * True when opened with a ready query in the intent extras. It skips the forced soft-keyboard
     * mode and runs that query in initData.
     */
    private boolean fromSearchIntent;

    /**
     * Cache key for history, stored as HistorySpBean JSON with the newest word first.
     */
    private final String historyKey = "search_his";

    /**
     * Reset to "1" before every fresh search, then replaced by the requestId of each successful
     * response and sent with the next request.
     */
    private String requestId = "";

    /**
     * Set only by loads with page -1, so load-more keeps the query that produced the shown list.
     */
    private String keyword = "";

    /**
     * Falls back to 1 when nothing is cached under "game".
     */
    private int gameType = 1;

    private String userId = "";

    private SearchResultAdapter resultAdapter;

    /**
     * The adapter holds this same list, so every change here is followed by notifyDataSetChanged.
     */
    private List<SearchResultBean.ListBean> resultItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return 2130968608;
    }

    @Override
    public void initViews() {
        StatusBarUtils.tintStatusBar(this, getResources().getColor(2131361824));
        fromSearchIntent = getIntent().getBooleanExtra("isSearch", false);
        // Only when there is no ready query: the keyboard should open and the layout should resize
        // above it.
        if (!fromSearchIntent) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        searchInput = (EditText) findViewById(R.id.search_input);
        clearButton = (ImageView) findViewById(R.id.search_text_clear);
        actionButton = (TextView) findViewById(R.id.search_action);
        hotWordsLayout = findViewById(R.id.search_before_layout);
        historyLayout = findViewById(R.id.search_history_layout);
        historyFlowLayout = (FlowLayout) findViewById(R.id.search_history_flow);
        hotFlowLayout = (FlowLayout) findViewById(R.id.search_hot_flow);
        resultLayout = findViewById(R.id.search_result_layout);
        resultListView = (LoadMoreListView) findViewById(R.id.search_result_list);
        loadingView = findViewById(R.id.search_loading);
        emptyView = findViewById(R.id.search_result_empty);
        ((ImageView) findViewById(R.id.search_history_clear)).setOnClickListener(this);
        actionButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        resultListView.setFooterBgColor(2131361828);
        resultListView.setLoadMoreListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires on programmatic setText. Non-empty text sets the search label and
                // shows the clear button. Empty text sets the cancel label and restores the
                // pre-search view with fresh history.
                if (s.length() > 0) {
                    actionButton.setText("搜索");
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setText("取消");
                    clearButton.setVisibility(View.GONE);
                    showKeyboard();
                    resultLayout.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    hotWordsLayout.setVisibility(View.VISIBLE);
                    loadHistory();
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed. Returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        // The (int) cast relies on the cached value being an Integer, as MainActivity stores 1 or
        // 2 under this key.
        gameType = (int) CacheUtils.get(this, "game", 1);

        // The same id is sent with the hot-words and search requests.
        if (UserSession.isLoggedIn(this)) {
            userId = UserSession.getUid(this);
        } else {
            userId = AppUtils.getDeviceId(this);
        }

        showKeyboard();

        resultAdapter = new SearchResultAdapter(this, resultItems);
        resultListView.setAdapter(resultAdapter);
    }

    @Override
    public void initData() {
        loadHistory();
        loadHotWords();
        if (fromSearchIntent) {
            hideKeyboard();
            String searchContent = getIntent().getStringExtra("content");
            // setText fires afterTextChanged, which sets the search label for non-empty text. The
            // next line must come after it to put the cancel label back.
            searchInput.setText(searchContent);
            actionButton.setText("取消");
            saveHistory(searchContent);
            hotWordsLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            requestId = "1";
            loadSearchResult(-1, searchContent);
        }
    }

    private void loadHistory() {
        // An empty or missing cache value hides the section. Otherwise the JSON is parsed and the
        // chips are rebuilt from scratch, showing at most the 7 newest words. For example, 9
        // stored words give 7 chips.
        if (!TextUtils.isEmpty((String) CacheUtils.get(this, historyKey, ""))) {
            historyLayout.setVisibility(View.VISIBLE);
            List<String> keywords = JsonUtils.fromJson((String) CacheUtils.get(this, historyKey, ""), HistorySpBean.class)
                    .getContents();
            if (keywords.size() > 0) {
                historyLayout.setVisibility(View.VISIBLE);
                historyFlowLayout.removeAllViews();
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = DensityUtils.dpToPx(10);
                params.topMargin = DensityUtils.dpToPx(10);
                int paddingHorizontal = DensityUtils.dpToPx(10f);
                int paddingVertical = DensityUtils.dpToPx(3f);
                int len = keywords.size();
                if (len > 7) {
                    len = 7;
                }
                for (int i = 0; i < len; i++) {
                    TextView word = new TextView(this);
                    String text = keywords.get(i);
                    word.setText(text);
                    word.setBackgroundResource(2130837727);
                    ((GradientDrawable) word.getBackground()).setColor(getResources().getColor(2131361883));
                    word.setTextColor(getResources().getColor(2131361824));
                    word.setPadding(paddingHorizontal,paddingVertical, paddingHorizontal, paddingVertical);
                    word.setTextSize(14);
                    // Labels longer than 10 characters are cut to the first 7 plus "...". A
                    // 12-character word shows 7 characters, while one of 8 to 10 shows whole. The
                    // click listener still gets the full text.
                    if(text.length()>10){
                        word.setText(text.substring(0, 7) + "...");
                    }
                    word.setGravity(Gravity.CENTER);
                    // Type 0 marks a history chip, which decides the analytics event sent on tap.
                    word.setOnClickListener(new KeywordClickListener(text, 0));
                    historyFlowLayout.addView(word, params);
                }
            } else {
                historyLayout.setVisibility(View.GONE);
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    private void loadHotWords() {
        // The chip list is rebuilt only when the response has at least one hot word. A null or
        // empty response leaves the chips as they were.
        SearchApi.getHotWords(gameType, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<SearchHotBean>(this) {
                    @Override
                    public void onSuccess(SearchHotBean response) {
                        if (response != null && response.getHots() != null) {
                            List<SearchHotBean.HotsBean> hots = response.getHots();
                            if (hots.size() > 0) {
                                hotFlowLayout.removeAllViews();
                                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup
                                        .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                params.rightMargin = DensityUtils.dpToPx(10);
                                params.topMargin = DensityUtils.dpToPx(10);
                                int paddingHorizontal = DensityUtils.dpToPx(10f);
                                int paddingVertical = DensityUtils.dpToPx(3f);
                                for (SearchHotBean.HotsBean hot : hots) {
                                    TextView hotWord = new TextView(SearchActivity.this);
                                    hotWord.setText(hot.getName());
                                    hotWord.setBackgroundResource(2130837729);
                                    ((GradientDrawable) hotWord.getBackground().mutate()).setColor(getResources()
                                            .getColor(2131361883));
                                    hotWord.setTextColor(getResources().getColor(2131361824));
                                    // Server colors override the defaults only if Color.parseColor
                                    // accepts them. A parse failure is swallowed and the default
                                    // colors stay.
                                    if (EmptyUtils.isNotEmpty(hot.getBackgroundColor())) {
                                        try {
                                            ((GradientDrawable) hotWord.getBackground()).setColor(Color.parseColor
                                                    (hot.getBackgroundColor()));
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (EmptyUtils.isNotEmpty(hot.getFontColor())) {
                                        try {
                                            hotWord.setTextColor(Color.parseColor(hot.getFontColor()));
                                        } catch (Exception e) {

                                        }
                                    }

                                    hotWord.setPadding(paddingHorizontal, paddingVertical,
                                            paddingHorizontal, paddingVertical);
                                    hotWord.setTextSize(14);
                                    // Type 1 marks a hot-word chip.
                                    hotWord.setOnClickListener(new KeywordClickListener(hot.getName(), 1));
                                    hotFlowLayout.addView(hotWord, params);
                                }
                            }
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_history_clear:
                // Removing the cache key makes later loadHistory calls hide the section until a
                // new word is saved.
                historyLayout.setVisibility(View.GONE);
                historyFlowLayout.removeAllViews();
                CacheUtils.remove(SearchActivity.this, historyKey);
                break;
            case R.id.search_action:
                // The label acts as the mode: the search label starts a search, the cancel label
                // closes the activity, and any other label does nothing.
                String operation = actionButton.getText().toString();
                if (operation.equals("搜索")) {
                    actionButton.setText("取消");
                    doSearch();
                    MobclickAgent.onEvent(SearchActivity.this, "search");
                    StatService.trackCustomEvent(SearchActivity.this, "search");
                } else {
                    if (operation.equals("取消")) {
                        finish();
                    }
                }
                break;
            case R.id.search_text_clear:
                // Clearing the text also fires afterTextChanged, which runs the same reset steps
                // as the lines below.
                searchInput.setText("");
                showKeyboard();
                resultLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                hotWordsLayout.setVisibility(View.VISIBLE);
                loadHistory();
                break;
        }
    }

    private void doSearch() {
        // This local shadows the keyword field. The field is set inside loadSearchResult because
        // page is -1.
        String keyword = searchInput.getText().toString();
        if (EmptyUtils.isEmpty(keyword)) {
            Toast.makeText(SearchActivity.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
        } else {
            hideKeyboard();
            saveHistory(keyword);
            hotWordsLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            requestId = "1";
            loadSearchResult(-1, keyword);
        }
    }


    /**
     * Moves the word to the front and drops an earlier copy, so a word is stored once. For
     * example, ["b","a"] plus "a" becomes ["a","b"]. The stored list has no size limit, and only
     * the display in loadHistory stops at 7.
     */
    private void saveHistory(String keyword) {
        if (!TextUtils.isEmpty((String) CacheUtils.get(this, historyKey, ""))) {
            HistorySpBean bean = JsonUtils.fromJson((String) CacheUtils
                    .get(this, historyKey, ""), HistorySpBean.class);
            List<String> keywords = bean.getContents();
            keywords.remove(keyword);
            keywords.add(0, keyword);
            CacheUtils.put(SearchActivity.this, historyKey, JsonUtils.toJson(bean));
        } else {
            HistorySpBean bean = new HistorySpBean();
            List<String> keywords = new ArrayList<>();
            keywords.add(0, keyword);
            bean.setContents(keywords);
            CacheUtils.put(SearchActivity.this, historyKey, JsonUtils.toJson(bean));
        }
    }

    /**
     * Page -1 means a fresh search that replaces the list and records keyword. Any other page
     * appends to the current list.
     */
    private void loadSearchResult(final int page, String keyword) {
        if (page == -1) {
            this.keyword = keyword;
        }
        SearchApi.search(gameType, userId, keyword, page, requestId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultCallback<SearchResultBean>(this) {
                    @Override
                    public void onSuccess(SearchResultBean response) {
                        // The empty and loading views are hidden first and shown again below only
                        // when the result is empty.
                        emptyView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        resultListView.showFooter();
                        if (response != null && response.getList() != null) {
                            // Saved so the next load-more request carries this response's
                            // requestId.
                            requestId = response.getRequestId();
                            List<SearchResultBean.ListBean> itemList = response.getList();
                            int len = itemList.size();
                            if (page == -1) {
                                resultItems.clear();
                            }
                            if (len > 0) {
                                if (page == -1) {
                                    // A fresh first page with fewer than 10 items marks the list
                                    // as fully loaded. For example, 6 items show 6 rows with the
                                    // end footer, while 10 items leave the footer ready for
                                    // load-more.
                                    if (len < 10) {
                                        resultListView.setFooterText("已加载全部");
                                    }
                                }
                                resultItems.addAll(itemList);
                            } else{
                                resultListView.setFooterText("已加载全部");
                            }
                            resultAdapter.notifyDataSetChanged();

                            if (resultItems.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A null response or list on a fresh search clears old results and
                            // shows the empty view. On load-more it only marks the end.
                            if (page == -1) {
                                resultItems.clear();
                                resultAdapter.notifyDataSetChanged();
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            resultListView.setFooterText("已加载全部");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        // On failure a fresh search also clears old results and shows the empty
                        // view. A failed load-more keeps the list, and either way the footer text
                        // is blanked.
                        if (page == -1) {
                            resultItems.clear();
                            resultAdapter.notifyDataSetChanged();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        resultListView.setFooterText("");

                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Uses the query that produced the current results, not the text in the box now.
        loadSearchResult(1, keyword);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getCurrentFocus() can return null when no view has focus. The resulting
            // NullPointerException is caught, so the call does nothing.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (NullPointerException e) {

        }
    }

    private void showKeyboard() {
        // Makes the input focusable and focused first, since showSoftInput acts on the focused
        // view.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchInput, 0);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Runs the same steps as doSearch for the chip's full word, without the emptiness check, then
     * logs an analytics event chosen by type: 0 for history, 1 for hot words.
     */
    class KeywordClickListener implements View.OnClickListener {

        private String keyword;
        private int type;

        public KeywordClickListener(String keyword, int type) {
            this.keyword = keyword;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            hideKeyboard();
            saveHistory(keyword);
            searchInput.setText(keyword);
            // Must follow setText: afterTextChanged has just set the search label for the
            // non-empty word, and this line replaces it with the cancel label.
            actionButton.setText("取消");
            hotWordsLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            requestId = "1";
            loadSearchResult(-1, keyword);
            if (type == 1) {
                MobclickAgent.onEvent(SearchActivity.this, "search_tags");
                StatService.trackCustomEvent(SearchActivity.this, "search_tags");
            }
            if (type == 0) {
                MobclickAgent.onEvent(SearchActivity.this, "search_history");
                StatService.trackCustomEvent(SearchActivity.this, "search_history");
            }
        }
    }

    @Override
    protected void onPause() {
        // Ends the StatService custom event begun in onResume under the same name, so each visible
        // period of the screen is timed.
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        StatService.trackCustomEndEvent(this, "trackCustom", "SearchActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        StatService.trackCustomBeginEvent(this, "trackCustom", "SearchActivity");
    }
}
