/*
 * Tab configuration helpers: applying and saving do nothing, and the default config is null.
 * getDefaultTabs rejects a null context and returns a new one-element list holding an okhttp
 * Cookie built with empty name, value and domain.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;


import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class TabConfigHelper {

    public static void applyConfig(Context context, TabConfig result) {
    }

    public static void saveTabs(Context context, List<Cookie> tabConfigList) {
    }

    @NonNull
    public static List<Cookie> getDefaultTabs(@NonNull Context context) {
        java.util.Objects.requireNonNull(context);
        List<Cookie> list = new ArrayList<>();
        list.add(new Cookie.Builder().name("").value("").domain("").build());
        return list;
    }

    public static String loadDefaultConfig(Context context) {
        return null;
    }
}
