/*
 * Hosts the camera preview for live pushing and picks one of two implementations at construction.
 * Mode 1, logged as gpu, adds a CameraSurfaceView child. Mode 4, logged as cpu, adds a MediaView
 * bound to video 0 and drives capture through SdkInit. Camera and recording methods branch on
 * mType_new and touch only the matching path, so the other child field stays null. Push control,
 * the callback and mute go to SdkInit in either mode. A stream runs through open,
 * pushPause/pushResume and close. The static lastType lets a page close the camera without holding
 * an instance.
 */
package com.brarario.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.me.relex.camerafilter.widget.CameraSurfaceView;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import unnamed.CameraController;
import unnamed.DeviceCapability;
import unnamed.GpuCameraManager;
import unnamed.PushextCallback;
import unnamed.SdkInit;

public class MediaViewWrapper extends FrameLayout
{

    public MediaViewWrapper(Context context)
    {
        super(context);
        init(context);
    }

    public MediaViewWrapper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * 获取本设备CPU核心数
     */
    private static int getCpuCores()
    {
        // Counts entries of /sys/devices/system/cpu whose whole name is cpu followed by digits, so
        // cpu0 to cpu7 give 8 and names like cpufreq are excluded. Any exception, including the
        // NullPointerException from a null listing, yields 2, which init treats as a low-end
        // device.
        try
        {
            class CpuDirFilter implements FileFilter
            {
                @Override
                public boolean accept(File pathname)
                {
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            Log.i("liberty", "getCpuCores : " + files.length);
            return files.length;
        } catch (Exception e)
        {
            Log.e("liberty", "getCpuCores failed : " + e.toString());
            return 2;
        }
    }

    private CameraSurfaceView mCameraSurfaceView;
    private MediaView mMediaView;
    /**
     * Either 1 or 4 after init. It starts at 4, so mode 4 is kept when the capability check
     * returns neither 1 nor 2.
     */
    private int mType_new = 4;  // 默认CPU编码

    /**
     * Mode of the most recently constructed wrapper, or -1 once assertCameraClose has run.
     */
    private static int lastType = -1; //切换页面的时候，摄像头的关闭

    /**
     * Stops the camera of the last constructed wrapper without needing the instance, then forgets
     * it. A second call does nothing until another wrapper is built.
     */
    public static void assertCameraClose()
    {
        if( lastType != -1)
        {

            if (lastType == 1)
            {
                GpuCameraManager.getInstance().stop();
            }else if(lastType == 4)
            {
                SdkInit.setActive(false);
            }
        }
        lastType = -1;
    }

    /**
     * Same stop logic for this instance's mode, but lastType is left unchanged, so a later
     * assertCameraClose stops the camera again.
     */
    public void CameraClose()
    {
        if (mType_new == 1)
        {
            GpuCameraManager.getInstance().stop();
        }else if(mType_new == 4)
        {
            SdkInit.setActive(false);
        }
    }

    private void init(Context context)
    {
        // 获取CPU & GPU编码能力
        int encodeType = DeviceCapability.getInstance().getEncodeType();
        // Capability 2 selects mode 1, capability 1 selects mode 4, and anything else keeps 4. A
        // checkUseCpu result of 2 then forces mode 1 back to 4; for example, capability 2 with
        // checkUseCpu 2 ends in mode 4.
        if (2 == encodeType)
            mType_new = 1;
        else if (1 == encodeType)
            mType_new = 4;

        // 用于判断是否可以使用gpu
        int checkCPU = SdkInit.checkUseCpu();
        Log.i("liberty", "========Encode_PhsicsCalc="+encodeType+" checkUseCPU="+checkCPU);
        if (2 == checkCPU && 1 == mType_new)
            mType_new = 4;

        // Recorded before any view is added, so assertCameraClose knows which stop path applies.
        lastType = mType_new;

        // 添加控件
        if (1 == mType_new)
        {
            mCameraSurfaceView = new CameraSurfaceView(context);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mCameraSurfaceView, layoutParams);
        }
        else if (4 == mType_new)
        {
            // 2核及其以下的手机降低分辨率
            int cpuCores = getCpuCores();
            // Two cores or fewer, including getCpuCores' fallback of 2, get the 240x320 preview;
            // more cores get 480x640. The size is set before the MediaView and SDK are created.
            if (cpuCores <= 2)
            {
                CameraController.setPreviewSize(240, 320);
            }
            else
            {
                CameraController.setPreviewSize(480, 640);
            }
            mMediaView = new MediaView(context);
            mMediaView.bind(0); // videoId为0
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mMediaView, layoutParams);

            // Mode 4 initialises SdkInit here with no URL and starts with recording off; open
            // later supplies the stream and turns recording on.
            SdkInit.init(mType_new, "", "", 0, 0);
            SdkInit.setRecording(false);
        }
    }

