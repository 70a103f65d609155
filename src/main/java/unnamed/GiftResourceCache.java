/*
 * Keeps each gift's animation frames as numbered PNG files under the app cache and turns them into
 * an AnimationDrawable. download fetches the gift's zip on a new thread, and the pending set lets
 * at most one fetch per gift id run at a time. loadAnimation decodes whatever frames exist on the
 * calling thread, then reports on the main thread, starting a download when none were found.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Animation frames of each gift on disk (cache/gifts/{id}/0.png, 1.png ...), fetched from the gift's resource zip. */
public class GiftResourceCache {
    public interface AnimationCallback {
        void onReady(GiftBean tag, AnimationDrawable drawable);

        void onFailed(GiftBean tag);
    }

    /**
     * Each frame shows for 80 ms, so a 10-frame gift runs 800 ms per cycle.
     */
    private static final int FRAME_MS = 80;
    private static final GiftResourceCache instance = new GiftResourceCache();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Synchronized because callers add ids while download threads remove them.
     */
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

    public static GiftResourceCache getInstance() {
        return instance;
    }

    public String getFrameDir(GiftBean gift) {
        // Needs LiveConfig.application to be set, since the path starts at its cache dir.
        return new File(LiveConfig.application.getCacheDir(), "gifts/" + gift.getId()).getPath();
    }

    public String getGiftDir(GiftBean gift) {
        return getFrameDir(gift) + File.separator;
    }

    public String getPath(GiftBean gift) {
        return getGiftDir(gift) + "0.png";
    }

    /** Fetches the frames once (unzipped beside the gift's dir, then renamed into place, so readers never see half a set). */
    public void download(final GiftBean gift, Object unusedA, Object unusedB) {
        final File dir = new File(getFrameDir(gift));
        // Skips gifts without a URL and ones whose dir already exists; add returns false while a
        // fetch for the id runs, so one gift is never fetched twice at once.
        if (gift.getResourceUrl() == null || gift.getResourceUrl().isEmpty() || dir.exists() || !pending.add(gift.getId())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(dir.getPath() + ".part");
                try (Response response = client.newCall(new Request.Builder().url(gift.getResourceUrl()).build()).execute();
                     ZipInputStream zip = new ZipInputStream(response.body().byteStream())) {
                    part.mkdirs();
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        // Only the last path part is kept, so entries in zip subfolders land flat
                        // in the frame dir.
                        String name = new File(e.getName()).getName();
                        if (!e.isDirectory() && name.endsWith(".png")) {
                            copy(zip, new File(part, name));
                        }
                    }
                    // renameTo returns false when the move cannot be made; throwing routes control
                    // to the catch, leaving the .part dir for the next try.
                    if (!part.renameTo(dir)) {
                        throw new IOException("rename failed");
                    }
                } catch (IOException | RuntimeException ignored) {
                    // no frames: the gift shows without animation, a later call tries again
                } finally {
                    // Removed on every outcome, so a failed gift can be fetched again by a later
                    // call.
                    pending.remove(gift.getId());
                }
            }
        }, "gift-download").start();
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (FileOutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            // ZipInputStream.read returns -1 at the end of the current entry, so only that entry
            // is copied.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    public void loadAnimation(final GiftBean gift, final AnimationCallback callback) {
        final AnimationDrawable drawable = new AnimationDrawable();
        String dir = getGiftDir(gift);
        // Frames are read from 0 upwards until the first missing index: with 0, 1 and 3 present,
        // only two frames are loaded.
        for (int i = 0; new File(dir + i + ".png").isFile(); i++) {
            drawable.addFrame(new BitmapDrawable(LiveConfig.application.getResources(), BitmapFactory.decodeFile(dir + i + ".png")), FRAME_MS);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (drawable.getNumberOfFrames() > 0) {
                    callback.onReady(gift, drawable);
                } else {
                    // Does nothing if the dir already exists or a fetch is running.
                    download(gift, null, null);
                    callback.onFailed(gift);
                }
            }
        });
    }
}
