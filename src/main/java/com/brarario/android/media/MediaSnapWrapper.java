/*
 * Provides a capture view whose camera preview, snapping and MP4 writing are all driven by the
 * static SdkInit API. It registers itself with SdkInit both as the view to render into and as the
 * PushextCallback. Callers run init once, pair resume and pause around visibility, and finish with
 * destroy. Each setter and getter in between forwards to SdkInit, logs the call and returns
 * SdkInit's answer unchanged. Of the callbacks, only MP4 write progress is acted on: it is relayed
 * to the listener given to init.
 */
package com.brarario.android.media;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import unnamed.PushextCallback;
import unnamed.SdkInit;

public class MediaSnapWrapper extends FrameLayout implements PushextCallback
{
    public MediaSnapWrapper(Context context)
    {
        super(context);
    }

    public MediaSnapWrapper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MediaSnapWrapper(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Always returns false, whatever the SDK state.
     */
    public static boolean useGpuStratgy()
    {
        return false;
    }

    /**
     * Stores the listener and sets this object as the SdkInit callback before SdkInit.init runs.
     * It then applies start-up defaults: the SDK's default GPU setting, front camera, beautify on
     * and light off. The boolean results of these setters are discarded.
     */
    public void init(Mp4WriteListener listener)
    {
        mListener = listener;
        Log.i("liberty", "MediaSnapWrapper.init()");
        SdkInit.setCallback(this);
        SdkInit.init(8, "", "", 0, 0);
        SdkInit.setUseGpu(SdkInit.getDefaultUseGpu());
        SdkInit.setFront(true);
        SdkInit.setBeautify(true);
        SdkInit.setLight(false);
    }

    /**
     * Hands this view to SdkInit first and only then turns previewing on; pause undoes the same
     * two steps in reverse order.
     */
    public void resume()
    {
        Log.i("liberty", "MediaSnapWrapper.resume()");
        SdkInit.bindView(this);
        SdkInit.setPreviewing(true);
    }

    /**
     * Stops any snapping first, then stops previewing and releases the view, mirroring resume in
     * reverse.
     */
    public void pause()
    {
        Log.i("liberty", "MediaSnapWrapper.pause()");
        setSnapping(false);
        SdkInit.setPreviewing(false);
        SdkInit.releaseView(this);
    }

    /**
     * Tears down in a fixed order: stop snapping, finish with a null path and zero bitrate, close
     * the stream with an empty URL, then clear the SDK callback. mListener itself stays set.
     */
    public void destroy()
    {
        Log.i("liberty", "MediaSnapWrapper.destroy()");
        setSnapping(false);
        finishSnapping(null, 0);
        SdkInit.closeStream("");
        SdkInit.setCallback(null);
    }

    /**
     * Pattern shared by the setters below: call SdkInit, log the argument with its boolean result,
     * return the result. The getters do the same with the current value.
     */
    public boolean setUseGpu(boolean useGpu)
    {
        boolean ok = SdkInit.setUseGpu(useGpu);
        Log.i("liberty", String.format("MediaSnapWrapper.setUseGpu(%b): %b", useGpu, ok));
        return ok;
    }

    public boolean getUseGpu()
    {
        boolean useGpu = SdkInit.getUseGpu();
        Log.i("liberty", String.format("MediaSnapWrapper.getUseGpu(): %b", useGpu));
        return useGpu;
    }

    public boolean setFront(boolean front)
    {
        boolean ok = SdkInit.setFront(front);
        Log.i("liberty", String.format("MediaSnapWrapper.setFront(%b): %b", front, ok));
        return ok;
    }

    public boolean getFront()
    {
        boolean front = SdkInit.getFront();
        Log.i("liberty", String.format("MediaSnapWrapper.getFront(): %b", front));
        return front;
    }

    public boolean hasFront()
    {
        boolean hasFront = SdkInit.hasFront();
        Log.i("liberty", String.format("MediaSnapWrapper.hasFront(): %b", hasFront));
        return hasFront;
    }

    public boolean setBeautify(boolean beautify)
    {
        boolean ok = SdkInit.setBeautify(beautify);
        Log.i("liberty", String.format("MediaSnapWrapper.setBeautify(%b): %b", beautify, ok));
        return ok;
    }

    public boolean getBeautify()
    {
        boolean beautify = SdkInit.getBeautify();
        Log.i("liberty", String.format("MediaSnapWrapper.getBeautify(): %b", beautify));
        return beautify;
    }

    public boolean setLight(boolean light)
    {
        boolean ok = SdkInit.setLight(light);
        Log.i("liberty", String.format("MediaSnapWrapper.setLight(%b): %b", light, ok));
        return ok;
    }

    public boolean getLight()
    {
        boolean light = SdkInit.getLight();
        Log.i("liberty", String.format("MediaSnapWrapper.getLight(): %b", light));
        return light;
    }

    public boolean setMicMute(boolean mute)
    {
        boolean ok = SdkInit.setMicMute(mute);
        Log.i("liberty", String.format("MediaSnapWrapper.setMicMute(%b): %b", mute, ok));
        return ok;
    }

    public boolean getMicMute()
    {
        boolean mute = SdkInit.getMicMute();
        Log.i("liberty", String.format("MediaSnapWrapper.getMicMute(): %b", mute));
        return mute;
    }

    public boolean setSnapping(boolean snapping)
    {
        boolean ok = SdkInit.setSnapping(snapping);
        Log.i("liberty", String.format("MediaSnapWrapper.setSnapping(%b): %b", snapping, ok));
        return ok;
    }

    public boolean getSnapping()
    {
        boolean snapping = SdkInit.getSnapping();
        Log.i("liberty", String.format("MediaSnapWrapper.getSnapping(): %b", snapping));
        return snapping;
    }

    /**
     * Passes path and bitrate to SdkInit unchanged; destroy calls it with null and 0.
     */
    public boolean finishSnapping(String path, int bitrate)
    {
        boolean ok = SdkInit.finishSnapping(path, bitrate);
        Log.i("liberty", "MediaSnapWrapper.finishSnapping(" + path + "," + bitrate + "): " + ok);
        return ok;
    }

    public boolean removeLastSnapping()
    {
        boolean ok = SdkInit.removeLastSnapping();
        Log.i("liberty", String.format("MediaSnapWrapper.removeLastSnapping(): %b", ok));
        return ok;
    }

    /**
     * Never returns null: a null from SdkInit becomes an empty array, so callers can read length
     * directly.
     */
    public int[] getSnappingInfos()
    {
        int[] infos = SdkInit.getSnappingInfos();
        if (infos == null)
            infos = new int[0];
        return infos;
    }

    /**
     * Push state, statistics, playback, file and picture callbacks are accepted and ignored.
     */
    @Override
    public void onStateChanged(String url, int state, int level, int retryCount)
    {
    }

    @Override
    public void onPushStatistics(String stats)
    {
    }

    @Override
    public void onUploadStatistics(String format, String values)
    {
    }

    @Override
    public void onPlaybackProgress(int currentMillisecond, int durationMillisecond, float speed)
    {
    }

    @Override
    public void onFileProgress(int currentPosMillisecond, int durationMillisecond, int state, float speed)
    {
    }

    @Override
    public void onTakeOnePictureOk(String picpath)
    {
    }

    /**
     * Relays progress only once init has supplied a non-null listener; otherwise the value is
     * dropped.
     */
    @Override
    public void onMp4WriteProgress(int percent)
    {
        if (mListener != null)
            mListener.onMp4WriteProgress(percent);
    }

    public interface Mp4WriteListener
    {
        void onMp4WriteProgress(int percent);
    }

    /**
     * Null until init assigns it.
     */
    private Mp4WriteListener mListener = null;
}
