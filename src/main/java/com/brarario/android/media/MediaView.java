/*
 * Shows one video stream on a GLSurfaceView by pairing the GL surface with a native MediaNative
 * layer (mLayerId) that draws the bound video (mVideoId). The view is its own renderer and EGL
 * context factory. onSurfaceChanged creates the layer at the surface size and binds the current
 * video, and onDrawFrame renders it. onPause or context destruction destroys the layer. Scale mode
 * and rotation are cached in fields so they outlive any one layer and are pushed to each new one.
 * A nested chooser picks the EGL config for the OpenGL ES 2.0 context.
 */
package com.brarario.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import unnamed.LayerSnapshot;

public class MediaView extends GLSurfaceView implements GLSurfaceView.EGLContextFactory, GLSurfaceView.Renderer
{
    /**
     * Both constructors use the opaque setup: 5,6,5 colour with no alpha, depth or stencil.
     */
    public MediaView(Context context)
    {
        super(context);
        init(false, 0, 0);
    }

    public MediaView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(false, 0, 0);
    }

    //-----------------------------------------------------------------------
    // 1. common interface
    //-----------------------------------------------------------------------

    public void setAspectRatio(int width, int height)
    {
        // Zero is accepted and means no fixed size: onMeasure falls back to the measure spec
        // whenever either value is zero.
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    /**
     * The ratio fields are used as absolute pixel sizes, not as a ratio. setAspectRatio(480, 640)
     * measures the view at exactly 480x640 whatever the parent offers. setAspectRatio(16, 0) keeps
     * the spec size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight)
        {
            setMeasuredDimension(width, height);
        }
        else
        {
            setMeasuredDimension(mRatioWidth, mRatioHeight);
        }
    }

    public int videoId()
    {
        return mVideoId;
    }

    /**
     * Returns null when no layer exists or the native snapshot is null. Otherwise the bytes are
     * copied into an ARGB_8888 bitmap at four bytes per pixel, so data must hold at least
     * width*height*4 bytes; for 320x240 that is 307200.
     */
    public Bitmap snapshot()
    {
        Bitmap bitmap = null;
        if (mLayerId >= 0)
        {
            LayerSnapshot snapshot = MediaNative.layerSnapshot(mLayerId);
            if (snapshot != null)
            {
                bitmap = Bitmap.createBitmap(snapshot.width, snapshot.height, Bitmap.Config.ARGB_8888);
                ByteBuffer buffer = ByteBuffer.wrap(snapshot.data);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                bitmap.copyPixelsFromBuffer(buffer);
            }
        }
        return bitmap;
    }

    /**
     * The id is stored even when no layer exists yet, and onSurfaceChanged binds it later. With a
     * live layer the rebinding happens at once.
     */
    public void bind(int videoId)
    {
        mVideoId = videoId;
        surfaceBind();
    }

    /**
     * -1 is the unbound marker; surfaceRender draws nothing while mVideoId is negative.
     */
    public void unbind()
    {
        bind(-1);
    }

    //-----------------------------------------------------------------------
    // 2. scaleMode, rotation
    //-----------------------------------------------------------------------
    public static final int VideoScaleModeFill = 0;
    public static final int VideoScaleModeAspectFit = 1;
    public static final int VideoScaleModeClipToBounds = 2;

    /**
     * Rotation codes, passed unchanged to the native layer together with the scale mode.
     */
    public static final int VideoRotation0 = 0;
    public static final int VideoRotation90 = 1;
    public static final int VideoRotation180 = 2;
    public static final int VideoRotation270 = 3;
    public static final int VideoRotationAuto = 4;

    public int getCurrentMode()
    {
        return _videoScaleMode;
    }

    public int getCurrentRotation()
    {
        return _videoRotation;
    }

    /**
     * Calls that change nothing are ignored. New values are cached even without a layer, and
     * surfaceCreate applies the cached pair to each new layer, so a setting made before the
     * surface exists is kept.
     */
    public void setModeAndRotation(int mode, int rotation)
    {
        if (mode != _videoScaleMode || rotation != _videoRotation)
        {
            _videoScaleMode = mode;
            _videoRotation = rotation;
            if (mLayerId >= 0)
            {
                MediaNative.layerSetModeAndRotation(mLayerId, mode, rotation);
            }
        }
    }

    //-----------------------------------------------------------------------
    // 3. stages
    //-----------------------------------------------------------------------

    @Override
    public void onPause()
    {
        // Layer destruction is queued onto the GL thread, where the layer was created and is
        // rendered, before super.onPause pauses that thread. Without a layer nothing is queued.
        if (mLayerId >= 0)
        {
            queueEvent(new Runnable()
            {
                public void run()
                {
                    surfaceDestroy();
                }
            });
        }
        super.onPause();
    }

    /**
     * Nothing to do here: the layer needs the surface size, so creation waits for
     * onSurfaceChanged.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    /**
     * Runs on the GL thread after creation and on every resize. Each call replaces the layer and
     * rebinds the current video id.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        surfaceCreate(width, height);
        surfaceBind();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        surfaceRender();
    }

    //-----------------------------------------------------------------------
    // 4. multi-layers native
    //-----------------------------------------------------------------------

    private void surfaceCreate(int width, int height)
    {
        // On a resize a layer already exists, so the old one is destroyed before a new one is made
        // at the new size.
        if (mLayerId >= 0)
        {
            MediaNative.layerDestroy(mLayerId);
            mWidth = -1;
            mHeight = -1;
            mLayerId = -1;
        }
        mWidth = width;
        mHeight = height;
        // The new layer gets the current video id and, right after, the cached scale mode and
        // rotation.
        mLayerId = MediaNative.layerCreate(mWidth, mHeight, mVideoId);
        MediaNative.layerSetModeAndRotation(mLayerId, _videoScaleMode, _videoRotation);
    }

    private void surfaceBind()
    {
        if (mLayerId >= 0)
        {
            MediaNative.layerBind(mLayerId, mVideoId);
        }
    }

    /**
     * The markers are reset even when no layer exists, so a second call does not destroy the
     * native layer again.
     */
    private void surfaceDestroy()
    {
        if (mLayerId >= 0)
        {
            MediaNative.layerDestroy(mLayerId);
        }
        mWidth = -1;
        mHeight = -1;
        mLayerId = -1;
    }

    /**
     * Draws only when a layer exists and a video is bound; otherwise the native code is not asked
     * to draw.
     */
    private void surfaceRender()
    {
        if (mLayerId >= 0 && mVideoId >= 0)
        {
            MediaNative.layerRender(mLayerId);
        }
    }

    //-----------------------------------------------------------------------
    // 5. opengl creator
    //-----------------------------------------------------------------------

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
    {
        // Requests an OpenGL ES 2.0 context, matching the ES2 renderable type the chooser filters
        // on.
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
        Log.i("liberty", "EGLContextFactory creating OpenGL ES 2.0 context " + context);
        return context;
    }

    /**
     * The native layer is destroyed first, while the context it was created under still exists.
     */
    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
    {
        Log.i("liberty", "EGLContextFactory destroying OpenGL ES 2.0 context " + context);
        surfaceDestroy();
        egl.eglDestroyContext(display, context);
    }

    //-----------------------------------------------------------------------
    // 6. private members
    //-----------------------------------------------------------------------
    // common
    private void init(boolean translucent, int depth, int stencil)
    {
        // Translucent mode switches the surface to a translucent pixel format and asks for 8,8,8,8
        // colour; opaque mode asks for 5,6,5 with no alpha.
        if (translucent)
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setEGLContextFactory(this);
        setEGLConfigChooser(translucent ? new ConfigChooser(8, 8, 8, 8, depth, stencil) : new ConfigChooser(5, 6, 5, 0, depth, stencil));
        setRenderer(this);
    }

    /**
     * Picks a config in two stages. eglChooseConfig narrows candidates by minimum colour sizes and
     * ES2 support. findConfig then takes the first candidate whose depth and stencil are at least
     * the requested values and whose red, green, blue and alpha sizes equal the requested ones
     * exactly.
     */
    static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        /**
         * EGL_OPENGL_ES2_BIT requires configs usable with ES 2.0.
         */
        private static int glEs2Bit = EGL14.EGL_OPENGL_ES2_BIT;
        /**
         * EGL treats these colour sizes as minimums, so the 4,4,4 spec also matches 5,6,5 and
         * 8,8,8 configs. The later specs are tried only when it matches nothing.
         */
        private static int[] config4444 = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_RENDERABLE_TYPE, glEs2Bit, EGL10.EGL_NONE};
        private static int[] config888 = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, glEs2Bit, EGL10.EGL_NONE};
        private static int[] config565 = {EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_RENDERABLE_TYPE, glEs2Bit, EGL10.EGL_NONE};

        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
        {
            redSize = r;
            greenSize = g;
            blueSize = b;
            alphaSize = a;
            depthSize = depth;
            stencilSize = stencil;
        }

        /**
         * configSpec ends as the last spec tried, so the exception reports that spec's red, green
         * and blue sizes; after all three fail it reads 5,6,5.
         */
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            int[] num_config = new int[1];
            int[] configSpec = null;

            // 首先尝试4，4，4的config
            configSpec = config4444;
            // With a null config array this call only counts the matches into num_config[0].
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);
            if (0 >= num_config[0])
            {
                Log.w("liberty", "MediaView.chooseConfig 4,4,4 no match config found");
                // 如果没有命中再尝试8，8，8的config
                configSpec = config888;
                egl.eglChooseConfig(display, configSpec, null, 0, num_config);
                if (0 >= num_config[0])
                {
                    Log.w("liberty", "MediaView.chooseConfig 8,8,8 no match config found");
                    // 还是没有命中则尝试5，6，5的config
                    configSpec = config565;
                    egl.eglChooseConfig(display, configSpec, null, 0, num_config);
                    if(0 >= num_config[0])
                        Log.w("liberty", "MediaView.chooseConfig 5,6,5 no match config found");
                }
            }

            // 没有找到
            if (0 >= num_config[0])
                throw new IllegalArgumentException("No configs match config " + configSpec[1] + "," + configSpec[3]+ "," + configSpec[5]);

            // The second call fills an array sized from the count obtained above.
            EGLConfig[] configs = new EGLConfig[num_config[0]];
            egl.eglChooseConfig(display, configSpec, configs, num_config[0], num_config);
            // A null from findConfig, when no candidate matches exactly, is returned as is.
            EGLConfig config = findConfig(egl, display, configs);
            return config;
        }

        /**
         * Example for the opaque chooser (5,6,5,0, depth 0, stencil 0): a 5,6,5,0 config with
         * 16-bit depth passes, since 16 >= 0. An 8,8,8,8 config is skipped because colour sizes
         * must be equal.
         */
        public EGLConfig findConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
        {
            for (EGLConfig config : configs)
            {
                int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= depthSize) && (s >= stencilSize))
                {
                    int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                    if ((r == redSize && g == greenSize && b == blueSize && a == alphaSize))
                        return config;
                }
            }
            return null;
        }

        /**
         * Falls back to defaultValue when the query fails. findConfig passes 0, so an unreadable
         * depth or stencil still meets a zero request.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
        {
            return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : defaultValue;
        }

        /**
         * Single-slot output buffer reused by each attribute query of this chooser.
         */
        private int value[] = new int[1];
        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;
    }

    private static final int EGL_CONTEXT_CLIENT_VERSION = EGL14.EGL_CONTEXT_CLIENT_VERSION;
    /**
     * Size of the current layer, -1 while none exists.
     */
    private int mWidth = -1;
    private int mHeight = -1;
    /**
     * Native layer handle; a negative value means no layer exists.
     */
    private int mLayerId = -1;
    /**
     * Bound video id, -1 until bind is called with a real id.
     */
    private int mVideoId = -1;
    // video border ratio
    private int mRatioWidth = 0;
    /**
     * Both start at zero, so onMeasure follows the spec until setAspectRatio sets both.
     */
    private int mRatioHeight = 0;
    // scaleMode and rotation
    private int _videoRotation = VideoRotation0;
    /**
     * Used for the first layer unless changed: clip-to-bounds scaling with no rotation.
     */
    private int _videoScaleMode = VideoScaleModeClipToBounds;
}
