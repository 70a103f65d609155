// Stand-in for Umeng PlatformConfig: the share platform keys are accepted but no platform is reachable.
package com.umeng.socialize;

/**
 * Keys are dropped here; the real class keeps them for each platform.
 */
public final class PlatformConfig {
    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
