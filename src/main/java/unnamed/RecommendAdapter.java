/*
 * Feeds a RecyclerView of recommended videos shown on the detail page. onCreateViewHolder and
 * onBindViewHolder delegate to the public create and bind methods, which inflate one item layout
 * per video and fill it from the recommendation list. Unlike the list adapters, a tap starts no
 * activity here but hands the video's id to the listener set through setOnItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetia.android.R;
import com.telvetia.android.bean.VideoDetailBean;

import java.util.List;

/**
 * 类描述 ：详情页相关推荐adapter
 */
public class RecommendAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<VideoDetailBean.RecomendVideosBean> recommendVideos;
    /**
     * Null until setOnItemClickListener is called; taps do nothing while it is null.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener{
        void onItemClick(String videoId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecommendViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createRecommendViewHolder builds every holder, whatever the view
        // type.
        bindRecommendViewHolder((RecommendViewHolder) holder, position);
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        private View container;
        private ImageView thumbnail;
        private TextView playCount;
        private TextView playTime;
        private TextView title;
        private TextView author;

        public RecommendViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.recommend_container);
            thumbnail = (ImageView) itemView.findViewById(R.id.recommend_thumbnail);
            playCount = (TextView) itemView.findViewById(R.id.recommend_play_count);
            playTime = (TextView) itemView.findViewById(R.id.recommend_play_time);
            title = (TextView) itemView.findViewById(R.id.recommend_title);
            author = (TextView) itemView.findViewById(R.id.recommend_author);
        }
    }

    public RecommendAdapter(Context context, List<VideoDetailBean.RecomendVideosBean> recommendVideos) {
        this.context = context;
        this.recommendVideos = recommendVideos;
    }

    public RecommendViewHolder createRecommendViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.item_recommend_list, null);
        return new RecommendViewHolder(v);
    }

    public void bindRecommendViewHolder(RecommendViewHolder holder, final int position) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.container.getLayoutParams();
        // Position 0 is tested first, so a one-item list gets the first-item margins (left 15 dp,
        // right 0) and no trailing 15 dp. With three items the left margins are 15, 5, 5 dp and
        // the right margins 0, 0, 15 dp.
        if (position == 0) { //第一个item，左间距15，右间距0
            layoutParams.leftMargin = DensityUtils.dpToPx(15.0F);
            layoutParams.rightMargin = 0;
        } else if (position == recommendVideos.size() - 1) { //最后一个item，左间距5，右间距15
            layoutParams.leftMargin = DensityUtils.dpToPx(5.0F);
            layoutParams.rightMargin = DensityUtils.dpToPx(15.0F);
        } else { //中间的item左间距5，右间距0
            layoutParams.leftMargin = DensityUtils.dpToPx(5.0F);
            layoutParams.rightMargin = 0;
        }
        // Margins are set on every bind because a recycled holder still carries the margins of the
        // position it showed before.
        holder.container.setLayoutParams(layoutParams);
        final VideoDetailBean.RecomendVideosBean video = recommendVideos.get(position);
        if (video != null) {
            ImageLoadUtils.loadImageCached(holder.thumbnail, video.getThumbnail(),
                    R.mipmap.mask_small, R.mipmap.mask_small);
            holder.playCount.setText(video.getPlayCount());
            holder.playTime.setText(video.getPlayTime());
            holder.title.setText(video.getTitle());
            holder.author.setText(video.getAuthor());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener receives the data id when present, otherwise the video id.
                        if (video.getDataId() != null) {
                            itemClickListener.onItemClick(video.getDataId());
                        } else {
                            itemClickListener.onItemClick(video.getVideoId());
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Read live from the list given to the constructor, which is kept by reference.
        return recommendVideos.size();
    }

    /**
     * 设置监听器
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
