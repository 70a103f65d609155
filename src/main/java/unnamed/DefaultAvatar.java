/*
 * Hands out shared, lazily built Universal Image Loader display options: one set for avatars using
 * the default avatar drawable while loading, on failure and for empty URIs, and one for gift
 * icons. Each getter first initialises the global ImageLoader from the application context when
 * LiveConfig.application is set. Methods that touch the static fields lock on the class, so each
 * set is built once.
 */
package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvetia.android.R;

/** Image options of the live views (avatars, gifts); makes sure the image loader is set up first. */
public class DefaultAvatar {
    private static DisplayImageOptions avatarOptions;
    private static DisplayImageOptions giftOptions;

    /**
     * Initialises the loader with the library's default configuration the first time; later calls
     * leave it untouched.
     */
    public static synchronized void ensureLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    private static synchronized DisplayImageOptions avatar() {
        // Without an application context the loader is not set up here, but the options are still
        // returned.
        if (LiveConfig.application != null) {
            ensureLoader(LiveConfig.application);
        }
        if (avatarOptions == null) {
            avatarOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.yaobosdk_default_avatar)
                    .showImageOnFail(R.drawable.yaobosdk_default_avatar)
                    .showImageForEmptyUri(R.drawable.yaobosdk_default_avatar)
                    .cacheInMemory(true).build();
        }
        return avatarOptions;
    }

    /**
     * This and the next three getters all return the same avatar options object.
     */
    public static DisplayImageOptions getOptions() {
        return avatar();
    }

    public static DisplayImageOptions getDisplayOptions() {
        return avatar();
    }

    public static DisplayImageOptions getDefault() {
        return avatar();
    }

    public static DisplayImageOptions user() {
        return avatar();
    }

    public static synchronized DisplayImageOptions gift() {
        // Called only for its loader setup; its result is not needed.
        avatar();
        if (giftOptions == null) {
            giftOptions = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.yaobosdk_default_gift)
                    .showImageForEmptyUri(R.drawable.yaobosdk_default_gift)
                    .cacheInMemory(true).build();
        }
        return giftOptions;
    }
}
