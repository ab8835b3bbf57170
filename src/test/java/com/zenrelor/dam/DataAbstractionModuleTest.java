/*
 * Drives the data abstraction module the way the engine does, through EngineStandIn calls, and
 * checks which engine calls the device's simulated readings produce. Before each test the engine
 * record is reset, DAMNative's static m_DAM is cleared, the app is brought to its map activity and
 * the module is started on it. Each test then sets up Robolectric shadows for location, sensors,
 * camera, recorder or broadcasts, drains the main looper, and reads the recorded engine calls by
 * name. Engine call arguments are checked by position, so the asserted indices follow each call's
 * argument order.
 */
package com.zenrelor.dam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Surface;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ShadowProximityAlerts;
import com.zenrelor.maps5.start.StartHost;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import r66.logger.VideoEncoderAndroid;

/**
 * The engine starts the data abstraction module once the map is up (DAMNative.InitDAM) and then
 * starts and stops its sensors by type; the readings the device reports reach the engine.
 */
@RunWith(DeviceRunner.class)
@Config(shadows = ShadowProximityAlerts.class)
public class DataAbstractionModuleTest {
    private Application app;
    private Activity map;
    private LocationManager lm;
    private SensorManager sm;

    @Before
    public void startModule() throws Exception {
        EngineStandIn.reset();
        // A new app process has no module yet; Robolectric keeps DAMNative's statics between tests.
        ReflectionHelpers.setStaticField(DAMNative.class, "m_DAM", null);
        map = new StartHost().startToMap(60000);
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The module is started only after the map activity exists, because it is given both the
        // application and that activity.
        EngineStandIn.startDAM(app, map);
    }

