// Stand-in for Umeng UMAuthListener: result of a third-party sign-in.
package com.umeng.socialize;

import java.util.Map;

import unnamed.SharePlatform;

public interface UMAuthListener {
    void onStart(SharePlatform platform);

    void onComplete(SharePlatform platform, int action, Map<String, String> data);

    void onError(SharePlatform platform, int action, Throwable t);

    void onCancel(SharePlatform platform, int action);
}
