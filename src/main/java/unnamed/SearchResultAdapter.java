/*
 * Feeds a ListView of search results, one video per row in a single layout. getView inflates a row
 * only when no view is recycled, keeps its child views in a SearchViewHolder tag, then fills
 * title, author, duration, play count and thumbnail from the result at that position. A tap logs
 * an analytics event and opens VideoDetailActivity for that result.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.android.activity.VideoDetailActivity;
import com.telvetia.android.bean.SearchResultBean;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 类描述 ：搜索结果adapter
 */
public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so the row count and contents follow the caller's list.
     */
    private List<SearchResultBean.ListBean> searchResults;
    public SearchResultAdapter(Context context, List<SearchResultBean.ListBean> searchResults) {
        this.context = context;
        this.searchResults = searchResults;
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder viewHolder;
        if (convertView == null) {
            // With no view to reuse, the row is inflated and its child views looked up once; later
            // binds read them back from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_list, null);
            viewHolder = new SearchViewHolder(convertView);
            convertView.setTag(viewHolder); //设置tag
        } else {
            viewHolder = (SearchViewHolder) convertView.getTag(); //获取tag
        }

        // Fields are read straight off the entry, so every entry in the list must be non-null.
        final SearchResultBean.ListBean result = searchResults.get(position);
        viewHolder.title.setText(result.getTitle());
        viewHolder.author.setText(result.getAuthor());
        viewHolder.playTime.setText(result.getPlayTime());
        viewHolder.playCount.setText(result.getPlayCount());
        ImageLoadUtils.loadImageCached(viewHolder.thumbnail, result.getThumbnail(),
                R.mipmap.mask_small, R.mipmap.mask_small);
        // A fresh listener replaces the previous one on each bind, so a recycled row opens the
        // result it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "search_video");
                StatService.trackCustomEvent(context, "search_video");
                Intent intent = new Intent(context, VideoDetailActivity.class);
                // videoId falls back to an empty string when the result has no data id; this list
                // passes 4 as the from extra.
                if (result.getDataId() != null) {
                    intent.putExtra("videoId", result.getDataId());
                } else {
                    intent.putExtra("videoId", "");
                }
                intent.putExtra("thumbnail", result.getThumbnail());
                intent.putExtra("gameId", result.getGameId());
                intent.putExtra("from", 4);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class SearchViewHolder {
        private TextView title; //标题
        private TextView author; //作者
        private ImageView thumbnail; //缩略图
        private TextView playCount; //播放次数
        private TextView playTime; //播放时长

        public SearchViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.search_title_tv);
            author = (TextView) view.findViewById(R.id.search_author_tv);
            thumbnail = (ImageView) view.findViewById(R.id.search_thumbnail);
            playCount = (TextView) view.findViewById(R.id.search_play_count_tv);
            playTime = (TextView) view.findViewById(R.id.search_play_time_tv);
        }
    }
}
