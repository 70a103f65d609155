/*
 * ListView adapter that fills each comment row from a CommentBean.ListBean, reusing recycled row
 * views and turning the timestamp into relative time.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.android.R;
import com.telvetia.android.bean.CommentBean;

import java.util.List;

/** Rows of the detail screen's comment list: avatar, name, time and text. */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<CommentBean.ListBean> comments;

    public CommentAdapter(Context context, List<CommentBean.ListBean> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so changes the caller makes show after
        // notifyDataSetChanged.
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A null parent is passed, so the root layout params from the XML are not applied.
            convertView = View.inflate(context, R.layout.item_comment, null);
        }
        CommentBean.ListBean comment = comments.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
        ImageLoadUtils.loadImageCached(avatar, comment.getIcon(), R.drawable.comment_avatar_default,
                R.drawable.comment_avatar_default);
        ((TextView) convertView.findViewById(R.id.comment_name)).setText(comment.getName());
        // Only an all-digit string is parsed and passed to TimeFormatter.formatRelativeTimeUnix;
        // null, empty, or text such as "12:30" shows an empty label.
        String time = comment.getTime();
        ((TextView) convertView.findViewById(R.id.comment_time)).setText(
                time == null || !time.matches("\\d+") ? "" : TimeFormatter.formatRelativeTimeUnix(Long.parseLong(time)));
        ((TextView) convertView.findViewById(R.id.comment_content)).setText(comment.getContent());
        return convertView;
    }
}
