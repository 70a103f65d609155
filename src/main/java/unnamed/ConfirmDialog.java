/*
 * Builds a white dialog in code: a centred message above a row with a negative and a positive
 * button. Both buttons start hidden and appear only once their setter gives them text and a click
 * handler, so the dialog can show one or two buttons. The setters return the dialog itself, so
 * calls can be chained before show(). The positive button always dismisses before its listener
 * runs, while the negative button leaves dismissal to its listener when one is given.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Two-button question dialog (e.g. too little balance: "去充值" / "取消"). */
public class ConfirmDialog extends Dialog {
    /**
     * Called after the dialog has already been dismissed.
     */
    public interface ConfirmListener {
        void onConfirm(Dialog dialog);
    }

    /**
     * When a listener is set, the dialog stays open until the listener dismisses it.
     */
    public interface CancelListener {
        void onCancel(Dialog dialog);
    }

    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public ConfirmDialog(Context context) {
        super(context);
        // 16dp scaled by screen density, e.g. 32px at density 2.0, used for the outer padding and
        // the gap below the message.
        int pad = DisplayUtils.dpToPx(16, context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 0, 0, pad);
        root.addView(messageView);
        // Default horizontal orientation, so the negative button, added first, sits on the left.
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        // Zero width with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        // GONE views take no share of the weights, so a single shown button fills the whole row.
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        setContentView(root);
    }

    public ConfirmDialog setPositiveButton(String text, final ConfirmListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener sees a closed dialog; with a
                // null listener the click only closes it.
                dismiss();
                if (listener != null) listener.onConfirm(ConfirmDialog.this);
            }
        });
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, final CancelListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here when a listener exists; the listener must close the dialog
                // itself.
                if (listener != null) listener.onCancel(ConfirmDialog.this);
                else dismiss();
            }
        });
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }
}
