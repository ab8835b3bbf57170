/*
 * Checks car mode. The car kit's two magnetic-field broadcasts must reach a running engine as
 * intent URIs. With no activity running, the INCREASE broadcast must launch MainMapActivity, which
 * reports the car-kit state to the engine and shows the car-mode grid. Clicking the grid's first
 * cell must send its link and hide the grid again. Each test clears the recorded engine calls
 * first, so lastCall and calls only see what that test caused.
 */
package com.zenrelor.maps5.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Car mode: the car kit's magnetic-field broadcasts and the car-mode grid. */
@RunWith(DeviceRunner.class)
public class CarModeTest {

    /**
     * These are the two actions the car kit broadcasts. The tests send them as bare intents with
     * no extras.
     */
    private static final String INCREASE = "com.zenrelor.action.MAGNETIC_FIELD_CHANGED_INCREASE";
    private static final String DECREASE = "com.zenrelor.action.MAGNETIC_FIELD_CHANGED_DECREASE";

    private Application app;

    @Before
    public void setUp() {
        // Clearing the record keeps call counts and lastCall from picking up calls left by an
        // earlier test.
        EngineStandIn.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void carKitBroadcastsReachTheRunningEngine() throws Exception {
        DeviceHost.startToMap();

        // DECREASE goes first so awaitCall can catch the test's first JNIHandleIntentURI call. Its
        // URI is the app's intent prefix with the detected event as the query.
        app.sendBroadcast(new Intent(DECREASE));
        DeviceHost.idle();
        assertEquals(R66Application.APPLICATION_INTENT + "?magnetic_field_decrease_detected", DeviceHost.awaitCall("JNIHandleIntentURI").args[0]);

        app.sendBroadcast(new Intent(INCREASE));
        DeviceHost.idle();
        // Waiting for the second call, not just any call, makes sure lastCall below reads the
        // INCREASE URI and not the earlier DECREASE one.
        DeviceHost.awaitCalls("JNIHandleIntentURI", 2);
        assertEquals(R66Application.APPLICATION_INTENT + "?magnetic_field_increase_detected", EngineStandIn.lastCall("JNIHandleIntentURI").args[0]);
        // INCREASE must also set the engine's default application state, with true as the first
        // argument.
        assertEquals(true, EngineStandIn.lastCall("JNISetDefaultApplicationState").args[0]);
    }

    @Test
    public void carKitStartsTheAppInCarModeAndTheGridSendsItsLink() throws Exception {
        // The app ran on this device before, so its GPU set-up is known.
        app.getSharedPreferences("r66.preferences", Context.MODE_PRIVATE).edit().putInt("r66.egl.attribute", 0).commit();

        // No activity has been started yet, so the broadcast itself has to launch the map. Its
        // intent is then taken from the shadow application's queue of started activities.
        app.sendBroadcast(new Intent(INCREASE));
        DeviceHost.idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMapActivity.class.getName(), start.getComponent().getClassName());

        // The map is started from the broadcast's own intent. The car-kit state call is then
        // expected with the arguments true and false, in that order.
        MainMapActivity map = DeviceHost.startToMap(start);
        assertEquals(Arrays.asList(true, false), Arrays.asList(EngineStandIn.lastCall("JNISmartMagneticCarKitState").args));
        View grid = map.findViewById(R.id.generic_grid_view_root);
        assertEquals(View.VISIBLE, grid.getVisibility());

        GridView cells = map.findViewById(R.id.generic_grid_view);
        // settle lets the start-up calls finish before the count is taken, so handled + 1 waits
        // for exactly the call the click causes.
        DeviceHost.settle();
        int handled = EngineStandIn.calls("JNIHandleIntentURI").size();
        // AdapterView.performItemClick returns true only when an item click listener is set, so
        // this also checks that the grid has one. Position 0 is the first cell.
        assertTrue(cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0));
        DeviceHost.awaitCalls("JNIHandleIntentURI", handled + 1);
        assertEquals(R66Application.APPLICATION_INTENT + "?navigate_home", EngineStandIn.lastCall("JNIHandleIntentURI").args[0]);
        // The grid must be GONE within 500 ms of idled time after the click.
        DeviceHost.idleFor(500);
        assertEquals(View.GONE, grid.getVisibility());
    }
}
