/*
 * Static helpers for external storage state, media scanning, file extensions and reading asset
 * text.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.telvetia.android.NhxgApplication;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static boolean isSaveLocationExists() {
        // True only when external storage is mounted with read and write access.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void notifyMediaScan(String uri) {
        Context context = NhxgApplication.getInstance().getApplicationContext();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(uri)));
    }

    public static String getFileExtension(String path) {
        // Example: "video/clip.mp4" gives "mp4"; null, or a path with no dot, gives an empty
        // string.
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    public static String readAsset(Context context, String name) {
        // Decodes as UTF-8. Try-with-resources closes the stream, and a missing asset or a read
        // error yields null.
        try (InputStream in = context.getAssets().open(name)) {
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
