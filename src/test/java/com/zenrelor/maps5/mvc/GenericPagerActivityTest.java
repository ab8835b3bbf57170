/*
 * Opens a pager of two list pages through EngineStandIn and checks that page changes and row taps
 * reach the engine. A page change is reported under the pager's view id, and a row tap under the
 * view id of the page the row sits on.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine's pager of list pages. */
@RunWith(DeviceRunner.class)
public class GenericPagerActivityTest extends EngineScreenTest {

    @Test
    public void pageChangeAndTapOnPageReachEngine() throws Exception {
        ScreenModel nearby = new ScreenModel("Nearby");
        nearby.section("").item("Cafe").item("Bank");
        ScreenModel recent = new ScreenModel("Recent");
        recent.section("").item("Airport");
        ScreenModel model = new ScreenModel("Places").page(nearby).page(recent);
        // Each page gets its own view id, read back later from model.pageViewIds in page order.
        long viewId = EngineStandIn.openView("com.zenrelor.maps5.mvc.GenericPagerActivityData", model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericPagerActivity);
        // Only the first page's texts are expected at first.
        assertTrue(texts(screen).containsAll(Arrays.asList("Nearby", "Cafe", "Bank")));

        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        idle();
        // The page change is expected only after the main looper has run.
        assertCall("jniDidChangePage", viewId, 1);
        View row = withText(pager, "Airport");
        // Climbs from the text view to the row whose parent is the page's ListView, so the row can
        // be found without knowing the row layout.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView page = (ListView) row.getParent();
        page.performItemClick(null, position(page.getAdapter(), 0, 0), 0);
        // The tap goes under the second page's own view id, not under viewId.
        assertCall("JNIOnTap", model.pageViewIds.get(1), 0, 0);
    }
}
