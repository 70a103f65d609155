// Stand-in for Umeng UMShareListener: result of a share.
package com.umeng.socialize;

import unnamed.SharePlatform;

public interface UMShareListener {
    void onStart(SharePlatform platform);

    void onResult(SharePlatform platform);

    void onError(SharePlatform platform, Throwable t);

    void onCancel(SharePlatform platform);
}
