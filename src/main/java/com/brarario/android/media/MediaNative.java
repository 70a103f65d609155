/*
 * Gives Java a static face onto a native media engine, covering opening and closing, frame
 * pushing, push and snap controls, background music, playback and MP4 tools. It also holds thin
 * delegations to the SnapController and PushextController singletons. The static notify* methods
 * and setEngineParams forward events to whichever EngineListener or PushextCallback was registered
 * last, and do nothing while the matching slot is null. startSnap wires cameraCallback into
 * SnapController, so snap frames reach the native cameraPush. The layer methods are plain Java and
 * keep only an id counter.
 */
package com.brarario.android.media;

import unnamed.EngineListener;
import unnamed.SnapController;
import unnamed.PushextCallback;
import unnamed.LayerSnapshot;
import unnamed.SdkInit;
import unnamed.PushextController;

public class MediaNative {
    /**
     * These listener slots are process-wide; a later setter replaces the earlier value, and
     * setting null stops forwarding.
     */
    public static EngineListener engineListener = null;
    public static PushextCallback pushextCallback = null;
    /**
     * Adapts SnapController frames to cameraPush: videoType goes into the native type argument and
     * videoFormat into videoFormat, and frameFormat is not passed on.
     */
    private static SnapController.FrameCallback cameraCallback = new SnapController.FrameCallback() {
        @Override
        public void onFrame(int frameFormat, byte[] videoData, int videoWidth, int videoHeight, int videoFormat, long videoFrameTime, int videoType, boolean mirrored) {
            // The whole array length is sent as len, so a null videoData throws here before the
            // native call is reached.
            MediaNative.cameraPush(videoData, videoData.length, videoWidth, videoHeight, videoType, mirrored, videoFormat, videoFrameTime);
        }
    };

    /**
     * Calling any native method before its library has been loaded throws UnsatisfiedLinkError.
     */
    public static native void init(String assetPath);
	public static native void deinit();
    public static native void close(String closeReason);
	public static native int type();
    public static native void open(int pushType, String openPath, String closeReason, int closeTakes, int closeDuration);
    public static native void setOpenUrlAndVideoId(String openUrl, String openVideoId, int openVideoStart);
	public static native void start();
	public static native void stop();
	public static native void push(byte[] data, int len, int width, int height, int type, long timestamp);
	/**
	 * Carries the same frame fields as push plus a mirror flag and a separate videoFormat;
	 * cameraPush takes this same argument order.
	 */
	public static native void push2(byte[] data, int len, int width, int height, int type, boolean mirror, int videoFormat, long timestamp);
	public static native long getTickCount();
    public static native void cameraPush(byte[] data, int len, int width, int height, int type, boolean mirror, int videoFormat, long timestamp);
    public static native void videoRecorderOnGpuPush(byte[] data, int len, int width, int height, int type, long timestamp);
    /**
     * Unlike push2 and cameraPush, the format and mirror arguments come after the timestamp here.
     */
    public static native void videoRecorderOnCpuPush(byte[] data, int len, int width, int height, int type, long timestamp, int fmt, boolean mirror);
	public static native void resetCodec(int width, int height);
	public static native void seek(float second);
	public static native void pause();
	public static native void resume();
	public static native void pushPause();
	public static native void pushResume();
	public static native void adjustBackgroudMusicMicVolume(float volume);
	public static native void adjustBackgroudMusicVolume(float volume);
	public static native float networkTest();
	public static native boolean pushextSetEnabled(boolean enabled);
	public static native boolean pushextGetEnabled();
	public static native boolean pushextSetPushing(boolean pushing, String url, int videoId);
	public static native boolean pushextGetPushing();
	public static native boolean pushextSetUseGpu(boolean useGPU);
	public static native boolean pushextGetUseGpu();	
	public static native boolean pushextHasFront();
	public static native boolean pushextSetFront(boolean front);
	public static native boolean pushextGetFront();
	public static native boolean pushextSetBeautify(boolean beautify);
	public static native boolean pushextGetBeautify();
	public static native boolean pushextSetMicMute(boolean mute);
	public static native boolean pushextGetMicMute();
	public static native boolean pushextSetPushingPause(boolean paused);
	public static native boolean pushextGetPushingPause();
	public static native boolean snapHasFront();
	public static native boolean snapSetEnabled(boolean enabled);
	public static native boolean snapGetEnabled();
	public static native boolean snapSetUseGpu(boolean useGpu);
	public static native boolean snapGetUseGpu();
	public static native boolean snapSetFront(boolean front);
	public static native boolean snapGetFront();
	public static native boolean snapSetBeautify(boolean beauty);
	public static native boolean snapGetBeautify();
	public static native boolean snapSetMicMute(boolean mute);
	public static native boolean snapGetMicMute();
	public static native boolean snapSetLight(boolean light);
	public static native boolean snapGetLight();
	public static native boolean snapSetSnapping(boolean snapping);
	public static native boolean snapGetSnapping();
	public static native boolean snapRemoveLastSnapping();
	public static native boolean snapFinishSnapping(String output, int snapIndex);
	public static native int[] snapGetSnappingInfos();
	public static native void PropsUpdate(int action, int identifier, String params);
	public static native void cameraSetBeautify(boolean beauty);
	public static native boolean cameraGetBeautify();
	public static native boolean setCameraEnabled(boolean enabled);
	public static native boolean getCameraEnabled();
	public static native void setMicMute(boolean mute);
	public static native boolean getMicMute();
    public static native boolean openBackgroudMusic(String backgroudMusicPath);
    public static native boolean closeBackgroudMusic();
    public static native boolean cycleBackgroudMusic(boolean loop);
    public static native boolean pauseBackgroudMusic();
    public static native boolean resumeBackgroudMusic();
    public static native void setMute(boolean mute);
	public static native boolean getMute();
    public static native void connectivityChanged(int oldType, int newType);
    public static native void audioRouteChanged(int oldRoute, int newRoute);
    public static native void setPushRecord(boolean record);
    public static native boolean getPushRecord();
    public static native void crashMe();
    public static native int CheckUseCPU();
    public static native void initBreakpad(String appDir);

