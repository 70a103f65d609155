/*
 * Binds each list entry into a single TextView row, choosing the text and colors by the entry's
 * runtime type. The list may mix both kinds and is held by reference.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetia.android.R;

import java.util.ArrayList;
import java.util.List;

/** Rows of the live chat: system lines (ChatMessage) and users' lines (HostItem: name, then text). */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.Holder> {
    private final Context context;
    private List<Object> data = new ArrayList<>();

    public ChatAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference without notifying; the caller must call a notify method for the
     * rows to update.
     */
    public void setData(List data) {
        this.data = data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.yaobosdk_item_live_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object item = data.get(position);
        if (item instanceof ChatMessage) {
            // Colors are set on every bind because a recycled row may last have shown the other
            // kind.
            holder.text.setTextColor(context.getResources().getColor(R.color.yaobosdk_chat_system));
            holder.text.setText(((ChatMessage) item).text);
        } else if (item instanceof HostList.HostItem) {
            HostList.HostItem chat = (HostList.HostItem) item;
            // Example: name "abc" and text "hi" become "abc：hi", with only "abc：" in the name
            // color, because the span is set before the text is appended.
            SpannableStringBuilder line = new SpannableStringBuilder(chat.getName() + "：");
            line.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yaobosdk_chat_name)), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A null text leaves just the colored name and colon.
            line.append(chat.getText() == null ? "" : chat.getText());
            holder.text.setTextColor(context.getResources().getColor(R.color.yaobosdk_chat_text));
            holder.text.setText(line);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_chat_line);
        }
    }
}
