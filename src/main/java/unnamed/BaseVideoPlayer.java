/*
 * Video player view that drives one MediaPlayer shared through the nested MediaManager, showing
 * progress in a seek bar and two time labels. Only the static currentPlayer owns that MediaPlayer:
 * prepareVideo resets any previous owner, then MediaManager prepares asynchronously and its
 * listeners push currentPlayer through the states. All state changes go through
 * setUiWitStateAndScreen, which starts or stops the 300 ms progress updater and releases the
 * owner's MediaPlayer on reset or error. Full screen moves the view into the activity's content
 * frame and back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvetia.android.R;

import java.util.Locale;

/** Player base: states 0 normal, 1 preparing, 2 playing, 3 buffering, 5 paused, 6 complete, 7 error; screens 0 normal, 1 full screen. */
public abstract class BaseVideoPlayer extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback {

    /**
     * Shared by every player: once set true, handleStartClick skips the Wi-Fi check for non-file
     * URLs.
     */
    public static boolean mobileNetworkAllowed = false;
    /**
     * The one player that owns MediaManager's MediaPlayer and receives its events; null when no
     * player does.
     */
    private static BaseVideoPlayer currentPlayer;

    /**
     * -1 until setUp runs; after that, one of the state codes listed on the class.
     */
    public int currentState = -1;
    public int currentScreen = -1;
    public String url = "";
    public ImageView playButton;
    public ImageView fullscreenButton;
    public SeekBar progressBar;
    public TextView currentTimeText, totalTimeText;
    public ViewGroup topContainer, bottomContainer, surfaceContainer, layoutTop;
    protected boolean changingPosition, changingVolume;
    protected int seekTimePosition;
    protected int bufferPercent;
    /**
     * Kept so prepareVideo can attach a surface that already exists; null while the surface is
     * destroyed.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Parent, child index and layout params saved by enterFullscreen so exitFullscreen can put the
     * view back in place; the parent is null when not in full screen.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Progress updater: it runs only in states 2, 3 and 5 and reposts itself every 300 ms, so it
     * stops on its own once the state leaves those values.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == 2 || currentState == 3 || currentState == 5) {
                MediaPlayer player = MediaManager.instance().mediaPlayer;
                int position = 0;
                try {
                    position = player == null ? 0 : player.getCurrentPosition();
                } catch (IllegalStateException ignored) {
                }
                int duration = getDuration();
                // The percent uses long math: 45000 ms of 180000 ms gives 4500000 / 180000 = 25.
                // In int, a position above about 21.4 million ms would overflow.
                setProgressAndText(duration <= 0 ? 0 : (int) (position * 100L / duration), bufferPercent, position, duration);
                handler.postDelayed(this, 300);
            }
        }
    };

    public BaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public void init(Context context) {
        // The subclass layout must contain every id looked up below; the views are inflated as
        // children of this frame.
        View.inflate(context, getLayoutId(), this);
        playButton = (ImageView) findViewById(R.id.start);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        progressBar = (SeekBar) findViewById(R.id.progress);
        currentTimeText = (TextView) findViewById(R.id.current);
        totalTimeText = (TextView) findViewById(R.id.total);
        bottomContainer = (ViewGroup) findViewById(R.id.layout_bottom);
        topContainer = (ViewGroup) findViewById(R.id.layout_title_bar);
        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);
        layoutTop = (ViewGroup) findViewById(R.id.layout_top);
        // The surface is created in code rather than in the layout; its callback keeps
        // surfaceHolder current.
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        surfaceContainer.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        surfaceContainer.setOnClickListener(this);
        surfaceContainer.setOnTouchListener(this);
        layoutTop.setOnTouchListener(this);
    }

    public boolean setUp(String url, int screen, Object... objects) {
        // With the same non-empty URL, nothing is reset and false is returned, so a rebind during
        // playback keeps playing.
        if (!android.text.TextUtils.isEmpty(this.url) && this.url.equals(url)) {
            return false;
        }
        this.url = url;
        this.currentScreen = screen;
        setUiWitStateAndScreen(0);
        return true;
    }

    /**
     * The updater is always removed first, so repeated calls never leave two copies posted.
     */
    public void setUiWitStateAndScreen(int state) {
        currentState = state;
        handler.removeCallbacks(progressTask);
        switch (state) {
            case 0:
            case 7:
                // Only the owning player may release the shared MediaPlayer, so resetting another
                // player's view cannot stop the current playback.
                if (currentPlayer == this) {
                    MediaManager.instance().release();
                }
                break;
            case 1:
                resetProgressAndTime();
                break;
            case 2:
            case 3:
            case 5:
                handler.post(progressTask);
                break;
            case 6:
                progressBar.setProgress(100);
                currentTimeText.setText(totalTimeText.getText());
                break;
            default:
                break;
        }
    }

