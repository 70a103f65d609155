/*
 * Drives a video player view built on BaseVideoPlayer: init binds this class's widgets, setUp
 * fills the title and the optional VideoDetailBean, and each player state is mapped to a set of
 * widget visibilities. setUiWitStateAndScreen is the hub. The base runs first, then the switch
 * here picks one set*Ui method, which reads currentScreen and passes its choices to
 * setViewsVisibility. Taps call toggleControls, which switches between a state's shown and hidden
 * layout by checking bottomContainer. A 2.5-second Timer hides the controls, and touches, seek
 * drags and some state changes cancel and reschedule it. Starting playback over mobile data
 * depends on the shared static mobileNetworkAllowed flag.
 */
package com.telvetia.android.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvetia.android.R;
import com.telvetia.android.bean.VideoDetailBean;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.BaseVideoPlayer;
import unnamed.ImageLoadUtils;
import unnamed.BaseVideoPlayer.MediaManager;
import unnamed.NetworkUtils;

/**
 * 视频播放器，根据播放状态和屏幕模式控制各控件的显示
 */
public class JCVideoPlayer15w extends BaseVideoPlayer {

    public ImageView thumbView;//封面图
    public ImageView startButton;//开始按钮
    public ImageView retryButton;//重播按钮
    public TextView titleText;//标题
    public ProgressBar bottomProgress,loadingProgress;
    private View confirmView;//Wifi提示布局
    private TextView durationText;//时长显示

    /**
     * videoUrl, playTime and videoType are only assigned in setUp when a second argument is
     * passed; otherwise they keep their earlier values.
     */
    private String videoUrl = "";//视频播放路径
    private String playTime;//总时长
    private int videoType;//视频播放类型
    /**
     * Set back to true each time state 0 is entered. setPlayingUi clears it, so only the first
     * playing layout after idle in screen 0 starts with the controls hidden.
     */
    private boolean firstShow = true;//是否第一次展示控制视图
    private Context context;

    /**
     * Built on the first showProgressDialog call and reused afterwards; dismissProgressDialog only
     * hides it, it never drops the instance.
     */
    protected Dialog seekDialog;
    /**
     * Built on the first showVolumeDialog call and reused in the same way as seekDialog.
     */
    protected Dialog volumeDialog;
    protected ProgressBar volumeProgress;
    protected TextView seekTime;
    protected TextView seekDuration;
    protected ImageView seekIcon;
    protected ProgressBar seekProgress;
    private VideoDetailBean videoBean;
    /**
     * startDismissTimer replaces both dismissTask and timer with new objects each time, because a
     * cancelled java.util.Timer cannot schedule again.
     */
    protected DismissTimerTask dismissTask;
    protected Timer timer;


    public JCVideoPlayer15w(Context context) {
        super(context);
        this.context = context;
    }

    public JCVideoPlayer15w(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return 2130968632;
    }

    @Override
    public void init(Context context) {
        // super.init runs first. playButton, topContainer, bottomContainer and fullscreenButton
        // are inherited and are used in this class without being assigned here.
        super.init(context);
        bottomProgress = (ProgressBar) findViewById(R.id.bottom_progress);//底部滚动条
        titleText = (TextView) findViewById(R.id.title);
        startButton = (ImageView) findViewById(R.id.start);//播放按钮
        thumbView = (ImageView) findViewById(R.id.thumb);//封面图
        loadingProgress = (ProgressBar) findViewById(R.id.loading); //正在缓冲圆圈
        retryButton = (ImageView) findViewById(R.id.retry_start);//重播按钮
        thumbView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // playButton goes through StartClickListener's state machine, while thumb, start and
        // retry_start are routed to this view's onClick.
        playButton.setOnClickListener(new StartClickListener());
        layoutTop = (ViewGroup) findViewById(R.id.layout_top);
        layoutTop.setOnClickListener(new EmptyClickListener());
        confirmView = findViewById(R.id.video_confirm);//Wifi提示布局
        durationText = (TextView) findViewById(R.id.duration);
    }

    public void setThumb(String thumbUrl) {
        ImageLoadUtils.loadImageCached(thumbView, thumbUrl, 2130837591, 2130837591);
    }

