package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A dialog in the given theme that shows the given content view.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context, View content, int theme) {
        super(context, theme);
        // The content view is set in the constructor, so show() can follow construction directly.
        setContentView(content);
    }
}
