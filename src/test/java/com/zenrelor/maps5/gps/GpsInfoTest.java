/*
 * Opens CR66GPSInfoPage1 over a started map, with fine location granted, and checks what it shows.
 * One test feeds a GPS location through the shadow LocationManager. It checks the latitude and
 * longitude texts and the position passed to the engine for sun times. The other checks the
 * unknown text shown with no fix and that done closes the page. The main looper is advanced by
 * fixed times after setup and after the fix, so the page's posted work has run before its views
 * are read.
 */
package com.zenrelor.maps5.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(DeviceRunner.class)
public class GpsInfoTest {

    private CR66GPSInfoPage1 page;

    @Before
    public void startPage() throws Exception {
        EngineStandIn.reset();
        // The page is only built once the map is shown, and the permission is granted before the
        // page is set up.
        assertTrue(StartHost.mapShown(new StartHost().startToMap(60000)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<CR66GPSInfoPage1> controller = Robolectric.buildActivity(CR66GPSInfoPage1.class,
                new Intent(RuntimeEnvironment.getApplication(), CR66GPSInfoPage1.class)).setup();
        page = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void theGpsFixIsShownInDegreesMinutesAndSeconds() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(-2.25);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        // The texts are read only after 1100 ms of main-looper time has passed since the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        // 48.5 degrees is 48 degrees and 0.5 × 60 = 30 minutes, with 00.00 seconds, then the north
        // letter. The longitude of -2.25 becomes 2 degrees and 0.25 × 60 = 15 minutes, with its
        // sign shown as west rather than a minus.
        assertEquals(" : 48\u00B030'00.00\" " + page.getString(R.string.eStrCardPointN), text(page, R.id.itsLatitudeValue));
        assertEquals(" : 2\u00B015'00.00\" " + page.getString(R.string.eStrCardPointW), text(page, R.id.itsLongitudeValue));
        // the sun times are asked of the engine for the fix's position
        assertEquals(48.5, (Double) EngineStandIn.lastCall("JNIGetSunsetAndSunriseTimes").args[0], 0);
    }

    @Test
    public void withoutAFixThePositionIsUnknownAndDoneCloses() {
        // With no location simulated, the latitude text holds the unknown string after the leading
        // colon.
        assertEquals(" : " + page.getString(R.string.eStrUnknown), text(page, R.id.itsLatitudeValue));

        page.findViewById(R.id.done_button).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Reads the text of a TextView on the given screen; the id must name a TextView or the cast
     * fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
