/*
 * Minimal activity on the activity_test layout. It sets the static initialized flag once initViews
 * runs and consumes the back key by returning true, so pressing back never reaches the default
 * handling that would close it.
 */
package com.telvetia.android.activity;

import android.view.KeyEvent;

import com.telvetia.android.R;

import unnamed.AnimLoadingView;
import unnamed.BaseActivity;

public class TestActivity extends BaseActivity {
	private AnimLoadingView pageHelper;
	public static boolean initialized = false;

	private boolean enabled = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_test;
	}

	@Override
	public void initViews() {
		initialized = true;
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 用户按下返回键
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