    public void setRecording(boolean recording)
    {
        Log.i("liberty", String.format("CameraViewWrapper.setRecording recording=%b", recording));
        if (1 == mType_new)
        {
            mCameraSurfaceView.setRecording(recording);
        }
        else if (4 == mType_new)
        {
            SdkInit.setRecording(recording);
        }
    }

    public boolean getRecording()
    {
        boolean isRecording = false;
        if (1 == mType_new)
        {
            isRecording = mCameraSurfaceView.getRecording();
        }
        else if (4 == mType_new)
        {
            isRecording = SdkInit.getRecording();
        }

        Log.i("liberty", String.format("CameraViewWrapper.getRecording return=%b", isRecording));
        return isRecording;
    }

    public void setBeautyFilter(boolean beauty)
    {
        if (1 == mType_new)
        {
            Log.i("liberty", String.format("CameraViewWrapper.setBeautyFilter beautyFilter=%b PushType=%s", beauty, "Push"));
            mCameraSurfaceView.b(beauty);
        }
        else if (4 == mType_new)
        {
            Log.i("liberty", String.format("CameraViewWrapper.setBeautyFilter beautyFilter=%b PushType=%s", beauty, "PushNew"));
            SdkInit.setBeautyFilter(beauty);
        }
    }

    public boolean getBeautyFilter()
    {
        boolean beauty = false;
        if(1 == mType_new)
        {
            beauty = mCameraSurfaceView.getBeautify();
        }
        else if (4 == mType_new)
        {
            beauty = SdkInit.getBeautyFilter();
        }
        Log.i("liberty", String.format("CameraViewWrapper.getBeautyFilter return=%b", beauty));
        return beauty;
    }

    /**
     * Returns null when the chosen child is absent or yields no image; in mode 4 the pixels come
     * from the MediaView's native layer.
     */
    public Bitmap snapshot()
    {
        Bitmap bitmap = null;
        if (4 == mType_new && mMediaView != null)
            bitmap = mMediaView.snapshot();
        else if (1 == mType_new && mCameraSurfaceView != null)
            bitmap = mCameraSurfaceView.a();
        return bitmap;
    }

    public boolean hasCameraFront()
    {
        boolean hasCameraFront = false;
        if(1 == mType_new)
        {
            hasCameraFront = mCameraSurfaceView.c();
        }
        else if(4 == mType_new)
        {
            hasCameraFront = SdkInit.hasCameraFront();
        }

        Log.i("liberty", String.format("CameraViewWrapper.hasCameraFront return=%b", hasCameraFront));
        return hasCameraFront;
    }

    public boolean setCameraFront(boolean bFront)
    {
        boolean ret = false;

        Log.i("liberty", String.format("CameraViewWrapper.setCameraFront front=%b", bFront));
        if (1 == mType_new)
        {
            ret = mCameraSurfaceView.c(bFront);
        }
        else if (4 == mType_new)
        {
            ret = SdkInit.setCameraFront(bFront);
        }
        return ret;
    }

    public boolean getCameraFront()
    {
        boolean bFront = false;
        Log.i("liberty", "CameraViewWrapper.getCameraFront");
        if (1 == mType_new)
        {
            bFront = mCameraSurfaceView.getFront();
        }
        else if (4 == mType_new)
        {
            bFront = SdkInit.getCameraFront();
        }
        return bFront;
    }

