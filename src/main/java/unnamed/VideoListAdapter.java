/*
 * Feeds a ListView from a caller-owned list of rows, choosing for each row between a two-video
 * layout and a single cell. getItemViewType picks the layout, getView inflates it only when no
 * view of that type is recycled and then rebinds it, bindCell fills the fields both layouts share,
 * and clicks end in openVideo, the subject screen or the optional listener. The list is only read
 * here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.android.activity.SpecialSubjectActivity;
import com.telvetia.android.activity.VideoDetailActivity;
import com.telvetia.android.bean.VideoItem;
import com.telvetia.android.bean.VideoListBean;

import java.util.List;

/**
 * Rows of a category list: styleType 2 shows two videos side by side, every other style one row.
 * Video rows (dataType 1) open the video, subject rows (2) the subject; other rows go to the listener.
 */
public class VideoListAdapter extends BaseAdapter {
    /**
     * View type ids; they must stay below the count that getViewTypeCount returns.
     */
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_DOUBLE = 1;
    public static final int DATA_VIDEO = 1;
    public static final int DATA_SUBJECT = 2;
    /** "from" sent to the video detail for the home lists: the value left free beside 1 recommendation, 3 subject, 4 search, 5 splash, 6 history. */
    public static final int FROM_HOME = 2;

    public interface OnItemClickListener {
        void onItemClick(VideoListBean.ListBean item, int position);
    }

    private final Context context;
    private final List<VideoListBean.ListBean> items;
    /**
     * Optional; only single rows whose dataType is neither video nor subject reach it, and when it
     * is null those rows do nothing.
     */
    private OnItemClickListener listener;

    public VideoListAdapter(Context context, List<VideoListBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow its row when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With two layouts, the ListView hands getView only a recycled view of the same type, so
        // inflating only on null is enough.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        VideoListBean.ListBean item = items.get(position);
        // A styleType 2 row needs exactly two content entries for the double layout; with none,
        // one or three entries it falls back to a single cell bound from the row itself.
        return item.getStyleType() == 2 && item.getContent() != null && item.getContent().size() == 2
                ? TYPE_DOUBLE : TYPE_SINGLE;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final VideoListBean.ListBean item = items.get(position);
        if (getItemViewType(position) == TYPE_DOUBLE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_videolist_double, parent, false);
            }
            // Indices 0 and 1 exist because TYPE_DOUBLE is chosen only when content holds exactly
            // two entries.
            bindVideo(convertView.findViewById(R.id.video_left), item.getContent().get(0));
            bindVideo(convertView.findViewById(R.id.video_right), item.getContent().get(1));
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_videolist_cell, parent, false);
            }
            bindCell(convertView, item);
            // The listener is set on every bind, because a recycled view still holds the closure
            // of its previous row and position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getDataType() == DATA_VIDEO) {
                        openVideo(item);
                    } else if (item.getDataType() == DATA_SUBJECT) {
                        // The subject screen receives the row's dataId as subjectId and its
                        // subjectName as title.
                        Intent intent = new Intent(context, SpecialSubjectActivity.class);
                        intent.putExtra("subjectId", item.getDataId());
                        intent.putExtra("title", item.getSubjectName());
                        context.startActivity(intent);
                    } else if (listener != null) {
                        listener.onItemClick(item, position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Single rows pass the row itself here, so ListBean is read through its VideoItem members;
     * every field is rewritten on each bind, so a recycled cell keeps nothing from its last item.
     */
    private void bindCell(View cell, VideoItem video) {
        ImageLoadUtils.loadImageCached((ImageView) cell.findViewById(R.id.iv_cover), video.getThumbnail(),
                R.drawable.home_tab_background, R.drawable.home_tab_background);
        ((TextView) cell.findViewById(R.id.tv_video_title)).setText(video.getTitle());
        ((TextView) cell.findViewById(R.id.tv_video_author)).setText(video.getAuthor());
        ((TextView) cell.findViewById(R.id.tv_play_count)).setText(video.getPlayCount() == null ? "" : video.getPlayCount());
        ((TextView) cell.findViewById(R.id.tv_play_time)).setText(video.getPlayTime());
        TextView label = (TextView) cell.findViewById(R.id.tv_video_label);
        label.setText(video.getLabel());
        // Hidden when the label is null or empty, and made visible again when a recycled cell gets
        // a labelled item.
        label.setVisibility(TextUtils.isEmpty(video.getLabel()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Each half of a double row opens its own video; the double row view gets no listener of its
     * own.
     */
    private void bindVideo(View cell, final VideoItem video) {
        bindCell(cell, video);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideo(video);
            }
        });
    }

    private void openVideo(VideoItem video) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        // A null dataId is sent as an empty string, so the extra is always present.
        intent.putExtra("videoId", video.getDataId() != null ? video.getDataId() : "");
        intent.putExtra("thumbnail", video.getThumbnail());
        intent.putExtra("gameId", video.getGameId());
        // Every video opened from this adapter reports FROM_HOME, whatever list the adapter is
        // used for.
        intent.putExtra("from", FROM_HOME);
        context.startActivity(intent);
    }
}
