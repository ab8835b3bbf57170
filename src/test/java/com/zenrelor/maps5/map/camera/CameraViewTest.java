/*
 * Checks how the map's camera view follows the engine's calls. OpenCamera only shows the texture
 * view, and the device camera opens once the view gets its surface. The program then reports the
 * camera's properties to the engine. Frames are requested only after the engine has handed over a
 * shared buffer, and each frame is copied into that buffer; a change of display rotation is passed
 * on with the next frame. CloseCamera releases the camera and hides the view. A second test covers
 * a camera that is busy, where the view closes without anything being reported. ShadowDeviceCamera
 * supplies the fake camera and its fixed properties, and its static state is reset in setUp.
 */
package com.zenrelor.maps5.map.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ShadowDeviceCamera;
import com.zenrelor.maps5.start.StartHost;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(DeviceRunner.class)
@Config(shadows = ShadowDeviceCamera.class)
public class CameraViewTest {

    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    private MainMapActivity map;
    private CameraTextureView cameraTexture;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        // ShadowDeviceCamera keeps static state, so it is reset here, and each test starts with a
        // free camera that has not been opened.
        ShadowDeviceCamera.busy = false;
        ShadowDeviceCamera.lastOpened = null;
        map = (MainMapActivity) new StartHost().startToMap(10000);
        cameraTexture = (CameraTextureView) map.findViewById(R.id.camera_texture);
    }

    @Test
    public void theEngineOpensTheCameraUnderTheMapAndReadsItsFrames() throws Exception {
        assertEquals(View.GONE, cameraTexture.getVisibility());

        EngineStandIn.callJava(NATIVE, "OpenCamera");
        idle();
        assertEquals(View.VISIBLE, cameraTexture.getVisibility());
        // Showing the view does not open the camera; that waits for the surface given below.
        assertNull(ShadowDeviceCamera.lastOpened);

        giveSurface(cameraTexture);
        waitFor(() -> EngineStandIn.lastCall("JNISetCameraPropertiesWithBuffer") != null);
        // The reported width and height, at arguments 0 and 1, size the shared buffer below.
        // Arguments 2, 5 and 6 must match the fake camera's orientation and view angles.
        Object[] properties = EngineStandIn.lastCall("JNISetCameraPropertiesWithBuffer").args;
        int width = (Integer) properties[0];
        int height = (Integer) properties[1];
        assertEquals(ShadowDeviceCamera.ORIENTATION, properties[2]);
        assertEquals(ShadowDeviceCamera.HORIZONTAL_VIEW_ANGLE, properties[5]);
        assertEquals(ShadowDeviceCamera.VERTICAL_VIEW_ANGLE, properties[6]);
        ShadowCamera camera = shadowOf(ShadowDeviceCamera.lastOpened);
        assertTrue(camera.isPreviewing());
        assertEquals(ShadowDeviceCamera.ORIENTATION, camera.getDisplayOrientation());
        assertTrue(map.waitsForCamera());

        // no frame is asked of the camera before the engine has handed over its buffer
        EngineStandIn.callJava(NATIVE, "OnGetImageBuffer");
        // Without a buffer from the engine no callback buffer is added, so the camera is never
        // asked for a frame.
        idle();
        assertTrue(camera.getAddedCallbackBuffers().isEmpty());

        // One byte per pixel of the reported size; for example, 640 by 480 would give 307200
        // bytes.
        ByteBuffer shared = ByteBuffer.allocateDirect(width * height);
        EngineStandIn.callJava(NATIVE, "SetCameraSharedBuffer", shared);
        EngineStandIn.callJava(NATIVE, "OnGetImageBuffer");
        idle();
        // The frame buffer the program added is filled with 7s and handed back as a preview frame.
        byte[] frame = camera.getAddedCallbackBuffers().get(0);
        Arrays.fill(frame, (byte) 7);
        camera.invokePreviewCallback(frame);
        waitFor(() -> EngineStandIn.lastCall("JNIEngineSetCanUseCameraImageBuffer") != null);
        // Both the first and the last byte of the shared buffer hold 7, so the copy covered the
        // whole buffer.
        assertEquals(7, shared.get(0));
        assertEquals(7, shared.get(width * height - 1));
        // With the display still unrotated, no preview rotation is sent to the engine.
        assertNull(EngineStandIn.lastCall("JNIEngineSetCameraPreviewRotation"));

        // the device turns: the next frame brings the engine the new preview rotation
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        EngineStandIn.callJava(NATIVE, "OnGetImageBuffer");
        idle();
        camera.invokePreviewCallback(frame);
        waitFor(() -> EngineStandIn.lastCall("JNIEngineSetCameraPreviewRotation") != null);
        // The expected rotation is the camera's mounted orientation minus the 90 degrees the
        // display turned; for example, a camera mounted at 90 would give 0.
        assertEquals(ShadowDeviceCamera.ORIENTATION - 90, EngineStandIn.lastCall("JNIEngineSetCameraPreviewRotation").args[0]);

        // Waits until the map no longer reports waiting for the camera before asking for it to
        // close.
        waitFor(() -> !map.waitsForCamera());
        EngineStandIn.callJava(NATIVE, "CloseCamera");
        idle();
        assertTrue(camera.isReleased());
        assertNotNull(EngineStandIn.lastCall("JNIReleaseCamSurface"));
        assertNotEquals(View.VISIBLE, cameraTexture.getVisibility());
    }

    @Test
    public void aCameraInUseByAnotherAppClosesTheCameraView() throws Exception {
        // The fake camera refuses to open, as when another app holds it.
        ShadowDeviceCamera.busy = true;

        EngineStandIn.callJava(NATIVE, "OpenCamera");
        idle();
        giveSurface(cameraTexture);
        // After the surface arrives the failed open hides the view again; no properties reach the
        // engine and the map does not wait for the camera.
        waitFor(() -> cameraTexture.getVisibility() != View.VISIBLE);

        assertNull(EngineStandIn.lastCall("JNISetCameraPropertiesWithBuffer"));
        assertFalse(map.waitsForCamera());
    }

    /** The window system hands the texture view, now shown, its surface, as a device does when it draws it. */
    private static void giveSurface(TextureView view) {
        // The texture name 0 is enough here; only the listener's callback, with its 480 by 800
        // size, matters to the view.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 800);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, running the looper each
        // time. The final assert makes a timeout fail the test instead of letting it go on.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