    public boolean getCameraLight()
    {
        boolean bLight = false;
        if (1 == mType_new)
        {
            bLight = mCameraSurfaceView.getLight();
        }
        else if (4 == mType_new)
        {
            // Mode 4 reads and sets the light through CameraController, not SdkInit.
            bLight = CameraController.getInstance().isLightOn();
        }
        Log.i("liberty", "CameraViewWrapper.getCameraLight return: " + bLight);
        return bLight;
    }

    public void setCameraLight(boolean bLight)
    {
        Log.i("liberty", "CameraViewWrapper.setCameraLight: " + bLight);

        if (1 == mType_new)
        {
            mCameraSurfaceView.d(bLight);
        }
        else if (4 == mType_new)
        {
            CameraController.getInstance().setLight(bLight);
        }
    }

    /**
     * Takes effect only in mode 1; in mode 4 the call is only logged and the MediaView keeps its
     * spec size.
     */
    public void setAspectRatio(int width, int height)
    {
        Log.i("liberty", "CameraViewWrapper.setAspectRatio " + width + "x" + height);

        if (1 == mType_new)
        {
            mCameraSurfaceView.a(width, height);
        }
    }

    /**
     * Mode 4 resumes and pauses by toggling SdkInit activity, not through the MediaView.
     */
    public void onResume()
    {
        Log.i("liberty", "CameraViewWrapper.onResume");
        if (1 == mType_new)
        {
            mCameraSurfaceView.onResume();
        }
        else if (4 == mType_new)
        {
            SdkInit.setActive(true);
        }
    }

    public void onPause()
    {
        Log.i("liberty", "CameraViewWrapper.onPause");
        if (1 == mType_new)
        {
            mCameraSurfaceView.onPause();
        }
        else if (4 == mType_new)
        {
            SdkInit.setActive(false);
        }
    }

    /**
     * Only mode 1 is torn down here; mode 4 is stopped through onPause, CameraClose or
     * assertCameraClose.
     */
    public void onDestroy()
    {
        Log.i("liberty", "CameraViewWrapper.onDestroy");
        if (1 == mType_new)
        {
            mCameraSurfaceView.b();
        }
    }

    public void pushResume()
    {
        Log.i("liberty", "CameraViewWrapper.pushResume");
        SdkInit.resumePush();
    }

    public void pushPause()
    {
        Log.i("liberty", "CameraViewWrapper.pushPause");
        SdkInit.pausePush();
    }

    public void setListener(PushextCallback callback)
    {
        Log.i("liberty", "CameraViewWrapper.setListener listener="+callback);
        SdkInit.setCallback(callback);
    }

    /**
     * Mode 1 defers SdkInit.init to this point and passes the stream parameters there. Mode 4 was
     * initialised in init, so it opens the stream and then turns recording on.
     */
    public void open(String url, String bgImageUrl, int videoId)
    {
        int encodeType = mType_new;
        Log.i("liberty", "CameraViewWrapper.open use "+(mType_new == 1 ? "gpu":"cpu") +", url="+url+", videoId="+videoId);

        if (1 == encodeType)
        {
            SdkInit.init(mType_new, url, bgImageUrl, videoId, 0);
        }
        else if (4 == encodeType)
        {
            SdkInit.open(url, bgImageUrl, videoId);
            SdkInit.setRecording(true);
        }
    }

    /**
     * Mode 4 turns recording off before closing the stream, reversing the order used in open.
     */
    public void close(String url)
    {
        Log.i("liberty", "CameraViewWrapper.close url="+url);
        if (1 == mType_new)
        {
            SdkInit.closeStream(url);
        }
        else if (4 == mType_new)
        {
            SdkInit.setRecording(false);
            SdkInit.closeStream(url);
        }
    }

    public void setMicMute(boolean bMute)
    {
        Log.i("liberty", "CameraViewWrapper.setMicMute mute="+bMute);
        SdkInit.setMute(bMute);
    }
}
