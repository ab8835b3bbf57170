/*
 * Opens a grid menu through EngineStandIn and checks that tapping a cell reports its section and
 * item to the engine under the screen's view id.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine's grid menus. */
@RunWith(DeviceRunner.class)
public class GenericGridActivityTest extends EngineScreenTest {

    @Test
    public void tapOnGridCellReachesEngine() throws Exception {
        ScreenModel model = new ScreenModel("Main menu");
        // Only with the grid flag set does this test expect the screen to come up as a
        // GenericGridActivity.
        model.grid = true;
        model.section("").item("Search").item("Route").item("Settings");
        long viewId = EngineStandIn.openGenericScreen(model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericGridActivity);
        assertEquals("Navigate", screen.getTitle().toString());
        assertTrue(texts(screen).containsAll(Arrays.asList("Search", "Route", "Settings")));
        GridView grid = (GridView) screen.findViewById(R.id.generic_grid_view);
        // The click goes to the adapter position for section 0, item 2 (Settings), and the engine
        // must receive that same pair.
        grid.performItemClick(null, position(grid.getAdapter(), 0, 2), 0);
        assertCall("JNIOnTap", viewId, 0, 2);
    }
}
