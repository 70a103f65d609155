/*
 * Hosts a pushext session inside a FrameLayout and relays SdkInit controls and callbacks. init
 * registers this view as SdkInit's PushextCallback, opens the session and sets it to disabled,
 * front-facing and beautified. resume attaches this view and enables the session, pause undoes
 * those steps in reverse order, and destroy stops pushing, closes the session and unregisters the
 * callback. Each getter and setter passes straight through to SdkInit and logs the result. State
 * changes and push statistics reach the Listener given to init, while the remaining callbacks are
 * ignored.
 */
package com.brarario.android.media;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import unnamed.PushextCallback;
import unnamed.SdkInit;

public class MediaPushextWrapper extends FrameLayout implements PushextCallback {

    public interface Listener {

        public void onStateChanged2(String url, int type, int state, int code);

        public void onStatistics(String statistics);
    }

    private Listener mListener = null;

    public MediaPushextWrapper(Context context) {
        super(context);
    }

    public MediaPushextWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaPushextWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean judgeUseGpu() {
        return SdkInit.judgeUseGpu();
    }

    public void init(Listener listener) {
        mListener = listener;
        Log.i("liberty", "MediaPushextWrapper.init()");
        SdkInit.setCallback((PushextCallback) this);
        // The open arguments are fixed: push type 7 with an empty path and reason and zero takes
        // and duration.
        SdkInit.open(7, "", "", 0, 0);
        SdkInit.setEnabled(false);
        // GPU use is decided by the same SdkInit check that judgeUseGpu exposes.
        SdkInit.setUseGpu(SdkInit.judgeUseGpu());
        SdkInit.setFront(true);
        SdkInit.setBeautify(true);
    }

    public void resume() {
        Log.i("liberty", "MediaPushextWrapper.resume()");
        // The view is attached before the session is enabled, and pause disables before detaching,
        // so the view stays attached for as long as the session is enabled.
        SdkInit.attachView((FrameLayout) this);
        SdkInit.setEnabled(true);
        SdkInit.setPushingPause(false);
    }

    public void pause() {
        Log.i("liberty", "MediaPushextWrapper.pause()");
        SdkInit.setPushingPause(true);
        SdkInit.setEnabled(false);
        SdkInit.detachView(this);
    }

    public void destroy() {
        Log.i("liberty", "MediaPushextWrapper.destroy()");
        // Pushing is stopped before the session closes, and clearing the callback afterwards means
        // this view is no longer SdkInit's callback.
        SdkInit.setPushing(false, null, 0);
        SdkInit.close("");
        SdkInit.setCallback((PushextCallback) null);
    }

    public boolean setPushingPause(boolean pushingPause) {
        // This and every wrapper below return SdkInit's result unchanged and log the call with its
        // arguments and outcome.
        boolean ok = SdkInit.setPushingPause(pushingPause);
        Log.i("liberty", "MediaPushextWrapper.setPushingPause(pushingPause=" + pushingPause + "): " + ok);
        return ok;
    }

    public boolean getPushingPause() {
        boolean ok = SdkInit.getPushingPause();
        Log.i("liberty", "MediaPushextWrapper.getPushingPause(): " + ok);
        return ok;
    }

    public boolean setUseGpu(boolean useGpu) {
        boolean ok = SdkInit.setUseGpu(useGpu);
        Log.i("liberty", "MediaPushextWrapper.setUseGpu(" + useGpu + "): " + ok);
        return ok;
    }

    public boolean getUseGpu() {
        boolean ok = SdkInit.getUseGpu();
        Log.i("liberty", "MediaPushextWrapper.getUseGpu(): " + ok);
        return ok;
    }

    public boolean setFront(boolean front) {
        boolean ok = SdkInit.setFront(front);
        Log.i("liberty", "MediaPushextWrapper.setFront(" + front + "): " + ok);
        return ok;
    }

    public boolean getFront() {
        boolean ok = SdkInit.getFront();
        Log.i("liberty", "MediaPushextWrapper.getFront(): " + ok);
        return ok;
    }

    public boolean hasFront() {
        boolean ok = SdkInit.hasFront();
        Log.i("liberty", "MediaPushextWrapper.hasFront(): " + ok);
        return ok;
    }

    public boolean setBeautify(boolean beautify) {
        boolean ok = SdkInit.setBeautify(beautify);
        Log.i("liberty", "MediaPushextWrapper.setBeautify(" + beautify + "): " + ok);
        return ok;
    }

    public boolean getBeautify() {
        boolean ok = SdkInit.getBeautify();
        Log.i("liberty", "MediaPushextWrapper.getBeautify(): " + ok);
        return ok;
    }

    public boolean setMicMute(boolean mute) {
        boolean ok = SdkInit.setMicMute(mute);
        Log.i("liberty", "MediaPushextWrapper.setMicMute(" + mute + "): " + ok);
        return ok;
    }

    public boolean getMicMute() {
        boolean ok = SdkInit.getMicMute();
        Log.i("liberty", "MediaPushextWrapper.getMicMute(): " + ok);
        return ok;
    }

    public boolean setPushing(boolean pushing, String url, int videoId) {
        boolean ok = SdkInit.setPushing(pushing, url, videoId);
        Log.i("liberty", "MediaPushextWrapper.setPushing(pushing=" + pushing + ", url=" + url + ", videoId=" + videoId + "): " + ok);
        return ok;
    }

    public boolean getPushing() {
        boolean ok = SdkInit.getPushing();
        Log.i("liberty", "MediaPushextWrapper.getPushing(): " + ok);
        return ok;
    }

    @Override
    public void onStateChanged(String url, int type, int state, int code) {
        Log.i("liberty", "MediaPushextWrapper.onStateChanged, " + type + "=>" + state + ", code=" + code + ", url=" + url);
        // Forwarded as onStateChanged2 with the same arguments in the same order, and dropped when
        // init received no Listener.
        if (mListener != null) {
            mListener.onStateChanged2(url, type, state, code);
        }
    }

    @Override
    public void onPushStatistics(String statistics) {
        Log.i("liberty", "MediaPushextWrapper.onPushStatistics: " + statistics);
        if (mListener != null) {
            mListener.onStatistics(statistics);
        }
    }

    /**
     * Upload, playback, file, picture and MP4 progress callbacks are accepted and ignored.
     */
    @Override
    public void onUploadStatistics(String filename, String message) {
    }

    @Override
    public void onPlaybackProgress(int msec, int duration, float progress) {
    }

    @Override
    public void onFileProgress(int type, int seq, int total, float progress) {
    }

    @Override
    public void onTakeOnePictureOk(String jpgPathname) {
    }

    @Override
    public void onMp4WriteProgress(int progress) {
    }
}
