// Replacement for support-v4 Fragment: the framework Fragment does the work.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