    public static native void setPlayback(int mediaId, int rate, float volume);
    public static native void mergeMultiMp4FileToSingleMp4File(String[] input, String output);
    public static native void takePictureFromMp4File(int mediaId, String input, String output);

    // Layer calls without the native engine (no library is loaded): ids are handed out, nothing is drawn.
    private static int nextLayer = 0;
    /**
     * Ids start at 0 and grow by one per call for the life of the process; layerDestroy does not
     * hand ids back for reuse.
     */
    public static int layerCreate(int width, int height, int flags) { return nextLayer++; }
    public static int layerRender(int layerId) { return 0; }
    public static void layerDestroy(int layerId) { }
    public static void layerBind(int layerId, int texture) { }
    public static void layerSetModeAndRotation(int layerId, int layerMode, int rotation) { }
    /**
     * Always returns null, so callers must cope with having no snapshot.
     */
    public static LayerSnapshot layerSnapshot(int layerId) { return null; }

    public static native long tickCount();

    public static void setEngineListener(EngineListener e_listener) {
		engineListener = e_listener;
	}

	public static void setPushextCallback(PushextCallback pushextCallback) {
        MediaNative.pushextCallback = pushextCallback;
	}
	
	public static void setEngineParams(int w, int h) {
		if (engineListener != null) {
			engineListener.onEngineParams(w, h);
		}
	}
	
	/**
	 * Instance form of setEngineParams with the same effect; it reads the same static listener, so
	 * every instance reaches the same EngineListener.
	 */
	public void applyEngineParams(int w,int h) {
		if(engineListener != null) {
			engineListener.onEngineParams(w,h);
		}
	}
	
	/**
	 * Each notify method forwards its arguments unchanged to the same-named callback method, and
	 * drops the event when no PushextCallback is set.
	 */
	public static void notifyStateChanged(String url, int old_state, int new_state, int error){
		if(pushextCallback != null)pushextCallback.onStateChanged(url, old_state, new_state, error);
	}
	
