/*
 * Opens the engine's tool bar and search bar on the map screen and checks that a button press and
 * typed search text come back to the engine with the right view id. Both views are built from
 * ScreenModel objects through EngineStandIn, and the results are looked up in the map window's
 * views by text or type.
 */
package com.zenrelor.maps5.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.zenrelor.maps5.mvc.EngineScreenTest;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine's tool bar and search bar in the map's action bar. */
@RunWith(DeviceRunner.class)
public class R66ActionBarActivityTest extends EngineScreenTest {

    @Test
    public void toolBarButtonAndSearchTextReachEngine() throws Exception {
        long toolBarId = EngineStandIn.openToolBar(new ScreenModel("").button("Menu").button("Layers"));
        idle();
        View bar = map.getWindow().getDecorView();
        assertTrue(texts(map).containsAll(Arrays.asList("Menu", "Layers")));
        withText(bar, "Layers").performClick();
        // The pressed button is reported by its index, so "Layers", the second button, gives 1.
        assertCall("jniDidPushButton", toolBarId, 1);

        ScreenModel search = new ScreenModel("");
        search.hint = "Search places";
        long searchId = EngineStandIn.openView("com.zenrelor.maps5.mvc.SearchBarData", "createView", search);
        idle();
        // The map draws a new search bar when it comes to the front again.
        host.started.get(host.started.size() - 1).pause().resume();
        idle();
        EditText box = find(map.getWindow().getDecorView(), EditText.class);
        assertEquals("Search places", box.getHint().toString());
        box.setText("Rome");
        // The typed text is reported with the search bar's id as the filter value.
        assertCall("jniDidChangeFilterValue", searchId, "Rome");
    }
}
