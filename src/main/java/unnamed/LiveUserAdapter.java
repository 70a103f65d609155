/*
 * Shows viewer avatars in a RecyclerView from its own copy of a user list. setData replaces the
 * copy, and each bind sets the verified mark, a border that depends on VIP level, and the image.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvetia.android.R;
import com.zendavo.uiandlogic.live.looker.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/** Avatars of the room's viewers in the looker's top bar. */
public class LiveUserAdapter extends RecyclerView.Adapter<LiveUserAdapter.Holder> {
    private final Context context;
    private final List<UserInfo> data = new ArrayList<>();

    public LiveUserAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies every element, so later changes to the passed list are not seen. It does not notify,
     * so the caller refreshes the view, and any element that is not a UserInfo fails with a cast
     * error when bound.
     */
    public void setData(List users) {
        data.clear();
        data.addAll(users);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.yaobosdk_item_live_user, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        UserInfo user = data.get(position);
        holder.avatar.setVerified(user.isVerified());
        // Any VIP level above 0 gets the opaque yellow border; 0 or below gets white.
        holder.avatar.setBorderColor(user.getVipLevel() > 0 ? 0xffffe02d : 0xffffffff);
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatar, DefaultAvatar.user());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the avatar view so that binding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final RoundedImageView avatar;

        Holder(View itemView) {
            super(itemView);
            avatar = (RoundedImageView) itemView.findViewById(R.id.iv_viewer_avatar);
        }
    }
}
