// Stand-in for Umeng ShareAction: no share platform is reachable, so share() reports an error unless a test allowed success.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import unnamed.SharePlatform;
import unnamed.ShareWebPage;

public class ShareAction {
    private static boolean testSucceeds;
    private static ShareAction last;
    private SharePlatform platform;
    private UMShareListener listener;
    private ShareWebPage media;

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

    public SharePlatform getPlatform() {
        return platform;
    }

    public ShareWebPage getMedia() {
        return media;
    }

    public ShareAction setPlatform(SharePlatform platform) {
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

    public ShareAction withMedia(ShareWebPage media) {
        this.media = media;
        return this;
    }

    public void share() {
        last = this;
        final boolean ok = testSucceeds;
        testSucceeds = false;
        final UMShareListener l = listener;
        final SharePlatform p = platform;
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