    /**
     * Shows the Wi-Fi confirm layout and binds a new listener on each call, replacing the old one.
     * Tapping pause_btn hides the tip, shows the loading spinner, starts over through restartPlay,
     * and sets the static flag so later start checks skip the tip.
     */
    private void showWifiTip() {
        confirmView.setVisibility(VISIBLE);
        TextView pauseBtn = (TextView) findViewById(R.id.pause_btn);
        pauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingProgress.setVisibility(VISIBLE);
                confirmView.setVisibility(GONE);
                restartPlay();
                BaseVideoPlayer.mobileNetworkAllowed = true;
            }
        });
    }

    public void pauseVideo() {//暂停播放视频
        // Acts only in state 2 with a live media player. onEvent(3) is reported before the pause.
        // The switch in setUiWitStateAndScreen then reads currentState, so the paused layout and
        // the timer cancel follow what the base records.
        if (currentState == 2 && MediaManager.instance().mediaPlayer != null) {
            onEvent(3);
            Log.d("JieCaoVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
            MediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(5);
        }
    }

    public void resumeVideo() {//唤醒当前播放视频
        // Mirror of pauseVideo: from state 5 it reports onEvent(4) and starts the player. Moving
        // to state 2 also restarts the hide timer through the case 2 branch.
        if (currentState == 5 && MediaManager.instance().mediaPlayer != null) {
            onEvent(4);
            MediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(2);
        }
    }

    public void showBufferingUi() {//缓冲过程
        // Applies the same visibilities for every screen value, unlike the screen-specific setters
        // below, which ignore screens other than 0 and 1.
        setViewsVisibility(VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    public void showPlayingUi() {
        setViewsVisibility(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    /**
     * Click handler on playButton that chooses prepare, pause or resume from currentState.
     */
    class StartClickListener implements OnClickListener {
        private StartClickListener() {
        }

        @Override
        public void onClick(View v) {
            Log.i("JieCaoVideoPlayer", "onClick start [" + this.hashCode() + "] ");
            // States 0 and 7 both lead to a fresh prepareVideo. onEvent receives 0 when coming
            // from state 0 and 1 when coming from state 7. A url starting with "file", a Wi-Fi
            // connection or earlier mobile consent skips the tip; otherwise showWifiTip is shown
            // and nothing is prepared.
            if (currentState == 0 || currentState == 7) {
                if (url.startsWith("file") || NetworkUtils.isWifiConnected(getContext()) || BaseVideoPlayer.mobileNetworkAllowed) {
                    prepareVideo();
                    onEvent(currentState != 7 ? 0 : 1);
                } else {
                    showWifiTip();
                }
            } else if (currentState == 2) {
                onEvent(3);
                Log.d("JieCaoVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
                MediaManager.instance().mediaPlayer.pause();
                setUiWitStateAndScreen(5);
            } else if (currentState == 5) {
                onEvent(4);
                MediaManager.instance().mediaPlayer.start();
                setUiWitStateAndScreen(2);
            } else if (currentState == 6) {
            }
        }
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        // objects[0] becomes the title, so an empty array returns false before the base is
        // touched. A failed super.setUp also stops here, before any label changes.
        if (objects.length == 0) return false;
        if (!super.setUp(url, screen, objects)) {
            return false;
        }

        titleText.setText(objects[0].toString());
        // A second argument must be a VideoDetailBean or the cast throws. The duration label shows
        // the bean's play time after a fixed prefix.
        if (objects.length >= 2) {
            videoBean = (VideoDetailBean) objects[1];
            playTime = videoBean.getPlayTime();
            durationText.setText("视频时长" + playTime);
            videoUrl = videoBean.getVideoUrl();
            videoType = videoBean.getVideoType();
        }
        // currentScreen is read after super.setUp, so it reflects the screen value passed in.
        // Screens 1 and 0 differ in fullscreen icon and start button visibility. Screen 2 shows
        // only the retry button and hides everything that setViewsVisibility controls.
        if (currentScreen == 1) {
            fullscreenButton.setImageResource(2130837627);
            startButton.setVisibility(VISIBLE);
            retryButton.setVisibility(INVISIBLE);
        } else if (currentScreen == 0) {
            fullscreenButton.setImageResource(2130837611);
            startButton.setVisibility(GONE);
            retryButton.setVisibility(INVISIBLE);
        } else if (currentScreen == 2) {
            retryButton.setVisibility(VISIBLE);
            setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
        }
        return true;
    }

    @Override
    public void setUiWitStateAndScreen(int state) {//播放状态控制
        // The switch reads currentState after the base has run. States 1 and 2 start the hide
        // timer, states 5 and 6 cancel it, and states 3 and 7 leave it alone. Any other value,
        // such as 4, changes nothing here.
        super.setUiWitStateAndScreen(state);
        switch (currentState) {
            case 0:
                firstShow = true;
                setIdleUi();
                break;
            case 1:
                setPreparingUi();
                startDismissTimer();
                break;
            case 2:
                setPlayingUi();
                startDismissTimer();
                break;
            case 3:
                setBufferingUi();
                break;
            case 5:
                setPausedUi();
                cancelDismissTimer();
                break;
            case 6:
                setCompletedUi();
                cancelDismissTimer();
                // Completion forces the bottom bar to 100, so it ends full whatever the last
                // progress tick was.
                bottomProgress.setProgress(100);
                break;
            case 7:
                setErrorOverlayUi();
                break;
            default:
                break;
        }
    }

    class EmptyClickListener implements OnClickListener {
        private EmptyClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (currentState == 7) {
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.layout_top) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Every finger lift on layoutTop restarts the hide countdown, whether the
                    // gesture was a tap or a drag.
                    startDismissTimer();
                    if (changingPosition) {
                        int duration = getDuration();
                        // Converts the seek target to a percentage, with a zero duration divided
                        // as 1 to avoid a division by zero. Example: seekTimePosition 30000 and
                        // duration 120000 give 30000*100/120000 = 25.
                        int progress = seekTimePosition * 100 / (duration == 0 ? 1 : duration);
                        bottomProgress.setProgress(progress);
                    }
                    // Only a plain tap, with no seek or volume drag in progress, reports
                    // onEvent(102) and toggles the controls.
                    if (!changingPosition && !changingVolume) {
                        onEvent(102);
                        toggleControls();
                    }
                    break;
                default:
                    break;
            }
        } else if (id == R.id.surface_container) {
            // Holding the timer off while a finger is down keeps the controls from vanishing
            // mid-gesture; lifting the finger starts a new 2.5-second countdown.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cancelDismissTimer();
                    break;
                case MotionEvent.ACTION_UP:
                    startDismissTimer();
                    break;
                default:
                    break;
            }
        }
        // The base touch handling runs after this class's handling for every view, and its result
        // is returned unchanged.
        return super.onTouch(v, event);
    }

    @Override
    public void onClick(View v) {
        // The base click handling runs first for every view, then the per-id handling here adds to
        // it.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.thumb) {
            // In state 0 a thumbnail tap only shows the Wi-Fi tip, and only when the url is not
            // local, there is no Wi-Fi and mobile use has not been allowed. Nothing in this branch
            // starts playback.
            if (currentState == 0) {
                if (!url.startsWith("file") && !NetworkUtils.isWifiConnected(getContext()) && !BaseVideoPlayer.mobileNetworkAllowed) {
                    showWifiTip();
                }
            } else if (currentState == 6) {
                toggleControls();
            }
        } else if (i == R.id.layout_top) {
            startDismissTimer();
        } else if (i == R.id.start) {
            // Both the start and retry buttons go to the inherited handleStartClick.
            handleStartClick();
        } else if (i == R.id.retry_start) {
            handleStartClick();
        }
    }

    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(2131099670));
        builder.setPositiveButton(getResources().getString(2131099672), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restartPlay();
                BaseVideoPlayer.mobileNetworkAllowed = true;
            }
        });
        builder.setNegativeButton(getResources().getString(2131099671), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // Keeps the controls up while the seek bar is dragged; onStopTrackingTouch restarts the
        // countdown when the drag ends.
        cancelDismissTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        startDismissTimer();
    }

    /**
     * Shared by both Wi-Fi confirmations. It prepares playback, restarts the hide timer, then
     * reports onEvent(101).
     */
    public void restartPlay() {
        prepareVideo();
        startDismissTimer();
        onEvent(101);
    }

    /**
     * bottomContainer visibility acts as the toggle bit: if it is visible the hidden variant is
     * applied, otherwise the shown one. Example: in state 2 with the bar visible,
     * setPlayingHiddenUi leaves only bottomProgress visible. States 0 and 7 have no branch, so a
     * toggle there does nothing.
     */
    public void toggleControls() {
        if (currentState == 1) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                // The hidden variant for state 1 leaves only the loading spinner visible.
                setErrorUi();
            } else
                setPreparingUi();
        } else if (currentState == 2) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                setPlayingHiddenUi();
            } else
                setPlayingUi();
        } else if (currentState == 5) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                setPausedHiddenUi();
            } else
                setPausedUi();
        } else if (currentState == 6) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                setOverlayUi();
            } else
                setCompletedUi();
        } else if (currentState == 3) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                setSeekingUi();
            } else
                setBufferingUi();
        }
    }

    @Override
    public void setProgressAndText(int progress, int secProgress, int currentTime, int totalTime) {
        // Zero values are skipped, so a 0 update never clears the bottom bar; resetProgressAndTime
        // is the path that sets it back to 0.
        super.setProgressAndText(progress, secProgress, currentTime, totalTime);
        if (progress != 0) bottomProgress.setProgress(progress);
        if (secProgress != 0) bottomProgress.setSecondaryProgress(secProgress);
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
    }

    /**
     * Like every set*Ui method below, only screens 0 and 1 are handled, and both get the same
     * visibilities. Any other screen value leaves the views unchanged.
     */
    public void setIdleUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE);
                updatePlayIcon();
                break;
            case 1:
                setViewsVisibility(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE);
                updatePlayIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading spinner and the thumbnail with the bottom bar and play button hidden.
     */
    public void setPreparingUi() {//缓冲提示
        switch (currentScreen) {
            case 0:
                setViewsVisibility(VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, VISIBLE, INVISIBLE);
                break;
            case 1:
                setViewsVisibility(VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, VISIBLE, INVISIBLE);
                break;
            default:
                break;
        }
    }

    public void setErrorUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
                break;
            case 1:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
                break;
            default:
                break;
        }
    }

    public void setPlayingUi() {
        switch (currentScreen) {
            case 0:
                // In screen 0 the first playing layout hides the bottom bar, play button and
                // thumbnail, so playback starts on bare video. Later entries show the bottom bar
                // and the button. Screen 1 always shows them.
                if (firstShow) {//第一次展示时隐藏控制栏
                    setViewsVisibility(VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                    firstShow = false;
                } else {
                    setViewsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                }
                updatePlayIcon();
                break;
            case 1:
                setViewsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                updatePlayIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Leaves only the thin bottomProgress visible, the collapsed form of the playing layout.
     */
    public void setPlayingHiddenUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
                break;
            case 1:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setPausedUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                updatePlayIcon();
                break;
            case 1:
                setViewsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                updatePlayIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Hides everything, bottomProgress included, unlike setPlayingHiddenUi.
     */
    public void setPausedHiddenUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                break;
            case 1:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the bottom bar and the loading spinner, with the play button hidden.
     */
    public void setBufferingUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                break;
            case 1:
                setViewsVisibility(VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the spinner and bottomProgress without the bottom bar. This is the collapsed form used
     * by toggleControls in state 3.
     */
    public void setSeekingUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
                updatePlayIcon();
                break;
            case 1:
                setViewsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
                updatePlayIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the bottom bar, play button and thumbnail.
     */
    public void setCompletedUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                updatePlayIcon();
                break;
            case 1:
                setViewsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
                updatePlayIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Collapsed completed layout: play button, thumbnail and bottomProgress, without the bottom
     * bar.
     */
    public void setOverlayUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
                updatePlayIcon();
                break;
            case 1:
                setViewsVisibility(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
                updatePlayIcon();
                break;
            default:
                break;
        }
    }

    /**
     * Shows only the play button. updatePlayIcon then picks the icon reserved for state 7.
     */
    public void setErrorOverlayUi() {
        switch (currentScreen) {
            case 0:
                setViewsVisibility(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
                updatePlayIcon();
                break;
            case 1:
                setViewsVisibility(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
                updatePlayIcon();
                break;
            default:
                break;
        }
    }

    // retryBtn 参数未使用
    public void setViewsVisibility(int topCon, int bottomCon, int startBtn, int loadingPro, int thumImg, int retryBtn, int bottomPro) {
        // Arguments map in order to topContainer, bottomContainer, playButton, loadingProgress,
        // thumbView, the retry slot and bottomProgress.
        topContainer.setVisibility(topCon);
        bottomContainer.setVisibility(bottomCon);
        playButton.setVisibility(startBtn);
        loadingProgress.setVisibility(loadingPro);
        thumbView.setVisibility(thumImg);
        bottomProgress.setVisibility(bottomPro);
        // The topCon argument is overwritten here. Screen 1 always shows topContainer, and any
        // other screen sets it to GONE, so the first argument never takes effect.
        if (currentScreen == 1) {
            topContainer.setVisibility(VISIBLE);
        } else {
            topContainer.setVisibility(GONE);
        }
    }

    public void updatePlayIcon() {//修改播放按钮图标
        // Three icons: one for state 2, one for state 7 and a third for every other state.
        if (currentState == 2) {
            playButton.setImageResource(2130837607);
        } else if (currentState == 7) {
            playButton.setImageResource(2130837606);
        } else {
            playButton.setImageResource(2130837608);
        }
    }

    @Override
    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        // The dialog is built only on the first call; later calls just show it if needed and
        // update the text, progress and icon.
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);

        if (seekDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(2130968635, null);
            localView.findViewById(R.id.duration_progressbar).setRotation(90);
            seekProgress = ((ProgressBar) localView.findViewById(R.id.duration_image_tip));
            this.seekTime = ((TextView) localView.findViewById(R.id.tv_current));
            this.seekDuration = ((TextView) localView.findViewById(R.id.tv_duration));
            seekIcon = ((ImageView) localView.findViewById(R.id.duration_image));
            seekDialog = new Dialog(getContext(), 2131231082);
            seekDialog.setContentView(localView);
            // The three window flags keep the dialog from taking focus or touches, so the drag
            // that opened it keeps reaching the player underneath.
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            seekDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = this.seekDialog.getWindow().getAttributes();
            // Pins the dialog to the right edge, centred vertically, with x set to half of a
            // dimension resource.
            localLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            localLayoutParams.x = (getResources().getDimensionPixelOffset(2131165275) / 2);
            seekDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!seekDialog.isShowing()) {
            seekDialog.show();
        }
        this.seekTime.setText(seekTime);
        seekDuration.setText(" / " + totalTime);
        // Seek target as a percentage of the total, with 0 when the total is not positive.
        // Example: 45000 of 180000 gives 45000*100/180000 = 25.
        seekProgress.setProgress(totalTimeDuration <= 0 ? 0 : (seekTimePosition * 100 / totalTimeDuration));
        // The sign of deltaX picks the icon: positive uses one drawable, zero or negative the
        // other.
        if (deltaX > 0) {
            seekIcon.setBackgroundResource(2130837614);
        } else {
            seekIcon.setBackgroundResource(2130837604);
        }

    }

    @Override
    public void dismissProgressDialog() { // 结束滑动进度条
        super.dismissProgressDialog();
        // The null check covers a dismiss request before any drag has built the dialog.
        if (seekDialog != null) {
            seekDialog.dismiss();
        }
    }

    @Override
    public void showVolumeDialog(float percent, int volumePercent) {// 音量调节提示
        super.showVolumeDialog(percent, volumePercent);
        if (volumeDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(2130968636, null);
            localView.findViewById(R.id.duration_progressbar).setRotation(90);
            volumeProgress = ((ProgressBar) localView.findViewById(R.id.volume_image_tip));
            volumeDialog = new Dialog(getContext(), 2131231082);
            volumeDialog.setContentView(localView);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER | Gravity.TOP;
            volumeDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        volumeProgress.setProgress(volumePercent);
    }

    @Override
    public void dismissVolumeDialog() {
        super.dismissVolumeDialog();
        // The null check covers a dismiss request before any volume gesture has built the dialog.
        if (volumeDialog != null) {
            volumeDialog.dismiss();
        }
    }

    public void startDismissTimer() {//开始隐藏按钮计时器
        // Cancelling first leaves at most one countdown pending. After 2500 ms DismissTimerTask
        // runs on the Timer's own background thread.
        cancelDismissTimer();
        timer = new Timer();
        dismissTask = new DismissTimerTask();
        timer.schedule(dismissTask, 2500);
    }

    public void cancelDismissTimer() {
        // Both null checks allow calls before any timer has started. The cancelled references are
        // kept, and the next startDismissTimer replaces them.
        if (timer != null) {
            timer.cancel();
        }
        if (dismissTask != null) {
            dismissTask.cancel();
        }
    }

    /**
     * Runs off the UI thread, so view changes are posted through runOnUiThread; when the context
     * is not an Activity nothing is hidden. States 0, 7 and 6 are skipped, so those layouts keep
     * their controls. The state is checked when the timer fires, not when the posted block runs.
     * The block hides both bars and the play button and shows bottomProgress except in screen 2.
     */
    public class DismissTimerTask extends TimerTask {
        @Override
        public void run() {
            if (currentState != 0
                    && currentState != 7
                    && currentState != 6) {
                if (getContext() != null && getContext() instanceof Activity) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomContainer.setVisibility(INVISIBLE);
                            topContainer.setVisibility(INVISIBLE);
                            playButton.setVisibility(INVISIBLE);
                            if (currentScreen != 2) {
                                bottomProgress.setVisibility(VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }

    private void updatePlayCount() {
        getVideoPlayCount();
    }

    private void getVideoPlayCount() {
    }
}
