/*
 * Stand-in for the device's camera (android.hardware.Camera on a phone with one back camera), not
 * the real thing: Robolectric's ShadowCamera plus what a device reports and ShadowCamera lacks: the
 * back camera's mounting angle (ORIENTATION, 90 degrees as on phones) and its view angles. With
 * busy set the camera is in use by another app, and Camera.open() fails as the camera service
 * refuses it. lastOpened is the camera opened last, so that a test can hand it preview frames
 * (shadowOf(camera).invokePreviewCallback). Use it with @Config(shadows = ShadowDeviceCamera.class).
 */
package com.zenrelor.maps5.standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    public static final int ORIENTATION = 90;
    public static final float HORIZONTAL_VIEW_ANGLE = 60f;
    public static final float VERTICAL_VIEW_ANGLE = 45f;

    public static volatile boolean busy;
    public static volatile Camera lastOpened;

    @Implementation
    protected static Camera open() {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera camera = ShadowCamera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("horizontal-view-angle", String.valueOf(HORIZONTAL_VIEW_ANGLE));
        parameters.set("vertical-view-angle", String.valueOf(VERTICAL_VIEW_ANGLE));
        lastOpened = camera;
        return camera;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = ORIENTATION;
    }
}
