/*
 * Base activity that tracks destroyed and paused state through its lifecycle callbacks. It offers
 * generic view lookups and an activity launcher, and wraps the input method service to toggle or
 * hide the keyboard. setStatus forwards to onStatusChanged, which does nothing here and is meant
 * for subclasses to override.
 */
package com.zendavo.uiandlogic.live.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import unnamed.Logger;

public class BaseFragmentActivity extends FragmentActivity {
    protected boolean destroyed = false;
    /**
     * True from onPause until the next onResume. It starts false, so the activity reads as not
     * paused before its first pause.
     */
    protected boolean paused = false;
    boolean active = true;

    public final <E extends View> E findChildView(View parent, int id) {
        try {
            return (E) parent.findViewById(id);
        } catch (ClassCastException e) {
            Logger.log("BaseFragmentActivity", "ClassCastException:Could not cast View to concrete class." + e);
            throw e;
        }
    }

    /**
     * Same lookup as findChildView, but searches this activity's own content; E comes from the
     * assignment target.
     */
    public final <E extends View> E findView(int id) {
        try {
            return (E)findViewById(id);
        } catch (ClassCastException e) {
            Logger.log("BaseActivity", "ClassCastException:Could not cast View to concrete class." + e);
            throw e;
        }
    }

    public void openActivity(Class<? extends Activity> cls) {
        this.startActivity(new Intent(this, cls));
    }

    public boolean isActivityDestroyed() {
        return this.destroyed;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set after super.onCreate. onDestroy sets the flag before super.onDestroy, so
        // code running inside super.onDestroy already sees destroyed as true.
        this.destroyed = false;
    }

    @Override
    protected void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    public boolean isPaused() {
        return this.paused;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is set after super.onPause, so code running inside super.onPause still sees paused
        // as false.
        this.paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Toggles the soft keyboard, with no show flags and HIDE_NOT_ALWAYS when hiding.
     */
    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)this.getSystemService("input_method");
        // The hide uses v's window token, so v must be attached to a window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * hasContent is always passed as true.
     */
    public void setStatus(int resId) {
        this.onStatusChanged(true, resId);
    }

    public void onStatusChanged(boolean hasContent, int resId) {
    }

}
