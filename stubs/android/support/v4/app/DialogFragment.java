// Replacement for support-v4 DialogFragment: the framework DialogFragment does the work.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
