/*
 * Builds list refresh headers; every call returns a new TextRefreshHeader, whatever headerModule
 * is.
 */
package unnamed;

import android.content.Context;

import com.zendavo.views.refreshlistview.header.AbsRefreshHeader;
import com.zendavo.views.refreshlistview.header.TextRefreshHeader;

public class RefreshHeaderFactory {
    /** Module 0 (the only one): a text header. */
    public static AbsRefreshHeader createHeader(Context context, int headerModule) {
        return new TextRefreshHeader(context);
    }
}
