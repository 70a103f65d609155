/*
 * Checks the history and special subject screens against the backend replacement inherited from
 * AppBackendTest, whose base URL is in base. watch creates a random user, stores its uid and token
 * through UserSession, and fetches the video detail URL for each id so the backend records the
 * views. ids walks the adapter between header and footer views and reads each row's data id; text
 * reads a TextView out of a row. The main looper is idled after each screen is built so posted
 * results reach the lists.
 */
package com.telvetia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.android.NhxgApplication;
import com.telvetia.android.R;
import com.google.gson.Gson;
import com.telvetia.android.backend.AppBackendTest;
import com.telvetia.android.bean.HistoryBean;
import com.telvetia.android.bean.HistoryListBean;
import com.telvetia.android.bean.SpecialListBean;
import com.telvetia.android.bean.SpecialSubjectBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import unnamed.HistoryAdapter;
import unnamed.SpecialListAdapter;
import unnamed.UserSession;

/** Play history (logged in) and special subject screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndSubjectTest extends AppBackendTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs a fresh user in (stored session) and lets them watch the given videos, oldest first. */
    private static String watch(String... videoIds) throws Exception {
        // A random uid gives each test a history of its own, whatever earlier tests recorded.
        String uid = "h-" + UUID.randomUUID();
        Application app = RuntimeEnvironment.getApplication();
        UserSession.saveUid(app, uid);
        UserSession.saveToken(app, "t");
        for (String id : videoIds) {
            try (InputStream in = new URL(base + "/app/v2/video/detail?videoId=" + id + "&userId=" + uid
                    + "&gameId=1&from=1").openStream()) {
                // The whole answer is read, so each view has been served before the next id or the
                // screen's own request.
                in.readAllBytes();
            }
        }
        return uid;
    }

    private static List<String> ids(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        // Starts after the headers and stops before the footers: with one header and three rows it
        // reads positions 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            Object item = adapter.getItem(i);
            // Any item that is not a HistoryListBean is cast to SpecialListBean, so the helper
            // serves both screens but throws ClassCastException on any other item type.
            out.add(item instanceof HistoryListBean ? ((HistoryListBean) item).getListBean().getDataId()
                    : ((SpecialListBean) item).getListBean().getDataId());
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsWatchedVideosByDayAndLoadsMore() throws Exception {
        watch("v1", "v2", "v3", "v4", "v5");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        // Position 0 is the newest video; its row carries the day heading, today's date between
        // full-width dashes.
        View first = list.getAdapter().getView(0, null, list);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        assertEquals("－ " + today + " －", text(first, R.id.time_tv));
        assertEquals("本周搞笑时刻", text(first, R.id.video_title_tv));
        // The second row is from the same day, so its heading is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.time_layout).getVisibility());
        // onLoadMore is called directly; afterwards all five watched ids are listed newest first.
        activity.onLoadMore();
        idle();
        assertEquals(Arrays.asList("v5", "v4", "v3", "v2", "v1"), ids(list));
    }

    @Test
    public void emptyHistoryShowsTheEmptyView() throws Exception {
        // With no ids the new user has no history, so the empty layout must show.
        watch();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void historyRowOpensTheVideo() throws Exception {
        watch("v2");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.listview);
        list.getAdapter().getView(0, null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v2", next.getStringExtra("videoId"));
        // The assertion fixes from at 6 for history rows, against 3 for the subject header and 4
        // for search results in the other tests.
        assertEquals(6, next.getIntExtra("from", 0));
    }

    private SpecialSubjectActivity openSubject() {
        // subjectId s1 selects the backend replacement's subject; the title extra is shown
        // unchanged in tv_title1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialSubjectActivity.class)
                .putExtra("subjectId", "s1").putExtra("title", "五杀专题");
        SpecialSubjectActivity activity = Robolectric.buildActivity(SpecialSubjectActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void subjectShowsHeaderAndSectionsAndOpensVideos() {
        SpecialSubjectActivity activity = openSubject();
        assertEquals("五杀专题", ((TextView) activity.findViewById(R.id.tv_title1)).getText().toString());
        ListView list = activity.findViewById(R.id.listView);
        // One header view holds the subject's lead item, so ids starts reading at position 1.
        assertEquals(1, list.getHeaderViewsCount());
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("下路五杀名场面", text(header, R.id.item_tv_title));
        assertEquals(Arrays.asList("v1", "v4", "v9"), ids(list));
        // Rows are grouped by game: position 1 opens the 英雄联盟 section, position 2 continues it
        // with its heading hidden, and position 3 starts 王者荣耀.
        assertEquals("英雄联盟", text(list.getAdapter().getView(1, null, list), R.id.time_tv));
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.time_layout).getVisibility());
        assertEquals("王者荣耀", text(list.getAdapter().getView(3, null, list), R.id.time_tv));

        // The header opens v4 with from 3, so it carries a video of its own rather than the first
        // row's v1.
        header.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("v4", next.getStringExtra("videoId"));
        assertEquals(3, next.getIntExtra("from", 0));
        list.getAdapter().getView(3, null, list).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("v9", next.getStringExtra("videoId"));
    }

    @Test
    public void subjectBackOpensMainUnlessMainRuns() {
        NhxgApplication.mainLaunched = false;
        SpecialSubjectActivity activity = openSubject();
        activity.findViewById(R.id.tv_back).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With the main screen marked as running, back only finishes the subject screen.
        NhxgApplication.mainLaunched = true;
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
        // The static flag is put back so later tests in the same JVM start from false.
        NhxgApplication.mainLaunched = false;
    }

    @Test
    public void rowsOfOtherShapesShowWithoutTheRecycledRowsData() {
        SpecialSubjectActivity activity = openSubject();
        ListView list = activity.findViewById(R.id.listView);
        Gson gson = new Gson();
        List<SpecialListBean> rows = new ArrayList<>();
        // Gson's lenient parsing accepts these unquoted names and single-quoted strings; both
        // styleType 2 rows list videos, the second only one, and styleType 3 has just a title.
        for (String json : new String[]{"{styleType:2,content:[{dataId:'v5',title:'左'},{dataId:'v6'}]}",
                "{styleType:2,content:[{dataId:'v7'}]}", "{styleType:3,title:'其他'}"}) {
            SpecialListBean row = new SpecialListBean();
            row.setListBean(gson.fromJson(json, SpecialSubjectBean.ListBean.class));
            rows.add(row);
        }
        SpecialListAdapter subject = new SpecialListAdapter(activity, rows);
        // Row 1 is drawn into the view made for row 0, which had two videos; video_container_left
        // must come back INVISIBLE instead of keeping what row 0 put there.
        View recycled = subject.getView(1, subject.getView(0, null, list), list);
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.video_container_left).getVisibility());
        // A styleType 3 row still shows its title.
        assertEquals("其他", text(subject.getView(2, null, list), R.id.video_title_tv));

        HistoryListBean other = new HistoryListBean();
        other.setListBean(gson.fromJson("{styleType:3,title:'其他'}", HistoryBean.ListBean.class));
        // The null item at position 1 must still produce a view rather than throw.
        HistoryAdapter history = new HistoryAdapter(activity, Arrays.asList(other, null));
        assertEquals("其他", text(history.getView(0, null, list), R.id.video_title_tv));
        assertTrue(history.getView(1, null, list) != null);
    }
}
