package com.telvetia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvetia.android.R;

/**
 * 自定义帧动画控件
 */
public class AnimaView extends RelativeLayout {
    public AnimaView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AnimaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public AnimaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }
    private Context mContext;
    private View view;
    private View currentView;
    private BaseAnimView animView;

    private void init() {
        // The layout is inflated with a null parent, so its root layout params are dropped and it
        // is added below with default RelativeLayout params.
        view = LayoutInflater.from(mContext).inflate(R.layout.custom_anmi_loadview, null);
        animView= (BaseAnimView) view.findViewById(R.id.animview);
        // 帧动画的61张图片，按播放顺序排列
        int[] resources={2130837680, 2130837691, 2130837702, 2130837713, 2130837724, 2130837735, 2130837738,
                2130837739, 2130837740, 2130837681, 2130837682, 2130837683, 2130837684, 2130837685, 2130837686,
                2130837687, 2130837688, 2130837689, 2130837690, 2130837692, 2130837693, 2130837694, 2130837695,
                2130837696, 2130837697, 2130837698, 2130837699, 2130837700, 2130837701, 2130837703, 2130837704,
                2130837705, 2130837706, 2130837707, 2130837708, 2130837709, 2130837710, 2130837711, 2130837712,
                2130837714, 2130837715, 2130837716, 2130837717, 2130837718, 2130837719, 2130837720, 2130837721,
                2130837722, 2130837723, 2130837725, 2130837726, 2130837727, 2130837728, 2130837729, 2130837730,
                2130837731, 2130837732, 2130837733, 2130837734, 2130837736, 2130837737};

        // Frames must be set before start(), and the order of this array is the playback order.
        animView.setResources(resources);
        animView.start();
        // Animation starts during construction, so a freshly created view is already playing even
        // before it is attached.
        addView(view);
    }
    /**
     * 停止动画
     */
    public void stop() {
       animView.stop();
    }
    public void start() {
       animView.start();
    }
    public boolean getAnimationState(){
        return animView.getAnimationState();
    }
    /**
     * Visibility drives playback: any state other than VISIBLE, including INVISIBLE, stops the
     * frame animation.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility==VISIBLE){
            animView.start();
        }else {
            animView.stop();
        }
    }
}
