/*
 * Runs a single Android camera preview into an offscreen SurfaceTexture and hands each NV21
 * preview frame to a FrameListener, along with the frame's size, orientation and frame rate. When
 * the class loads, getCameraInfos opens the first back camera and the first front camera once
 * each. It fills a two-slot CameraConfig table that every later start, switch and frame callback
 * reads. startCamera opens the chosen camera, queues one callback buffer sized from that table and
 * starts the preview; onPreviewFrame forwards the frame and then requeues the same buffer. A
 * facing change made while a camera is running is only flagged, and the next preview frame carries
 * it out by restarting the camera.
 */
package com.brarario.android.media;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MediaCameraView extends SurfaceView implements Camera.PreviewCallback , SurfaceHolder.Callback {

    /**
     * Settings for one camera, captured once at class load; frameLength is the byte size of one
     * preview frame and also the size of the single callback buffer that startCamera allocates.
     */
    public static class CameraConfig {
        int cameraId;
        int previewFormat;
        int orientation;
        int previewWidth;
        int previewHeight;
        int frameLength;
        int frameRate;
    }

    /**
     * Slot 0 holds the back camera and slot 1 the front camera; a slot stays null when no camera
     * of that facing exists or when probing it threw.
     */
    private static CameraConfig[] gCameraInfos = getCameraInfos();

    /**
     * Always returns 640x480, whatever the device prefers. The preferred Size object (the preview
     * size where video sizes are not reported separately) is reused only as a holder for those
     * values.
     */
    private static Camera.Size getCameraSize(Camera.Parameters cameraParams) {
        Camera.Size bestSize = cameraParams.getPreferredPreviewSizeForVideo();
        if (bestSize == null) {
            bestSize = cameraParams.getPreviewSize();
        }
        bestSize.width = 640;
        bestSize.height = 480;
        return bestSize;
    }

    /**
     * Computes bytes per frame from the preview size and format currently set in cameraParams.
     */
    private static int getFrameLength(Camera.Parameters cameraParams) {
        Camera.Size previewSize = cameraParams.getPreviewSize();
        int previewFormat = cameraParams.getPreviewFormat();
        int frameLength;
        if (previewFormat == ImageFormat.YV12) {
            // YV12 rows are padded to multiples of 16 bytes: for 640x480, yStride is 640 and
            // uvStride is (320+15)&~15 = 320, so 640*480 + 320*480 = 460800 bytes, with the two
            // half-height chroma planes counted together.
            final int yStride = (previewSize.width + 0xf) & ~0xf;
            final int uvStride = ((yStride / 2) + 0xf) & ~0xf;
            final int ySize = yStride * previewSize.height;
            final int uvSize = uvStride * previewSize.height;
            frameLength = ySize + uvSize;
        } else {
            // Other formats use their nominal bit depth: NV21 at 12 bits per pixel gives
            // 640*480*12/8 = 460800 bytes.
            frameLength = previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(previewFormat) / 8;
        }
        return frameLength;
    }

    private static CameraConfig[] getCameraInfos() {
        CameraConfig[] cameraInfos = new CameraConfig[2];
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraNum = Camera.getNumberOfCameras();
        for (int cameraId = 0; cameraId < cameraNum; ++cameraId) {
            // The scan stops once both slots are filled, so only the first camera of each facing
            // is ever used.
            if (cameraInfos[0] != null && cameraInfos[1] != null) {
                break;
            }
            Camera.getCameraInfo(cameraId, cameraInfo);
            if ((cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraInfos[0] == null) || (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfos[1] == null)) {
                Camera camera = null;
                try {
                    // The probed camera is opened only to read its parameters and is always
                    // released in finally; the parameters are never applied here, only used to
                    // compute the buffer length.
                    camera = Camera.open(cameraId);
                    Camera.Parameters cameraParams = camera.getParameters();
                    Camera.Size previewSize = getCameraSize(cameraParams);
                    // The buffer is sized for the preview that startCamera sets: this size in NV21.
                    cameraParams.setPreviewSize(previewSize.width, previewSize.height);
                    cameraParams.setPreviewFormat(ImageFormat.NV21);
                    int frameLength = getFrameLength(cameraParams);
                    CameraConfig cameraConfig = new CameraConfig();
                    cameraConfig.cameraId = cameraId;
                    cameraConfig.previewFormat = ImageFormat.NV21;
                    cameraConfig.orientation = cameraInfo.orientation;
                    cameraConfig.previewWidth = previewSize.width;
                    cameraConfig.previewHeight = previewSize.height;
                    cameraConfig.frameLength = frameLength;
                    // A fixed value that is passed on to listeners; it is never set on the camera
                    // parameters.
                    cameraConfig.frameRate = 15;
                    cameraInfos[cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 0 : 1] = cameraConfig;
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (camera != null) {
                        camera.release();
                    }
                }
            }
        }
        return cameraInfos;
    }

    /**
     * Generates one GL texture name and binds it as an external OES texture, which requires a
     * current GL context on the calling thread.
     */
    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        return textures[0];
    }

    public interface FrameListener {

        void onFrame(int videoFormat, byte[] videoData, int videoWidth, int videoHeight, int orientation, int frameRate);
    }

    private Camera mCamera = null;
    private SurfaceTexture mSurfaceTexture;
    private boolean mCameraFront = false;
    /**
     * Nonzero means a facing change is waiting for the next preview frame; onPreviewFrame consumes
     * it and stopCamera discards it.
     */
    private int mPendingSwitch = 0;
    private FrameListener mListener = null;

    public MediaCameraView(Context context) {
        super(context);
        init(context);
    }

    public MediaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The front camera is preferred when one was found, and the preview starts from the
        // constructor.
        final boolean hasCameraFront = gCameraInfos[1] != null;
        if (hasCameraFront) {
            mCameraFront = true;
        }
        startCamera();
    }

    public void setListener(FrameListener listener) {
        mListener = listener;
    }

    /**
     * Returns false only when the requested facing has no camera. While a camera is running, the
     * switch is deferred: mPendingSwitch makes the next preview frame restart the camera.
     */
    public boolean setCameraFront(boolean front) {
        boolean ok = true;
        if (mCameraFront != front) {
            if ((!front && gCameraInfos[0] == null) || (front && gCameraInfos[1] == null)) {
                // NO CAMERA
                ok = false;
            } else {
                mCameraFront = front;
                // With no camera running, only the flag changes, and the next startCamera picks up
                // the new facing.
                if (mCamera != null) {
                    mPendingSwitch = 1;
                }
            }
        }
        return ok;
    }

    public boolean hasCameraFront() {
        return gCameraInfos[1] != null;
    }

    public boolean getCameraFront() {
        return mCameraFront;
    }

    private void startCamera() {
        try {
            // Releasing any open camera first lets this method serve as a restart, which is how a
            // pending switch takes effect.
            stopCamera();
            if (gCameraInfos[0] == null && gCameraInfos[1] == null) {
                // NO CAMERA
                Log.e("liberty", "no camera supported");
            } else {
                // init and setCameraFront only ever select a facing whose slot is filled, so this
                // read is non-null once the both-empty case is excluded.
                CameraConfig cameraConfig = gCameraInfos[mCameraFront ? 1 : 0];
                mCamera = Camera.open(cameraConfig.cameraId);
                // The display rotation is fixed at 90 degrees; the callback bytes are not rotated,
                // and the sensor orientation goes to the listener separately.
                mCamera.setDisplayOrientation(90);
                mSurfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                mCamera.setPreviewTexture(mSurfaceTexture);
                mCamera.setPreviewCallbackWithBuffer(this);
                Camera.Parameters cameraParams = mCamera.getParameters();
                cameraParams.setPreviewSize(cameraConfig.previewWidth, cameraConfig.previewHeight);
                cameraParams.setPreviewFormat(cameraConfig.previewFormat);
                mCamera.setParameters(cameraParams);
                byte[] buffer = new byte[cameraConfig.frameLength];
                // Exactly one buffer is queued, so the camera fills it, calls onPreviewFrame, and
                // delivers no further frame until that buffer is added back.
                mCamera.addCallbackBuffer(buffer);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            // Any failure while opening or configuring releases the camera and leaves mCamera
            // null, so onPreviewFrame then ignores frames.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    private void stopCamera() {
        if (mCamera != null) {
            // Stopping drops any pending switch, because the next start reads mCameraFront
            // directly.
            mPendingSwitch = 0;
            try {
                mCamera.setPreviewTexture(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override // SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i("liberty", "surfaceCreated");
        startCamera();
    }

    @Override // SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        Log.i("liberty", "surfaceChanged format=" + format + ", " + w + "x" + h);
        if (mCamera == null) {
            return;
        }
    }

    @Override // SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.i("liberty", "surfaceDestroyed");
        stopCamera();
    }

    @Override // Camera.PreviewCallback
    public void onPreviewFrame(byte[] frame, Camera camera) {
        // With no open camera the frame is neither forwarded nor requeued.
        if (mCamera == null) {
            return;
        }
        // A pending switch uses up this frame without forwarding it; startCamera then reopens the
        // camera with the new facing and a fresh buffer.
        if (mPendingSwitch != 0) {
            mPendingSwitch = 0;
            startCamera();
        } else {
            if (mListener != null) {
                // Format, size, orientation and rate come from the table, not from the camera
                // argument.
                CameraConfig cameraInfo = gCameraInfos[mCameraFront ? 1 : 0];
                mListener.onFrame(cameraInfo.previewFormat, frame, cameraInfo.previewWidth, cameraInfo.previewHeight, cameraInfo.orientation, cameraInfo.frameRate);
            }
            // The array is requeued as soon as the listener returns and the camera will overwrite
            // it, so a listener that keeps the frame data must copy it first.
            mCamera.addCallbackBuffer(frame);
        }
    }
}
