/*
 * Drives the search screen against the backend replacement, with game 2 seeded before each test
 * through CacheUtils. open can write a stored history as HistorySpBean JSON under search_his, then
 * builds the activity and idles the main looper. type fills the input and fires the IME search
 * action, as the keyboard's search key does. The helpers read chips from the flow layouts, result
 * ids from the adapter wrapped by the list's HeaderViewListAdapter, the footer's text, and the
 * history as stored, so each test can check screen and storage separately.
 */
package com.telvetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.android.R;
import com.telvetia.android.backend.AppBackendTest;
import com.telvetia.android.bean.HistorySpBean;
import com.telvetia.android.bean.SearchResultBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CacheUtils;
import unnamed.JsonUtils;

/** Search screen against the backend replacement (game 2: hot words 上分/教学, five videos match "教学"). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppBackendTest {

    private SearchActivity activity;

    @Before
    public void seedGame() {
        // Runs before every test; a test that needs another game overwrites it before open, as
        // typedKeywordSearchesThenLoadsMore does with game 1.
        CacheUtils.put(RuntimeEnvironment.getApplication(), "game", 2);
    }

    private void open(String... history) {
        Context app = RuntimeEnvironment.getApplication();
        // With no words given, nothing is written to search_his before the screen is built.
        if (history.length > 0) {
            HistorySpBean bean = new HistorySpBean();
            bean.setContents(new ArrayList<>(Arrays.asList(history)));
            CacheUtils.put(app, "search_his", JsonUtils.toJson(bean));
        }
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> chips(int flowId) {
        ViewGroup flow = activity.findViewById(flowId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            out.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private ListView results() {
        return activity.findViewById(R.id.search_result_list);
    }

    private List<String> resultIds() {
        ListView list = results();
        // The list wraps its adapter to add the footer; the wrapped adapter holds only result
        // rows, so ids are read from it.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            ids.add(((SearchResultBean.ListBean) adapter.getWrappedAdapter().getItem(i)).getDataId());
        }
        return ids;
    }

    private String footerText() {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) results().getAdapter();
        // The footer sits at the last position of the wrapping adapter.
        View footer = adapter.getView(adapter.getCount() - 1, null, results());
        return ((TextView) footer.findViewById(R.id.footer_getmore_txt)).getText().toString();
    }

    private void type(String text) {
        EditText input = activity.findViewById(R.id.search_input);
        input.setText(text);
        // Goes through the same editor-action listener the keyboard's search key triggers.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private List<String> storedHistory() {
        String json = (String) CacheUtils.get(activity, "search_his", "");
        // An empty string is the default for a missing key and gives an empty list without
        // parsing.
        return json.isEmpty() ? new ArrayList<String>() : JsonUtils.fromJson(json, HistorySpBean.class).getContents();
    }

    @Test
    public void showsHotWordsInServerColoursAndHistoryChips() {
        open("教学", "上分");
        assertEquals(Arrays.asList("教学", "上分"), chips(R.id.search_history_flow));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_history_layout).getVisibility());
        assertEquals(Arrays.asList("上分", "教学"), chips(R.id.search_hot_flow));
        ViewGroup hot = activity.findViewById(R.id.search_hot_flow);
        // Hot word chips are GradientDrawables whose fill comes from the server's answer:
        // 0xFF2E8B57 for the first and 0xFF8A2BE2 for the second.
        int first = ((GradientDrawable) hot.getChildAt(0).getBackground()).getColor().getDefaultColor();
        int second = ((GradientDrawable) hot.getChildAt(1).getBackground()).getColor().getDefaultColor();
        assertEquals(0xFF2E8B57, first);
        assertEquals(0xFF8A2BE2, second);
        // With the input empty, the action button reads 取消 (cancel); it turns to 搜索 once text is
        // typed.
        assertEquals("取消", ((TextView) activity.findViewById(R.id.search_action)).getText().toString());
    }

    @Test
    public void historyShowsSevenNewestAndMovesASearchedWordToTheFront() {
        // Eight words are stored but only seven chips show. A word longer than seven characters is
        // cut to seven plus "...", so 一二三四五六七八九十十一 shows as 一二三四五六七....
        open("k1", "k2", "一二三四五六七八九十十一", "k4", "k5", "k6", "k7", "k8");
        assertEquals(Arrays.asList("k1", "k2", "一二三四五六七...", "k4", "k5", "k6", "k7"),
                chips(R.id.search_history_flow));
        type("k5");
        // Searching k5 moves it to the front of the stored list without duplicating it; all eight
        // entries stay stored, and only the display stops at seven.
        assertEquals(Arrays.asList("k5", "k1", "k2", "一二三四五六七八九十十一", "k4", "k6", "k7", "k8"), storedHistory());
        activity.findViewById(R.id.search_text_clear).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_before_layout).getVisibility());
        assertEquals("k5", chips(R.id.search_history_flow).get(0));
        // After the input is cleared, the history chips are rebuilt with k5 first and still capped
        // at seven.
        assertEquals(7, chips(R.id.search_history_flow).size());
    }

    @Test
    public void typedKeywordSearchesThenLoadsMore() {
        // game 1 has eleven "集锦" videos: a full first page of ten, then one more
        CacheUtils.put(RuntimeEnvironment.getApplication(), "game", 1);
        open();
        EditText input = activity.findViewById(R.id.search_input);
        input.setText("集锦");
        assertEquals("搜索", ((TextView) activity.findViewById(R.id.search_action)).getText().toString());
        // With text in the input, the action button searches instead of closing the screen.
        activity.findViewById(R.id.search_action).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_result_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_before_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_loading).getVisibility());
        // the list's end is on screen, so it loads the next page by itself; a further load adds nothing
        activity.onLoadMore();
        idle();
        List<String> ids = resultIds();
        // Eleven distinct ids show that the automatic second page and the extra load neither lost
        // nor repeated a row; v21 is the eleventh.
        assertEquals(11, ids.size());
        assertEquals(11, new HashSet<>(ids).size());
        assertEquals("v21", ids.get(10));
        assertEquals(Arrays.asList("集锦"), storedHistory());
    }

    @Test
    public void firstPageShorterThanTenIsTheLastAndAnEmptyPageKeepsResults() {
        open();
        type("五杀");
        // A first page of one result is shorter than ten, so it is treated as the last and the
        // footer reports everything loaded.
        assertEquals(Arrays.asList("v9"), resultIds());
        assertEquals("已加载全部", footerText());
        // A further load after the last page changes neither the list nor the footer, and the
        // empty view stays hidden.
        activity.onLoadMore();
        idle();
        assertEquals(Arrays.asList("v9"), resultIds());
        assertEquals("已加载全部", footerText());
        assertEquals(View.GONE, activity.findViewById(R.id.search_result_empty).getVisibility());
        // a new search without matches drops the last keyword's results
        type("无此视频");
        // The list is now empty, so the earlier keyword's v9 is gone.
        assertEquals(Arrays.asList(), resultIds());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_result_empty).getVisibility());
    }

    @Test
    public void emptyKeywordIsRefused() {
        open();
        type("");
        // An empty keyword only raises a toast: the result layout stays hidden and nothing is
        // added to the history.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.search_result_layout).getVisibility());
        assertTrue(storedHistory().isEmpty());
    }

    @Test
    public void tappingAHotWordSearchesIt() {
        open();
        ViewGroup hot = activity.findViewById(R.id.search_hot_flow);
        // Child 0 is 上分, the first hot word for game 2.
        hot.getChildAt(0).performClick();
        idle();
        assertEquals("上分", ((EditText) activity.findViewById(R.id.search_input)).getText().toString());
        assertEquals(Arrays.asList("v7"), resultIds());
        assertEquals(Arrays.asList("上分"), storedHistory());
    }

    @Test
    public void clearingHistoryEmptiesChipsAndStorage() {
        open("k1", "k2");
        activity.findViewById(R.id.search_history_clear).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.search_history_layout).getVisibility());
        assertEquals(0, chips(R.id.search_history_flow).size());
        assertTrue(storedHistory().isEmpty());
    }

    @Test
    public void resultRowOpensVideoDetail() {
        open();
        type("上分");
        ListView list = results();
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v7", next.getStringExtra("videoId"));
        // gameId travels as the string "2", from the seeded game, while from is the int 4.
        assertEquals("2", next.getStringExtra("gameId"));
        assertEquals(4, next.getIntExtra("from", 0));
    }

    @Test
    public void cancelClosesTheScreen() {
        open();
        // With an empty input the button is 取消, so the click finishes the activity.
        activity.findViewById(R.id.search_action).performClick();
        assertTrue(activity.isFinishing());
    }
}
