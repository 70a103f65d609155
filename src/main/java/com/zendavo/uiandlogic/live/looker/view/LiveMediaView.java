/*
 * Wraps a MediaView with a label and two overlay images for leave and loading states. bindStream
 * points the MediaView at a uid on every call. It subscribes through StreamManager only when
 * nothing is bound, and remembers that stream id. unbindStream unsubscribes that id once and
 * clears the flag, so subscribe and unsubscribe calls stay paired.
 */
package com.zendavo.uiandlogic.live.looker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarario.android.media.MediaView;

import unnamed.DisplayUtils;
import com.telvetia.android.R;
import unnamed.SdkInit;
import unnamed.StreamManager;

public class LiveMediaView extends RelativeLayout {

    private Context context;

    public LiveMediaView(Context context) {
        this(context,null);
    }

    public LiveMediaView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    MediaView mediaView;
    TextView logoText;

    ImageView leaveImage;
    ImageView loadingImage;

    /**
     * The id passed to subscribe. Later binds while bound do not change it, so unbindStream always
     * releases the stream that was actually subscribed.
     */
    String streamId;
    boolean bound = false;

    public LiveMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.yaobosdk_view_live_media, this);
        logoText = this.findViewById(R.id.tv_logo);
        mediaView = (MediaView)this.findViewById(R.id.mediaView);
        leaveImage = this.findViewById(R.id.iv_author_leave);
        loadingImage = this.findViewById(R.id.iv_network_loading);
    }

    public void bindStream(String streamId, int uid)
    {
        // uid 0 is rejected before the view or the subscription is touched.
        if(uid==0){
            throw new RuntimeException("uid is null");
        }


        // Uses the screen's width and height as the video aspect ratio.
        mediaView.setAspectRatio(DisplayUtils.getScreenWidth(context),DisplayUtils.getScreenHeight(context));
        mediaView.bind(uid);
        logoText .setText("星河号"+uid);
        // A second bind while bound updates the view and label but does not subscribe again.
        if (!bound)
        {
            bound = true;
            this.streamId = streamId;

            //订阅视频流
            StreamManager.getInstance().subscribe(streamId, uid);
        }
    }

    public void setLeaveVisible(boolean visible)
    {
        // INVISIBLE keeps the image's layout space, so hiding it does not shift other children.
        leaveImage.setVisibility(visible ? VISIBLE : INVISIBLE);
        // Also reports the leave state to SdkInit, alongside the image.
        SdkInit.setAuthorLeave(visible);
    }

    public void setLoadingVisible(boolean visible)
    {
        loadingImage.setVisibility(visible ? VISIBLE : INVISIBLE);
    }


    public void unbindStream()
    {
        if (bound)
        {
            bound = false;

            //关闭视频音频流
            StreamManager.getInstance().unsubscribe(streamId);
        }
    }
}
