package unnamed;

import android.text.TextUtils;

/** Empty checks for strings and objects. */
public class EmptyUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(Object o) {
        // Goes by toString, so an object whose text is empty counts as empty.
        return o != null && o.toString().length() > 0;
    }
}
