package com.zenrelor.maps5.show;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.navigation.R66CommonUIRoute;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(DeviceRunner.class)
public class ShowExpandableActivityTest {

    @Test
    public void aLayerGoesToTheEngineOnBackTheEnginesRecentRoutesAreListedAndATappedOneIsPlannedAgain() throws Exception {
        new EngineScreens().startToMap();
        // Two routes in this order; the second, with "Home" and "Gym", becomes the row text "Home
        // - Gym" checked below.
        EngineStandIn.answer("JNIGetRecentRoutes", new R66CommonUIRoute[] {
                new R66CommonUIRoute("", "Louvre", 1234, 600, true), new R66CommonUIRoute("Home", "Gym", 800, 300, false) });
        EngineStandIn.answer("JNIComputeRoute", true);
        EngineStandIn.answer("JNIIsNavigationDisclaimerAccepted", true);
        // setup() runs create, start and resume, so the list is already filled when the lookups
        // below run.
        ShowExpandableActivity show = Robolectric.buildActivity(ShowExpandableActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) show.findViewById(android.R.id.list);
        ExpandableListAdapter groups = list.getExpandableListAdapter();

        // Layers: the traffic layer switched, then back: the engine is told.
        CheckBox traffic = (CheckBox) groups.getChildView(0, 1, false, null, list).findViewById(R.id.row_cb_cb);
        // The initial state is read rather than assumed, so the check holds whichever way the
        // layer starts.
        boolean shown = traffic.isChecked();
        traffic.performClick();
        // The back key is what sends the layer change to the engine; the call is only checked
        // after idle lets the posted work run.
        show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        EngineScreens.idle();
        assertEquals(!shown, EngineStandIn.lastCall("JNIShowTraffic").args[0]);

        // Recent routes: the last group; a tapped walking route is computed again and the map opens.
        int history = groups.getGroupCount() - 1;
        // The recent-routes group holds one child per route in the JNIGetRecentRoutes answer, two
        // here.
        assertEquals(2, groups.getChildrenCount(history));
        View gym = groups.getChildView(history, 1, true, null, list);
        assertEquals("Home - Gym", ((TextView) gym.findViewById(R.id.child_text)).getText().toString());
        gym.performClick();
        // The tapped route goes to the engine as its position, 1, followed by two flags.
        assertArrayEquals(new Object[] { 1, true, false }, EngineStandIn.lastCall("JNIComputeRoute").args);
        Intent map = EngineScreens.awaitStartedIntent();
        assertNotNull(map);
        assertEquals(MainMapActivity.class.getName(), map.getComponent().getClassName());

        // The engine finds no route: the map is not opened.
        EngineStandIn.answer("JNIComputeRoute", false);
        // With the engine reporting no route, the same tap must leave no started intent.
        gym.performClick();
        assertNull(EngineScreens.startedIntent());
    }
}
