// Stand-in for Umeng UMImage (renamed): a share thumbnail from a bitmap or a URL.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class ShareImage {
    public final Bitmap bitmap;
    public final String url;

    public ShareImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.url = null;
    }

    public ShareImage(Context context, String url) {
        this.bitmap = null;
        this.url = url;
    }
}
