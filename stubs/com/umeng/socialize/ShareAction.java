// Stand-in for Umeng ShareAction: no share platform is reachable, so share() reports an error unless a test allowed success.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static boolean testSucceeds;
    private static ShareAction last;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb media;

    public ShareAction(Activity activity) {
    }

    /** For tests only: make the next share report success. */
    public static void setTestSucceeds(boolean succeeds) {
        testSucceeds = succeeds;
    }

    /** For tests only: the last share handed over, with its platform and page. */
    public static ShareAction lastShare() {
        return last;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMWeb getMedia() {
        return media;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    /**
     * No share screen opens, unlike the real SDK; without a callback nothing happens at all.
     */
    public void share() {
        last = this;
        final boolean ok = testSucceeds;
        testSucceeds = false;
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                if (ok) l.onResult(p);
                else l.onError(p, new UnsupportedOperationException("no share platform in this build: " + p));
            }
        });
    }
}
