/*
 * Feeds a ListView of special-topic rows that mix a one-video layout and a two-video layout.
 * getItemViewType picks the layout from each entry's style type, and getView uses that same type
 * to inflate and to bind, so recycled views keep holders for the matching layout. A header over a
 * row shows the entry's model name rather than a time. Taps log an event through MobclickAgent and
 * open VideoDetailActivity with the video's id, thumbnail and game id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetia.android.activity.VideoDetailActivity;
import com.telvetia.android.bean.SpecialListBean;
import com.telvetia.android.bean.SpecialSubjectBean;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 类描述 ：专题列表adapter
 */
public class SpecialListAdapter extends BaseAdapter{
    //混合布局，专题列表页面包含单个控件双个控件的组合
    public static final int TYPE_SINGLE = 0;//单个
    /**
     * ListView keeps a separate pool of recycled views for each type value, so a view inflated for
     * one type is handed back only for rows of the same type.
     */
    public static final int TYPE_DOUBLE = 1;//两个
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stored by reference, so getCount, getItem and getView all read the caller's current
     * contents.
     */
    private List<SpecialListBean> specialList;

    //标记每一个view显示的类型
    public int getItemViewType(int position) {
        // Style type 1 maps to TYPE_SINGLE and 2 to TYPE_DOUBLE; a null entry or any other style
        // value falls through to -1.
        SpecialListBean listBean = specialList.get(position);
        if (listBean != null) {
            if (listBean.getListBean().getStyleType() == 1) {
                return TYPE_SINGLE;
            } else if (listBean.getListBean().getStyleType() == 2){
                return TYPE_DOUBLE;
            }
        }
        // getView's default branches treat -1 like TYPE_SINGLE, so an entry with style type 3 is
        // inflated and bound as a one-video row.
        return -1;
    }
    //指定一共有多少中类型的view
    public int getViewTypeCount() {
        // Matches the two layouts that getView can inflate.
        return 2;
    }
    public SpecialListAdapter(Context context, List<SpecialListBean> specialList) {
        this.context = context;
        this.specialList = specialList;
        // Created once and reused for every inflation in getView.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return specialList.size();
    }

