package com.telvetia.android.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screens' fragments; getContext, getChildFragmentManager and the permission calls come from Fragment.
 */
public class BaseFragment extends Fragment {
}
