/*
 * Gives BaseActivity the about layout id, and initViews writes "v" followed by
 * AppUtils.getVersionName into the version TextView.
 */
package com.telvetia.android.activity;

import android.widget.TextView;

import com.telvetia.android.R;

import unnamed.AppUtils;
import unnamed.BaseActivity;

/**
 * About screen: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_about_version)).setText("v" + AppUtils.getVersionName(this));
    }
}