    @Override
    public Object getItem(int position) {
        return specialList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when entries are inserted or removed before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Computed once so that inflation and binding take the same branch for this position.
        int itemViewType = getItemViewType(position);
        SpecialViewHolder viewHolder;
        // With no view to reuse, the layout for this type is inflated and its child views are
        // cached in a holder stored as the tag.
        if (convertView == null) {
            viewHolder = new SpecialViewHolder();
            switch (itemViewType) {
                default: // any other style type shows as one video
                case SpecialListAdapter.TYPE_SINGLE:
                    // Only the header and single-video fields are set here; the left and right
                    // fields stay null for this view.
                    convertView = inflater.inflate(R.layout.item_special_single, null);
                    viewHolder.timeLayout = convertView.findViewById(R.id.time_layout);
                    viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
                    viewHolder.thumbnail = (ImageView) convertView
                            .findViewById(R.id.video_thumbnail);
                    viewHolder.playCount = (TextView) convertView.findViewById(R.id.play_count_tv);
                    viewHolder.playTime = (TextView) convertView.findViewById(R.id.play_time_tv);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.video_title_tv);
                    viewHolder.author = (TextView) convertView.findViewById(R.id.video_author_tv);
                    convertView.setTag(viewHolder);
                    break;
                case SpecialListAdapter.TYPE_DOUBLE:
                    // Only the header and the left and right fields are set here; the single-video
                    // fields stay null for this view.
                    convertView = inflater.inflate(R.layout.item_special_double, null);
                    viewHolder.timeLayout = convertView.findViewById(R.id.time_layout);
                    viewHolder.timeText = (TextView) convertView.findViewById(R.id.time_tv);
                    viewHolder.thumbnailLeft = (ImageView) convertView.findViewById(R.id.video_thumbnail_left);
                    viewHolder.thumbnailRight = (ImageView) convertView.findViewById(R.id.video_thumbnail_right);
                    viewHolder.playCountLeft = (TextView) convertView.findViewById(R.id.play_count_left);
                    viewHolder.playCountRight = (TextView) convertView.findViewById(R.id.play_count_right);
                    viewHolder.playTimeLeft = (TextView) convertView.findViewById(R.id.play_time_left);
                    viewHolder.playTimeRight = (TextView) convertView.findViewById(R.id.play_time_right);
                    viewHolder.titleLeft = (TextView) convertView.findViewById(R.id.video_title_left);
                    viewHolder.titleRight = (TextView) convertView.findViewById(R.id.video_title_right);
                    viewHolder.authorLeft = (TextView) convertView.findViewById(R.id.video_author_left);
                    viewHolder.authorRight = (TextView) convertView.findViewById(R.id.video_author_right);
                    viewHolder.containerLeft = (LinearLayout) convertView.findViewById(R.id.video_container_left);
                    viewHolder.containerRight = (LinearLayout) convertView.findViewById(R.id.video_container_right);
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            // A reused view comes from the pool for the same type, so its holder has the fields
            // this type needs.
            viewHolder = (SpecialViewHolder) convertView.getTag();
        }
        // Binding reads the same entry that getItemViewType inspected for this position.
        final SpecialListBean listBean = specialList.get(position);
        if (listBean != null) {
            switch (itemViewType) {
                default: // any other style type shows as one video
                case SpecialListAdapter.TYPE_SINGLE:
                    final SpecialSubjectBean.ListBean item = listBean.getListBean();
                    if (item != null) {
                        // The model name is shown as is, with no dashes around it; an empty name
                        // hides the header so it takes no space.
                        if (EmptyUtils.isNotEmpty(listBean.getModelName())) {
                            viewHolder.timeLayout.setVisibility(View.VISIBLE);
                            viewHolder.timeText.setText(listBean.getModelName());
                        } else {
                            viewHolder.timeLayout.setVisibility(View.GONE);
                        }
                        // One-video rows pass the small mask drawable for both drawable arguments;
                        // the two-video halves pass the big one.
                        ImageLoadUtils.loadImageCached(viewHolder.thumbnail, item.getThumbnail(),
                                R.mipmap.mask_small, R.mipmap.mask_small);
                        // Appending "" turns the play count into a String, so setText receives
                        // text whatever type the getter returns.
                        viewHolder.playCount.setText(item.getPlayCount() + "");
                        viewHolder.playTime.setText(item.getPlayTime());
                        viewHolder.title.setText(item.getTitle());
                        viewHolder.author.setText(item.getAuthor());
                        // A new listener is set on every bind, replacing the previous entry's, and
                        // it captures the final item so a tap opens the video now shown.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only MobclickAgent logs here. The history and search lists also
                                // call StatService.
                                MobclickAgent.onEvent(context, "list_video");
                                Intent intent = new Intent(context, VideoDetailActivity.class);
                                // The videoId extra is always put: the data id when present,
                                // otherwise an empty string.
                                if (item.getDataId() != null) {
                                    intent.putExtra("videoId", item.getDataId());
                                } else {
                                    intent.putExtra("videoId", "");
                                }
                                intent.putExtra("thumbnail", item.getThumbnail());
                                intent.putExtra("gameId", item.getGameId());
                                // This list passes 3 as the from extra; the history list passes 6
                                // and the search list 4.
                                intent.putExtra("from", 3);
                                context.startActivity(intent);
                            }
                        });
                    }
                    break;
                case SpecialListAdapter.TYPE_DOUBLE:
                    // The two-video row is filled only when the content list holds exactly two
                    // entries. Index 0 goes to the left slot and index 1 to the right.
                    // A half (and the header) shows only once it is bound, so a recycled row keeps
                    // nothing of the entry it showed before.
                    viewHolder.timeLayout.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE keeps each half's space, so a missing half leaves
                    // a blank slot and the other half stays where it is.
                    viewHolder.containerLeft.setVisibility(View.INVISIBLE);
                    viewHolder.containerRight.setVisibility(View.INVISIBLE);
                    // Any other size, for example one or three entries, leaves both halves
                    // invisible and the header hidden.
                    if (listBean.getListBean().getContent() != null
                            && listBean.getListBean().getContent().size() == 2) {
                        final SpecialSubjectBean.ListBean.ContentBean itemLeft
                                = listBean.getListBean().getContent().get(0);
                        final SpecialSubjectBean.ListBean.ContentBean itemRight
                                = listBean.getListBean().getContent().get(1);
                        if (itemLeft != null) {
                            viewHolder.containerLeft.setVisibility(View.VISIBLE);
                            // The header is tied to the left entry: when index 0 is null the
                            // header stays hidden even if a model name is set.
                            if (EmptyUtils.isNotEmpty(listBean.getModelName())) {
                                viewHolder.timeLayout.setVisibility(View.VISIBLE);
                                viewHolder.timeText.setText(listBean.getModelName());
                            } else {
                                viewHolder.timeLayout.setVisibility(View.GONE);
                            }
                            ImageLoadUtils.loadImageCached(viewHolder.thumbnailLeft, itemLeft.getThumbnail(),
                                    R.mipmap.mask_big, R.mipmap.mask_big);
                            viewHolder.playCountLeft.setText(itemLeft.getPlayCount() + "");
                            viewHolder.playTimeLeft.setText(itemLeft.getPlayTime());
                            viewHolder.titleLeft.setText(itemLeft.getTitle());
                            viewHolder.authorLeft.setText(itemLeft.getAuthor());
                            // The listener sits on the left container rather than the whole row,
                            // so each half opens its own video.
                            viewHolder.containerLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(context, "list_video");
                                    Intent intent = new Intent(context, VideoDetailActivity.class);
                                    if (itemLeft.getDataId() != null) {
                                        intent.putExtra("videoId", itemLeft.getDataId());
                                    } else {
                                        intent.putExtra("videoId", "");
                                    }
                                    intent.putExtra("thumbnail", itemLeft.getThumbnail());
                                    intent.putExtra("gameId", itemLeft.getGameId());
                                    intent.putExtra("from", 3);
                                    context.startActivity(intent);
                                }
                            });
                        }
                        // The right half is bound independently of the left, so a null left entry
                        // still lets the right one show.
                        if (itemRight != null) {
                            viewHolder.containerRight.setVisibility(View.VISIBLE);
                            ImageLoadUtils.loadImageCached(viewHolder.thumbnailRight, itemRight.getThumbnail(),
                                    R.mipmap.mask_big, R.mipmap.mask_big);
                            viewHolder.playCountRight.setText(itemRight.getPlayCount() + "");
                            viewHolder.playTimeRight.setText(itemRight.getPlayTime());
                            viewHolder.titleRight.setText(itemRight.getTitle());
                            viewHolder.authorRight.setText(itemRight.getAuthor());
                            viewHolder.containerRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(context, "list_video");
                                    Intent intent = new Intent(context, VideoDetailActivity.class);
                                    if (itemRight.getDataId() != null) {
                                        intent.putExtra("videoId", itemRight.getDataId());
                                    } else {
                                        intent.putExtra("videoId", "");
                                    }
                                    intent.putExtra("thumbnail", itemRight.getThumbnail());
                                    intent.putExtra("gameId", itemRight.getGameId());
                                    intent.putExtra("from", 3);
                                    context.startActivity(intent);
                                }
                            });
                        }
                    }
                    break;
            }
        }
        return convertView;
    }

    /**
     * One holder class serves both layouts; only the fields of the layout it was created with are
     * non-null, so binding must use the fields that match the view's type.
     */
    class SpecialViewHolder {
        private View timeLayout;
        private TextView timeText;
        private ImageView thumbnail;
        private ImageView thumbnailLeft;
        private ImageView thumbnailRight;
        private TextView playCount;
        private TextView playCountLeft;
        private TextView playCountRight;
        private TextView playTime;
        private TextView playTimeLeft;
        private TextView playTimeRight;
        private TextView title;
        private TextView titleLeft;
        private TextView titleRight;
        private TextView author;
        private TextView authorLeft;
        private TextView authorRight;
        private LinearLayout containerLeft;
        private LinearLayout containerRight;
    }
}
