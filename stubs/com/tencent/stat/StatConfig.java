// Stand-in for Tencent MTA StatConfig: settings are accepted and ignored.
package com.tencent.stat;

import android.content.Context;

public final class StatConfig {
    private StatConfig() {
    }

    /**
     * Does nothing here; the real SDK sets up native crash reporting.
     */
    public static void initNativeCrashReport(Context context, String path) {
    }

    public static void setDebugEnable(boolean enable) {
    }
}
