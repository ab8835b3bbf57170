/*
 * Checks the shortcut that blocks part of the engine's route: the option is on while a route
 * exists, picking a distance and then a step sends that step's engine index to
 * JNIAvoidTrafficIncident and brings the map back to the front, and without a route the option is
 * off. The options screen is built and set up directly with Robolectric, and options are found by
 * label, so their order does not matter.
 */
package com.zenrelor.maps5.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.navigation.R66CommonUIRoute;
import com.zenrelor.maps5.navigation.RouteDescriptionActivity;
import com.zenrelor.maps5.navigation.RouteDescriptionActivityTest;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.widgets.ActionListOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class ShortcutsOptionsListTest {

    @Test
    public void aRoadBlockPickedOnTheEnginesRouteGoesToTheEngineAndTheMapComesBackWithoutARouteTheRouteOptionsAreOff() throws Exception {
        EngineScreens host = new EngineScreens().startToMap();
        // The engine answers with an active route and a two-step description, which the route
        // description screen lists later.
        EngineStandIn.answer("JNIGetActiveRoute", new R66CommonUIRoute("Home", "Work", 5000, 900, true));
        EngineStandIn.answer("JNIGetRouteDescription", RouteDescriptionActivityTest.description("Turn left", "Jam on the A1"));
        // setup takes the activity through create, start and resume, so its options list is filled
        // before the search.
        ShortcutsOptionsList shortcuts = Robolectric.buildActivity(ShortcutsOptionsList.class).setup().get();
        ListView options = (ListView) shortcuts.findViewById(R.id.shortcuts_container);
        int block = position(options, shortcuts.getString(R.string.eStrSetBlock));
        assertTrue(option(options, block).isEnabled());

        // The row view is built from the adapter and passed to the click, as the list is not laid
        // out.
        options.performItemClick(options.getAdapter().getView(block, null, options), block, block);
        EngineScreens.idle();
        AlertDialog distances = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks row 3 of the distance dialog's list, with 3 as both position and id.
        distances.getListView().performItemClick(null, 3, 3);
        RouteDescriptionActivity steps = host.next(RouteDescriptionActivity.class);
        ListView list = (ListView) steps.findViewById(R.id.lstRouteDetails);
        // Two rows, one for each described step.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // awaitStartedIntent returns the intent the step click started, which must target the map.
        Intent map = EngineScreens.awaitStartedIntent();
        assertNotNull(map);
        assertEquals(MainMapActivity.class.getName(), map.getComponent().getClassName());
        // Reorder-to-front brings the existing map activity back instead of stacking a new one.
        assertTrue((map.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The engine's index of the step, not its place in the list.
        assertEquals(11, EngineStandIn.lastCall("JNIAvoidTrafficIncident").args[0]);

        // The route is gone: the options that need one are switched off.
        EngineStandIn.answer("JNIGetActiveRoute", null);
        // The update hook is called by hand after the engine's route answer becomes null.
        shortcuts.routeUpdated();
        assertFalse(option(options, block).isEnabled());
    }

    private static ActionListOption option(ListView list, int i) {
        return (ActionListOption) list.getAdapter().getItem(i);
    }

    /**
     * Linear search over the adapter's items, returning the first whose label matches.
     */
    private static int position(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(option(list, i).getLabel())) {
                return i;
            }
        }
        // A missing label fails the test with its name instead of returning an index.
        throw new AssertionError("no option " + label);
    }
}
