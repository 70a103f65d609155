/*
 * Registers one front-facing camera in Robolectric's shadow and sets a 320x240 preview size in its
 * parameters. It then builds the view and checks two things: that it finds the front camera, and,
 * through its private mCamera field, the length of the first preview callback buffer it added.
 */
package com.brarario.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

/** The camera view on a device that reports no separate video size and previews smaller by default. */
@RunWith(RobolectricTestRunner.class)
public class MediaCameraViewTest {

    @Test
    public void frontCameraIsFoundAndItsBufferHoldsAWholeFrame() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(320, 240);
        camera.setParameters(params);
        // Releases the camera opened for setup before the view opens camera 0 itself.
        camera.release();

        MediaCameraView view = new MediaCameraView(RuntimeEnvironment.getApplication());
        assertTrue(view.hasCameraFront());
        Field field = MediaCameraView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        ShadowCamera opened = shadowOf((Camera) field.get(view));
        // 640 * 480 * 3 / 2 = 460800 bytes, one and a half bytes per pixel of a 640x480 frame, so
        // the expected buffer fits 640x480 and not the 320x240 preview set above.
        assertEquals(640 * 480 * 3 / 2, opened.getAddedCallbackBuffers().get(0).length);
    }
}
