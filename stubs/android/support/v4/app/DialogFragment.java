// Replacement for support-v4 DialogFragment: the framework DialogFragment does the work.
package android.support.v4.app;

import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {

    /** Like support-v4, the fragment's own dismiss/cancel listeners replace any set in onCreateDialog. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setOnDismissListener(null);
            getDialog().setOnCancelListener(null);
        }
        super.onActivityCreated(savedInstanceState);
    }
}