    public void prepareVideo() {
        // Resets the previous owner first; its state 0 branch releases the MediaPlayer while it is
        // still currentPlayer.
        if (currentPlayer != null && currentPlayer != this) {
            currentPlayer.setUiWitStateAndScreen(0);
        }
        currentPlayer = this;
        bufferPercent = 0;
        setUiWitStateAndScreen(1);
        try {
            MediaManager.instance().prepare(url);
            // If no surface exists yet, surfaceCreated attaches the display once it does.
            if (surfaceHolder != null) {
                MediaManager.instance().mediaPlayer.setDisplay(surfaceHolder);
            }
        } catch (Exception e) {
            // Any failure in setDataSource or setup ends in the error state, which also releases
            // the half-built player.
            setUiWitStateAndScreen(7);
        }
    }

    public void handleStartClick() {
        if (android.text.TextUtils.isEmpty(url)) {
            return;
        }
        // Click path: 0 or 7 start preparing, 2 pauses, 5 resumes, 6 replays; other states are
        // ignored.
        if (currentState == 0 || currentState == 7) {
            // Local file URLs skip the network check; otherwise, without Wi-Fi, the dialog hook
            // runs and nothing starts.
            if (!url.startsWith("file") && !NetworkUtils.isWifiConnected(getContext()) && !mobileNetworkAllowed) {
                showWifiDialog();
                return;
            }
            int previous = currentState;
            prepareVideo();
            onEvent(previous != 7 ? 0 : 1);
        } else if (currentState == 2) {
            MediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(5);
        } else if (currentState == 5) {
            MediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(2);
        } else if (currentState == 6) {
            prepareVideo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.surface_container && currentState == 7) {
            prepareVideo();
        } else if (id == R.id.fullscreen && !android.text.TextUtils.isEmpty(url)) {
            if (currentScreen == 1) {
                exitFullscreen();
            } else {
                enterFullscreen();
            }
        }
    }

    /** Moves this player over the whole activity in landscape; exitFullscreen puts it back. */
    public void enterFullscreen() {
        // Needs an Activity context and a ViewGroup parent; otherwise nothing happens and the
        // screen mode stays unchanged.
        if (!(getContext() instanceof Activity) || !(getParent() instanceof ViewGroup)) {
            return;
        }
        Activity activity = (Activity) getContext();
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        // The view must leave its parent before it can be added to the activity's content frame.
        normalParent.removeView(this);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        switchScreen(1, R.drawable.jc_shrink);
    }

    public void exitFullscreen() {
        // A null parent means the view is not in full screen, so there is nothing to restore.
        if (normalParent == null) {
            return;
        }
        Activity activity = (Activity) getContext();
        ((ViewGroup) getParent()).removeView(this);
        // Restores the exact index and layout params captured on entry, then clears the saved
        // parent.
        normalParent.addView(this, normalIndex, normalParams);
        normalParent = null;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        switchScreen(0, R.drawable.jc_enlarge);
    }

