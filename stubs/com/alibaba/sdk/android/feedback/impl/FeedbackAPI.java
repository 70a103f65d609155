// Stand-in for Alibaba FeedbackAPI: no feedback service in this build; opening it only logs.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

public final class FeedbackAPI {
    private FeedbackAPI() {
    }

    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "feedback service not available in this build");
    }
}
