package com.zenrelor.maps5.menu.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.EngineScreenTest;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine's background view as the map's slide menu. */
@RunWith(DeviceRunner.class)
public class SlidingMenuTest extends EngineScreenTest {

    @Test
    public void slideMenuOpensOnMapAndTapReachesEngine() throws Exception {
        ScreenModel model = new ScreenModel("");
        model.section("").item("Search").item("My places").item("Settings");
        long viewId = EngineStandIn.openView("com.zenrelor.maps5.mvc.GenericActivity", "startGenericBackgroundActivity", model);
        EngineStandIn.callJava("com.zenrelor.maps5.engine.Native", "ShowBackgroundView", true);
        idle();
        // Runs the main looper through half a second of posted work, so the menu is visible before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ListView menu = (ListView) map.findViewById(R.id.sliding_menu_list);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(texts(map).containsAll(Arrays.asList("Search", "My places", "Settings")));
        // Position 1 is "My places", the second item of section 0, so the engine gets a tap on (0,
        // 1).
        menu.performItemClick(null, 1, 1);
        assertCall("JNIOnTap", viewId, 0, 1);
    }
}