    private void switchScreen(int screen, int icon) {
        currentScreen = screen;
        fullscreenButton.setImageResource(icon);
        // Reapplies the current state after the move, which restarts the progress updater for
        // states 2, 3 and 5; this is skipped before setUp.
        if (currentState >= 0) {
            setUiWitStateAndScreen(currentState);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updates while dragging so the updater does not move the thumb under the finger.
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (currentState == 2 || currentState == 5) {
            // Example: progress 50 on a 180000 ms video seeks to 50 * 180000 / 100 = 90000 ms.
            // Seeking happens only while playing or paused.
            MediaManager.instance().mediaPlayer.seekTo(seekBar.getProgress() * getDuration() / 100);
            handler.post(progressTask);
        }
    }

    public int getDuration() {
        MediaPlayer player = MediaManager.instance().mediaPlayer;
        try {
            return player == null ? 0 : player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void onEvent(int type) {
    }

    public void showWifiDialog() {
    }

    public void setProgressAndText(int progress, int secProgress, int currentTime, int totalTime) {
        // A zero value leaves the bar unchanged; resetProgressAndTime is the path that clears it.
        if (progress != 0) progressBar.setProgress(progress);
        if (secProgress != 0) progressBar.setSecondaryProgress(secProgress);
        currentTimeText.setText(formatTime(currentTime));
        totalTimeText.setText(formatTime(totalTime));
    }

    public void resetProgressAndTime() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeText.setText(formatTime(0));
        totalTimeText.setText(formatTime(0));
    }

    public static String formatTime(int millis) {
        // Example: 125000 ms is 125 s, formatted "02:05". Minutes are not wrapped into hours, so
        // 3600000 ms gives "60:00"; Locale.US keeps the digits ASCII.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
    }

    public void dismissProgressDialog() {
    }

    public void showVolumeDialog(float deltaY, int volumePercent) {
    }

    public void dismissVolumeDialog() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The holder is always kept; the display is attached only when this player owns an
        // existing MediaPlayer.
        surfaceHolder = holder;
        if (currentPlayer == this && MediaManager.instance().mediaPlayer != null) {
            MediaManager.instance().mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (currentPlayer == this && MediaManager.instance().mediaPlayer != null) {
            MediaManager.instance().mediaPlayer.setDisplay(null);
        }
    }

    public static BaseVideoPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            // Resetting the owner to state 0 releases its MediaPlayer while it is still current;
            // currentPlayer is cleared only after that.
            BaseVideoPlayer player = currentPlayer;
            player.setUiWitStateAndScreen(0);
            currentPlayer = null;
        }
        MediaManager.instance().release();
    }

    /** Leaves full screen if the current player is in it; true when the back press was used. */
    public static boolean backPress() {
        if (currentPlayer != null && currentPlayer.currentScreen == 1) {
            currentPlayer.exitFullscreen();
            return true;
        }
        return false;
    }

    /** Holds the one MediaPlayer and hands its events to the current player. */
    public static class MediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
        /**
         * Created lazily on first use and never reset; it holds at most one MediaPlayer at a time.
         */
        private static MediaManager instance;
        public MediaPlayer mediaPlayer;

        public static MediaManager instance() {
            if (instance == null) {
                instance = new MediaManager();
            }
            return instance;
        }

        public void prepare(String url) throws java.io.IOException {
            // Releasing first keeps a single MediaPlayer; the new one reports to this manager
            // through all five listeners.
            release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        }

        public void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The identity check ignores callbacks from any MediaPlayer other than the current
            // one. Playback starts as soon as preparation ends.
            if (mp == mediaPlayer && currentPlayer != null) {
                mp.start();
                currentPlayer.setUiWitStateAndScreen(2);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp == mediaPlayer && currentPlayer != null) {
                currentPlayer.setUiWitStateAndScreen(6);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (mp == mediaPlayer && currentPlayer != null) {
                currentPlayer.setUiWitStateAndScreen(7);
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mp == mediaPlayer && currentPlayer != null) {
                // Buffering start and end switch between states 3 and 2; other info codes are
                // ignored.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    currentPlayer.setUiWitStateAndScreen(3);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    currentPlayer.setUiWitStateAndScreen(2);
                }
            }
            return false;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mp == mediaPlayer && currentPlayer != null) {
                currentPlayer.bufferPercent = percent;
            }
        }
    }
}
