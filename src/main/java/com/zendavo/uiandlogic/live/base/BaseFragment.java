/*
 * Base fragment that provides a generic view lookup and an activity launcher, plus a destroyed
 * flag kept in step with the fragment's own create and destroy callbacks.
 */
package com.zendavo.uiandlogic.live.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import unnamed.Logger;

public class BaseFragment extends Fragment {
    protected boolean destroyed = false;

    /**
     * E is inferred from the caller's assignment, so call sites need no cast. A ClassCastException
     * caught here is logged and then rethrown.
     */
    public final <E extends View> E findView(View parent, int id) {
        try {
            return (E) parent.findViewById(id);
        } catch (ClassCastException e) {
            Logger.log("BaseFragment", "ClassCastException:Could not cast View to concrete class." + e);
            throw e;
        }
    }

    public void openActivity(Class<? extends Activity> cls) {
        this.startActivity(new Intent(getActivity(), cls));
    }

    public boolean isActivityFinishing() {
        Activity activity = getActivity();
        // A detached fragment, whose activity is null, counts as finishing.
        return activity == null?true:(activity instanceof Activity?activity.isFinishing():false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The flag is reset on each create and set again in onDestroy, so it reflects only the
        // latest lifecycle pass.
        this.destroyed = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
