/*
 * Checks the two paths by which the engine leads the user to the system location settings: the
 * direct OpenSystemLocationService call, and the resolution request the module's position sensor
 * makes when GPS is off. Each test resets the engine record, brings the app to its map activity
 * and, where needed, registers a settings activity that answers ACTION_LOCATION_SOURCE_SETTINGS,
 * since without one no activity is started. The sensor path is expected to ask only when the
 * fine-location permission is granted and GPS is disabled.
 */
package com.zenrelor.dam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;

import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Location settings: the engine's OpenSystemLocationService, and the location-settings request the
 * engine's GPS sensor makes through the Play services stand-in when GPS is off.
 */
@RunWith(DeviceRunner.class)
public class LocationSettingsTest {

    /**
     * Class name of the engine's Java entry points, called by name through EngineStandIn.
     */
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    private Application app;
    private MainMapActivity map;
    private LocationManager location;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        map = DeviceHost.startToMap();
        app = RuntimeEnvironment.getApplication();
        location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void engineOpensTheLocationSettings() throws Exception {
        settingsApp();

        EngineStandIn.callJava(NATIVE, "OpenSystemLocationService");
        DeviceHost.idle();

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutALocationSettingsScreenNothingOpens() throws Exception {
        // Nothing resolves the settings action here, so no activity may be started.
        EngineStandIn.callJava(NATIVE, "OpenSystemLocationService");
        DeviceHost.idle();

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void gpsSensorAsksForTheLocationSettingsWhenGpsIsOff() throws Exception {
        settingsApp();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        startGpsSensor();

        ShadowActivity.IntentSenderRequest resolution = shadowOf(map).getLastIntentSenderRequest();
        assertEquals(4441, resolution.requestCode);
        // Sending the request's pending intent must open the location settings screen.
        resolution.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void gpsSensorAsksNothingWhenGpsIsOnOrNotAllowed() throws Exception {
        // First without the permission, then with it but with GPS on; neither case may produce a
        // request.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startGpsSensor();
        assertNull(shadowOf(map).getLastIntentSenderRequest());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startGpsSensor();
        assertNull(shadowOf(map).getLastIntentSenderRequest());
    }

    /** The engine starts its data module and the position sensor. */
    private void startGpsSensor() {
        // InitDAM returns the module object, on which the position sensor is started directly.
        IDataAbstractionModule dam = (IDataAbstractionModule) EngineStandIn.callJava("com.zenrelor.dam.DAMNative", "InitDAM", app, map);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Position);
        DeviceHost.idle();
    }

    /** The device's settings app has a location settings screen. */
    private void settingsApp() {
        ComponentName screen = new ComponentName("com.android.settings", "com.android.settings.LocationSettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Implicit startActivity calls only match filters with CATEGORY_DEFAULT, so the filter
        // needs it to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }
}
