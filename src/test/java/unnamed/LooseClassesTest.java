/*
 * Covers the app's smaller widgets and utilities on Robolectric with native graphics, so bitmaps
 * hold real pixels and colours can be compared. Animation tests sample the shown drawable while
 * they advance the main looper in fixed steps. Where frames are produced on other threads, the
 * tests poll with a real-time limit and short sleeps. The remaining tests check the GIF decoder,
 * the loading dialog's size, the drawer's status-bar padding, the timestamp-keyed page cache, the
 * image cache folder, bitmap loading and JSON list parsing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvetia.android.bean.CategoryBean;
import com.telvetia.android.widget.AnimaView;
import com.telvetia.android.widget.BaseAnimView;
import com.telvetia.android.widget.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The loose widgets and utilities: loading animations, the loading dialog, GIF decoding, caches, JSON lists, the drawer status bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LooseClassesTest {
    /** A 2x2 GIF of two frames: red, green, blue, white for 100 ms, then all white for 200 ms. */
    private static final byte[] TWO_FRAMES = bytes(
            0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 0x02, 0x00, 0x02, 0x00, 0x81, 0x00, 0x00,
            0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00, 0xFF, 0xFF, 0xFF, 0xFF,
            0x21, 0xF9, 0x04, 0x00, 0x0A, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x02, 0x00, 0x00, 0x02, 0x03, 0x44, 0x34, 0x05, 0x00,
            0x21, 0xF9, 0x04, 0x00, 0x14, 0x00, 0x00, 0x00,
            0x2C, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x02, 0x00, 0x00, 0x02, 0x02, 0x9C, 0x57, 0x00,
            0x3B);

    /**
     * Plain FragmentActivity rebuilt before each test; it hosts the views and supplies the context
     * and cache directory.
     */
    private Activity activity;

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        // The cast keeps the low 8 bits, so table values from 0x80 to 0xFF become negative bytes
        // with the same bit pattern.
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void idle(long ms) {
        // Advances the main looper's clock by the given time and runs every task that falls due,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int colourOf(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Only the centre pixel is sampled, so two drawables count as the same frame when their
        // centres match.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void animaViewPlaysTheSixtyOneLoadingFramesInOrderAndStopsWhenHidden() {
        AnimaView view = new AnimaView(activity);
        activity.setContentView(view);
        BaseAnimView frames = (BaseAnimView) view.findViewById(com.telvetia.android.R.id.animview);
        List<Integer> expected = new ArrayList<>();
        List<Integer> shown = new ArrayList<>();
        // The first 25 ms moves every later sample off the 50 ms step boundaries.
        idle(25);
        for (int i = 0; i <= 61; i++) {
            // Resources are numbered loading_1 to loading_61, and i % 61 + 1 makes the last pass
            // wrap: i = 60 gives loading_61 and i = 61 gives loading_1, which checks the restart.
            int id = activity.getResources().getIdentifier("loading_" + (i % 61 + 1), "drawable", activity.getPackageName());
            expected.add(colourOf(activity.getDrawable(id)));
            shown.add(colourOf(frames.getDrawable()));
            idle(50);
        }
        assertEquals(expected, shown);

        view.setVisibility(android.view.View.GONE);
        assertFalse(view.getAnimationState());
        Drawable last = frames.getDrawable();
        idle(200);
        // Reference equality shows that no new frame was set during 200 ms while the view was
        // gone.
        assertTrue(last == frames.getDrawable());
    }

    @Test
    public void loadingViewPlaysItsFrameListAndStartsAgainAtTheEnd() throws Exception {
        LoadingView view = new LoadingView(activity);
        activity.setContentView(view);
        ImageView image = (ImageView) view.findViewById(com.telvetia.android.R.id.img);
        // frames are read on a worker thread; each change of bitmap is one frame shown
        List<Integer> seen = new ArrayList<>();
        // Frames come from a worker thread, so the loop limits itself by wall-clock time rather
        // than looper time.
        long end = System.currentTimeMillis() + 8000;
        while (seen.size() < 4 && System.currentTimeMillis() < end) {
            idle(20);
            Drawable d = image.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                int c = b.getPixel(4, 4);
                // Only a change of colour is added, so a frame sampled several times is counted
                // once.
                if (seen.isEmpty() || seen.get(seen.size() - 1) != c) seen.add(c);
            }
            Thread.sleep(5);
        }
        // The fourth entry repeats the first colour, which shows playback starting over after the
        // third frame.
        assertEquals(List.of(0xFFF5444E, 0xFFF5A623, 0xFF4A90E2, 0xFFF5444E), seen);
    }

    @Test
    public void loadingDialogTakesFortyPercentOfTheScreenWidthAndReportsItsDismiss() {
        LoadingDialog dialog = new LoadingDialog(activity);
        boolean[] dismissed = {false};
        dialog.setDismissListener(() -> dismissed[0] = true);
        dialog.show();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The width is truncated to an int after taking 40 percent; for example, a 1080-pixel
        // screen would give 432.
        assertEquals((int) (screenWidth * 0.4), dialog.getWindow().getAttributes().width);
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        assertTrue(dismissed[0]);
    }

    @Test
    public void gifDecoderDecodesEachFrameWithItsDelay() {
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream(TWO_FRAMES)));
        // The decoder reports two frames, with delays of 100 ms and 200 ms as checked next.
        assertEquals(2, decoder.getFrameCount());
        assertEquals(100, decoder.getDelay(0));
        assertEquals(200, decoder.getDelay(1));
        Bitmap first = decoder.getFrameBitmap(0);
        assertEquals(Color.RED, first.getPixel(0, 0));
        assertEquals(Color.GREEN, first.getPixel(1, 0));
        assertEquals(Color.BLUE, first.getPixel(0, 1));
        assertEquals(Color.WHITE, first.getPixel(1, 1));
        // The first nextFrame call returns frame 1, which is all white, and the second wraps back
        // to frame 0, whose top-left pixel is red.
        assertEquals(Color.WHITE, decoder.nextFrame().getPixel(0, 0));
        assertEquals(Color.RED, decoder.nextFrame().getPixel(0, 0));
    }

    @Test
    public void gifDecoderReadsAStreamThatDeliversFewBytesAtATime() {
        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(new FilterInputStream(new ByteArrayInputStream(TWO_FRAMES)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Each read returns at most 4 bytes, so decoding works only if the decoder keeps
                // reading after short reads.
                return super.read(b, off, Math.min(len, 4));
            }
        }));
        assertEquals(2, decoder.getFrameCount());
        assertEquals(Color.GREEN, decoder.getFrameBitmap(0).getPixel(1, 0));
    }

    @Test
    public void loopedImageAnimationShowsEachFrameForItsDurationOnEveryPass() throws Exception {
        final List<long[]> shown = new ArrayList<>();
        ImageView view = new ImageView(activity) {
            @Override
            public void setImageDrawable(Drawable d) {
                super.setImageDrawable(d);
                if (d instanceof BitmapDrawable) shown.add(new long[]{colourOf(d), SystemClock.uptimeMillis()});
            }
        };
        activity.setContentView(view);
        // The final true requests looping, which the test checks by expecting more frames than one
        // pass holds.
        ImageAnimator.loadAnimationFrames(com.telvetia.android.R.drawable.loading_anim_, view, null, () -> { }, true);
        long end = System.currentTimeMillis() + 8000;
        while (shown.size() < 7 && System.currentTimeMillis() < end) {
            idle(10);
            Thread.sleep(5);
        }
        List<Long> colours = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            colours.add(shown.get(i)[0]);
            // Timestamps come from SystemClock, which follows the looper clock, so each gap of at
            // least 100 ms is a frame's minimum display time.
            if (i > 0) assertTrue("frame " + i, shown.get(i)[1] - shown.get(i - 1)[1] >= 100);
        }
        long a = 0xFFF5444E, b = 0xFFF5A623, c = 0xFF4A90E2;
        // Seven frames cover two full passes of three colours and then the start of a third pass.
        assertEquals(Arrays.asList(a, b, c, a, b, c, a), colours);
        // another drawable ends the playback
        view.setImageDrawable(new ColorDrawable(Color.BLACK));
        // The looper keeps running for a while after the replacement, so frame tasks still pending
        // run before the test ends.
        for (int i = 0; i < 30; i++) {
            idle(10);
            Thread.sleep(5);
        }
    }

    @Test
    public void translucentDrawerPadsTheMainContentBelowTheStatusBar() {
        activity.setContentView(com.telvetia.android.R.layout.activity_main);
        ViewGroup container = (ViewGroup) activity.findViewById(com.telvetia.android.R.id.content_container);
        View content = new View(activity);
        container.addView(content);
        StatusBarUtils.translucentDrawer(activity, (DrawerLayout) activity.findViewById(com.telvetia.android.R.id.drawer_layout));
        int barHeight = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(barHeight > 0);
        // The padding goes on the child added to content_container, not on the container itself.
        assertEquals(barHeight, content.getPaddingTop());
    }

    @Test
    public void removeExpiredDropsOldKeysFromTheStoredTimeList() {
        // Cache keys are millisecond timestamps as strings; this one lies 25 hours in the past,
        // while the other is the current time.
        String old = String.valueOf(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        String recent = String.valueOf(System.currentTimeMillis());
        CacheStore.putCache(activity, old, "old page");
        CacheStore.putCache(activity, recent, "new page");
        CacheStore.removeExpired(activity);
        assertEquals(List.of(recent), CacheStore.getTimeList(activity));
        // After removal the remaining page moves to index 0 of the time list.
        assertEquals("new page", CacheStore.getCacheByIndex(activity, 0));
    }

    @Test
    public void imageCacheIsClearedInTheAppCacheFolder() throws Exception {
        File cached = new File(new File(activity.getCacheDir(), ImageLoadHelper.CACHE_DIR_NAME), "entry.0");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        ImageLoadHelper.clearCache();
        // The whole cache subfolder is deleted, not just the entry file inside it.
        assertFalse(cached.getParentFile().exists());
    }

    @Test
    public void loadBitmapNeverReturnsTheBitmapOfAnEarlierRequest() throws Exception {
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            // The two files hold distinct colours, red then blue, so their bitmaps can never
            // match.
            b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            File f = new File(activity.getCacheDir(), "picture" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = f.getPath();
        }
        ImageView view = new ImageView(activity);
        ImageLoadUtils.loadBitmap(activity.getApplicationContext(), paths[0], view);
        long end = System.currentTimeMillis() + 8000;
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            idle(10);
            Thread.sleep(5);
        }
        Bitmap first = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The second request may finish later, but its return value must not be the bitmap left
        // from the first path.
        assertTrue(first != ImageLoadUtils.loadBitmap(activity.getApplicationContext(), paths[1], view));
    }

    @Test
    public void jsonListHoldsBeansOfTheGivenClass() {
        // The element class given here decides the type of each list entry, so the JSON fields map
        // to its getters.
        List<CategoryBean.ListBean> list = JsonUtils.fromJsonList(
                "[{\"categoryId\":\"21\",\"categoryName\":\"推荐\"}]", CategoryBean.ListBean.class);
        assertEquals("推荐", list.get(0).getCategoryName());
    }

    @Test
    public void aStreamThatIsNoGifIsAFormatError() {
        GifDecoder decoder = new GifDecoder();
        byte[] png = "\u0089PNG\r\n\u001a\n0000".getBytes(StandardCharsets.ISO_8859_1);
        // A stream with no GIF header is rejected as a format error, and no frames are kept.
        assertEquals(GifDecoder.STATUS_FORMAT_ERROR, decoder.read(new ByteArrayInputStream(png)));
        assertEquals(0, decoder.getFrameCount());
    }
}