    /**
     * Every fix carries the same time of 1000 ms, so fixes differ only in provider and
     * coordinates.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1000);
        return location;
    }

    /**
     * Only sensors added here exist on the simulated device; the unavailability test adds none.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sm).addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one event with timestamp 1 to every listener registered for that sensor.
     */
    private void send(Sensor sensor, float... values) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build(), sensor);
    }

    /**
     * Fails with the call's name when the engine never received it, rather than with a null
     * pointer.
     */
    private static Object[] args(String name) {
        EngineStandIn.Call call = EngineStandIn.lastCall(name);
        assertNotNull(name + " did not reach the engine", call);
        return call.args;
    }

    @Test
    public void positionFromGpsAndNetworkReachesEngine() {
        // Permission granted and GPS disabled is the case in which starting the position sensor
        // asks for the location settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        EngineStandIn.callDAM("startSensor", IDataAbstractionModule.eDT_Raw_Position);
        // Work posted to the main looper only runs when the looper is idled, so each step is
        // followed by idle before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        // GPS is off: the location-settings check asks the user to turn it on.
        assertEquals(4441, shadowOf(map).getLastIntentSenderRequest().requestCode);

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // One GPS fix and one network fix give two PutPositionData calls in that order; args[8] is
        // true for the GPS fix and false for the network one.
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.137, 11.575));
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.2, 11.6));
        shadowOf(Looper.getMainLooper()).idle();

        List<EngineStandIn.Call> positions = EngineStandIn.calls("GPSSensor.PutPositionData");
        assertEquals(2, positions.size());
        assertEquals(48.137, positions.get(0).args[1]);
        assertEquals(11.575, positions.get(0).args[2]);
        assertEquals(true, positions.get(0).args[8]);
        assertEquals(48.2, positions.get(1).args[1]);
        assertEquals(false, positions.get(1).args[8]);

        // After the stop a further GPS fix must not add a call, so the count stays at 2.
        EngineStandIn.callDAM("stopSensor", IDataAbstractionModule.eDT_Raw_Position);
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 49.0, 12.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, EngineStandIn.calls("GPSSensor.PutPositionData").size());
    }

    @Test
    public void deniedLocationPermissionSkipsSettingsCheck() {
        // With the permission denied no settings request is made, even though GPS is off.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        EngineStandIn.callDAM("startSensor", IDataAbstractionModule.eDT_Raw_Position);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(map).getLastIntentSenderRequest());
    }

    @Test
    public void sensorReadingsReachEngine() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor linear = addSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        Sensor gravity = addSensor(Sensor.TYPE_GRAVITY);
        Sensor barometer = addSensor(Sensor.TYPE_PRESSURE);
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        // A reading of 0 against a maximum range of 5 is expected to arrive as true.
        shadowOf(proximity).setMaximumRange(5f);
        Sensor compass = addSensor(Sensor.TYPE_ORIENTATION);
        // The display rotation of 90 degrees feeds both the compass result and the
        // device-orientation call.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:00:01:00");
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A sticky broadcast is used so that a receiver registered later still gets it; level 40
        // of scale 100 is expected as 0.4.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // All sensors are started before any event is sent, so every listener is registered when
        // the events arrive.
        for (int type : new int[] {IDataAbstractionModule.eDT_Raw_Acceleration, IDataAbstractionModule.eDT_Raw_UserAcceleration,
                IDataAbstractionModule.eDT_Raw_RotationRate, IDataAbstractionModule.eDT_Raw_MagneticField,
                IDataAbstractionModule.eDT_Raw_Attitude, IDataAbstractionModule.eDT_Raw_Gravity,
                IDataAbstractionModule.eDT_Raw_Pressure, IDataAbstractionModule.eDT_Raw_Proximity,
                IDataAbstractionModule.eDT_Smoothed_Heading, IDataAbstractionModule.eDT_Raw_DeviceOrientation,
                IDataAbstractionModule.eDT_Raw_Battery, IDataAbstractionModule.eDT_Raw_WifiInformation}) {
            EngineStandIn.callDAM("startSensor", type);
        }
        send(accelerometer, 0f, 9.81f, 0f);
        send(linear, 0.981f, 0f, 0f);
        send(gyroscope, 0.1f, 0.2f, 0.3f);
        send(magnetometer, 20f, -5f, 40f);
        // A rotation vector with z = w = sqrt(0.5) is a quarter turn about the vertical axis.
        send(rotation, 0f, 0f, (float) Math.sqrt(0.5), (float) Math.sqrt(0.5));
        send(gravity, 0f, 0f, 9.81f);
        send(barometer, 1013.25f);
        send(proximity, 0f);
        send(compass, 120f, 0f, 0f);
        shadowOf(Looper.getMainLooper()).idle();

        // The expected values are the readings divided by 9.81 and negated: acceleration y 9.81
        // gives -1 at args[2], linear x 0.981 gives -0.1, gravity z 9.81 gives -1.
        assertEquals(-1f, (Float) args("PutAccelerationData")[2], 1e-4f);
        assertEquals(-0.1f, (Float) args("PutUserAccelerationData")[1], 1e-4f);
        assertArrayEquals(new Object[] {0.1f, 0.2f, 0.3f}, Arrays.copyOfRange(args("PutRotationRateData"), 1, 4));
        assertArrayEquals(new Object[] {20f, -5f, 40f}, Arrays.copyOfRange(args("PutMagneticFieldData"), 1, 4));
        // Turned 90 degrees counter-clockwise about the vertical: yaw -pi/2.
        assertEquals(-Math.PI / 2, (Float) args("PutAttitudeData")[3], 1e-4);
        assertEquals(-1f, (Float) args("PutGravityData")[3], 1e-4f);
        assertEquals(1013.25f, args("PutPressureData")[1]);
        assertEquals(true, args("PutProximityData")[1]);
        // The azimuth turned by the display's rotation (90 degrees).
        assertEquals(30f, args("PutCompassData")[1]);
        assertEquals(Surface.ROTATION_90, args("PutDeviceOrientationData")[1]);
        assertEquals(0.4f, args("PutBatteryData")[1]);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, args("PutBatteryData")[2]);
        // The SSID is expected in double quotes, as WifiInfo reports a named network.
        assertArrayEquals(new Object[] {"02:00:00:00:01:00", "\"Home\""}, args("PutWifiInfo"));
    }

    @Test
    public void cameraFramesReachEngineAndVideoIsRecorded() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // A back camera mounted at 90 degrees; that orientation is expected back in data[6] of
        // each frame call.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        String path = new File(app.getCacheDir(), "log.mp4").getPath();

        // The encoder is opened on the cache file before the video sensor starts, and then handed
        // to DAMNative, which starts the recorder checked below.
        Object encoder = EngineStandIn.callJava("r66.logger.VideoEncoderNative", "Initialize", 1280, 720, 30);
        EngineStandIn.callJavaOn(encoder, "open", path);
        EngineStandIn.callDAM("startSensor", IDataAbstractionModule.eDT_Raw_VideoFrame);
        shadowOf(Looper.getMainLooper()).idle();
        EngineStandIn.callJava("com.zenrelor.dam.DAMNative", "setMediaCodecEncoder", encoder);

        // The recorder is read from a static field of VideoEncoderAndroid; the camera it records
        // from is the one the preview frames come through.
        MediaRecorder recorder = ReflectionHelpers.getStaticField(VideoEncoderAndroid.class, "recorder");
        Camera camera = shadowOf(recorder).getCamera();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(path, shadowOf(recorder).getOutputPath());

        Object[] resolution = args("SetResolution");
        // A frame of width * height * 3 / 2 bytes, the size of a 12-bit-per-pixel preview frame;
        // 1280 by 720 gives 1382400 bytes.
        byte[] frame = new byte[(Integer) resolution[0] * (Integer) resolution[1] * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        Object[] data = args("PutCameraData");
        // assertSame checks that the preview buffer itself reaches the engine, not a copy.
        assertSame(frame, data[0]);
        assertArrayEquals(new Object[] {resolution[0], resolution[1]}, Arrays.copyOfRange(data, 1, 3));
        assertEquals(90, data[6]);

        EngineStandIn.callDAM("stopSensor", IDataAbstractionModule.eDT_Raw_VideoFrame);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the sensor and then closing the encoder must release both the camera and the
        // recorder.
        EngineStandIn.callJavaOn(encoder, "close", true);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void sensorsTheDeviceLacksAreReportedUnavailable() {
        // No sensor or camera was added in this test, so both types must report availability 0.
        EngineStandIn.callDAM("startSensor", IDataAbstractionModule.eDT_Raw_Pressure);
        EngineStandIn.callDAM("startSensor", IDataAbstractionModule.eDT_Raw_VideoFrame);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, EngineStandIn.callDAM("getAvailabilityForSensor", IDataAbstractionModule.eDT_Raw_Pressure));
        assertEquals(0, EngineStandIn.callDAM("getAvailabilityForSensor", IDataAbstractionModule.eDT_Raw_VideoFrame));
        // No listener may remain registered and no resolution may be sent for sensors that do not
        // exist.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        assertNull(EngineStandIn.lastCall("SetResolution"));
    }

    @Test
    public void enteringAndLeavingAnAreaReachEngine() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EngineStandIn.callDAM("startSensor", IDataAbstractionModule.eDT_Raw_Position);
        // Two alert areas of radius 200; only the first is near the fixes sent below.
        EngineStandIn.callDAM("addalertGPSSensor", 48.137, 11.575, 200, "home");
        EngineStandIn.callDAM("addalertGPSSensor", 52.52, 13.405, 200, "office");

        // A fix close to the home centre enters only the home area.
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.1372, 11.5752));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] {"home"}, args("JNIOnEnterAlertArea"));

        // A fix well away from home leaves the area, reported with its name.
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.2, 11.7));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] {"home"}, args("JNIOnExitAlertArea"));

        // After removal, returning to the home centre adds no enter call, so the count stays at 1.
        EngineStandIn.callDAM("removealertGPSSensor", "home");
        shadowOf(lm).simulateLocation(fix(LocationManager.GPS_PROVIDER, 48.137, 11.575));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EngineStandIn.calls("JNIOnEnterAlertArea").size());
    }
}
