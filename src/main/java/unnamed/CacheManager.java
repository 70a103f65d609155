/*
 * Measures and empties the application's cache directory by walking it recursively; the singleton
 * holds no state of its own.
 */
package unnamed;

import com.telvetia.android.NhxgApplication;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folder (images, HTTP cache).
 */
public class CacheManager {
    private static CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private File cacheDir() {
        return NhxgApplication.getInstance().getCacheDir();
    }

    /** The size as "512KB" below one megabyte, else as "12.3MB". */
    public String getCacheSize() {
        long size = sizeOf(cacheDir());
        // Example: 524288 bytes gives "512KB" by integer division; 5000000 bytes gives 4.77 and
        // prints "4.8MB". Anything under 1024 bytes shows "0KB".
        if (size < 1024 * 1024) {
            return size / 1024 + "KB";
        }
        return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
    }

    /** Deletes everything inside the cache folder; true when nothing is left. */
    public boolean clearCache() {
        File[] children = cacheDir().listFiles();
        boolean cleared = true;
        if (children != null) {
            // The &= keeps going after a failed child but makes the result false; the cache folder
            // itself is kept.
            for (File child : children) {
                cleared &= delete(child);
            }
        }
        return cleared;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable folder, which then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static boolean delete(File file) {
        // Children go first because File.delete fails on a non-empty folder; a child that stays
        // makes the parent's delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