	public static void notifyPushStatistics(String statistics){
		if(pushextCallback != null)pushextCallback.onPushStatistics(statistics);
	}
	
	public static void notifyUploadStatistics(String filename, String message){
		if(pushextCallback != null)pushextCallback.onUploadStatistics(filename, message);
	}
	
	public static void notifyPlaybackProgress(int current, int total, float rate){
		if(pushextCallback != null)pushextCallback.onPlaybackProgress(current, total, rate);
	}
	
	public static void notifyFileProgress(int idx, int current, int total, float rate){
		if(pushextCallback != null)pushextCallback.onFileProgress(idx, current, total, rate);
	}
	
	public static void notifyTakeOnePictureOk(String picture){
		if(pushextCallback != null)pushextCallback.onTakeOnePictureOk(picture);
	}
	
	public static void notifyMp4WriteProgress(int percent){
		if(pushextCallback != null)pushextCallback.onMp4WriteProgress(percent);
	}

    /**
     * Reports SdkInit.version rather than asking the native engine.
     */
    public static int getVersion() {
        return SdkInit.version;
    }

    /**
     * The pushext methods below each fetch PushextController.getInstance() on every call and
     * return its result unchanged; they keep no state of their own.
     */
    public static void setPushextFlag(boolean flag) {
        PushextController.getInstance().setFlag(flag);
    }

    public static void clearPushextState() {
        PushextController.getInstance().clearState();
    }

    public static boolean applyPushextOption(boolean mirrorfirst) {
        return PushextController.getInstance().applyOption(mirrorfirst);
    }

    public static boolean isPushextActive() {
        return PushextController.getInstance().isActive();
    }

    public static boolean applyPushextFlag(boolean flag) {
        return PushextController.getInstance().applyFlag(flag);
    }

    public static boolean isPushextReady() {
        return PushextController.getInstance().isReady();
    }

    public static boolean isPushextRunning() {
        return PushextController.getInstance().isRunning();
    }

    public static boolean applyPushextState(boolean isrunning) {
        return PushextController.getInstance().applyState(isrunning);
    }

    public static boolean isPushextPaused() {
        return PushextController.getInstance().isPaused();
    }

    public static boolean setPushextPaused(boolean paused) {
        return PushextController.getInstance().setPaused(paused);
    }

    public static boolean isPushextStopped() {
        return PushextController.getInstance().isStopped();
    }

    /**
     * The snap methods below delegate the same way to SnapController.getInstance().
     */
    public static boolean applySnapOption(boolean secondbitrate) {
        return SnapController.getInstance().applyOption(secondbitrate);
    }

    public static boolean isSnapActive() {
        return SnapController.getInstance().isActive();
    }

    public static boolean setSnapFlag(boolean flag) {
        return SnapController.getInstance().setFlag(flag);
    }

    public static boolean isSnapReady() {
        return SnapController.getInstance().isReady();
    }

    public static boolean isSnapRecording() {
        return SnapController.getInstance().isRecording();
    }

    public static void setSnapSize(int width, int height) {
        SnapController.getInstance().setSize(width, height);
    }

    public static int getSnapWidth() {
        return SnapController.getInstance().getWidth();
    }

    public static int getSnapHeight() {
        return SnapController.getInstance().getHeight();
    }

    public static void startSnap() {
        // While snapping runs, SnapController hands its frames to cameraCallback, which pushes
        // them into native cameraPush.
        SnapController.getInstance().start(cameraCallback);
    }

    public static void stopSnap() {
        SnapController.getInstance().stop();
    }

    /**
     * Returns null instead of throwing when decoding fails, which includes a null array; malformed
     * byte sequences are replaced by the decoder rather than raising an error.
     */
    public static String decodeUtf8(byte[] bytes) {
        String result;
        try {
            result = new String(bytes, "UTF-8");
        } catch (Exception ignored) {
            result = null;
        }
        return result;
    }

}
