/*
 * Covers three public transport screens opened through EngineStandIn: the route list, the
 * description of one route, and the departure or arrival time picker. Each screen is opened with
 * host.open after its data answers are stubbed. Rows are built straight from the list adapter, and
 * each user action is checked by the engine call and arguments it records. The description screen
 * is also updated and released by calls played back from the engine side.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.start.StartHost;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DeviceRunner.class)
public class PublicTransportTest {
    private EngineScreens host;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
    }

    @Test
    public void routesListTheEngineTripsAndTheChosenRouteIsDescribed() throws Exception {
        EngineStandIn.answer("PublicTransportRoutesViewData.jniGetItemsCount", 2);
        // Item 0 gets style 1 and item 1 gets style 0. In the checks, row 0 shows a trip and row 1
        // only the button label.
        EngineStandIn.answer("PublicTransportRoutesViewData.jniGetItemStyle", args -> (Integer) args[1] == 0 ? 1 : 0);
        EngineStandIn.answer("PublicTransportRoutesViewData.jniGetButtonLabel", "Later connections");
        EngineStandIn.answer("PublicTransportRoutesViewData.jniGetTripTimeInterval", "08:05 - 08:47");
        EngineStandIn.answer("PublicTransportRoutesViewData.jniGetRouteSegmentsCount", 2);
        // Segment 0 is named S1 and segment 1 has an empty name.
        EngineStandIn.answer("PublicTransportRoutesViewData.jniGetRouteSegmentName", args -> (Integer) args[2] == 0 ? "S1" : "");
        EngineStandIn.answer("PublicTransportRoutesViewData.jniGetRouteSegmentTravelTimeValue", "5");
        EngineStandIn.answer("PublicTransportRoutesViewData.jniGetRouteSegmentTravelTimeUnit", "min");
        PublicTransportRoutesActivity routes = host.open("mvc.PublicTransportRoutesViewData", new ScreenModel("Routes"), PublicTransportRoutesActivity.class);
        ListView list = (ListView) routes.findViewById(R.id.routes_list);

        List<String> route = StartHost.visibleTexts(row(list, 0));
        // The segment name is shown with a space on each side.
        assertTrue(route.toString(), route.contains("08:05 - 08:47") && route.contains(" S1 "));
        // A segment without a name shows its travel time instead.
        assertTrue(route.toString(), route.contains("5") && route.contains("min"));
        assertEquals("[Later connections]", StartHost.visibleTexts(row(list, 1)).toString());
        // Clicking position 0 sends jniDidTapItem with the view id and index 0.
        list.performItemClick(row(list, 0), 0, 1);
        assertArrayEquals(new Object[] { host.viewId, 0 }, EngineStandIn.lastCall("PublicTransportRoutesViewData.jniDidTapItem").args);

        // The engine describes the chosen route: a summary row and one row per segment.
        EngineStandIn.answer("PublicTransportRouteDescriptionViewData.jniGetItemsCount", 2);
        EngineStandIn.answer("PublicTransportRouteDescriptionViewData.jniGetTripDuration", "42 min");
        EngineStandIn.answer("PublicTransportRouteDescriptionViewData.jniGetRouteSegmentsCount", 1);
        EngineStandIn.answer("PublicTransportRouteDescriptionViewData.jniGetStartStationName", "Central");
        EngineStandIn.answer("PublicTransportRouteDescriptionViewData.jniGetToBLineName", "S1 to Airport");
        EngineStandIn.answer("PublicTransportRouteDescriptionViewData.jniGetNumberOfStops", 1);
        EngineStandIn.answer("PublicTransportRouteDescriptionViewData.jniGetStopName", "Harbour");
        EngineStandIn.answer("PublicTransportRouteDescriptionViewData.jniCanExpand", true);
        PublicTransportRouteDescriptionActivity description = host.open("mvc.PublicTransportRouteDescriptionViewData",
                new ScreenModel("Route"), PublicTransportRouteDescriptionActivity.class);
        ListView steps = (ListView) description.findViewById(R.id.routes_list);
        assertTrue(StartHost.visibleTexts(row(steps, 0)).contains("42 min"));
        // Row 1 is the single segment: its start station and line, with its stop not yet listed.
        assertEquals("[Central, S1 to Airport]", StartHost.visibleTexts(row(steps, 1)).toString());

        // jniCanExpand is true, so clicking row 1 asks the engine to expand item 1.
        steps.performItemClick(row(steps, 1), 1, 2);
        assertArrayEquals(new Object[] { host.viewId, 1 }, EngineStandIn.lastCall("jniDidExpandItem").args);
        EngineStandIn.answer("PublicTransportRouteDescriptionViewData.jniIsExpanded", true);
        // The engine then reports item 1 as expanded and updated, and the rebuilt row adds the one
        // stop, Harbour.
        EngineStandIn.callJava("com.zenrelor.maps5.mvc.PublicTransportRouteDescriptionViewData", "didUpdateItem", host.viewId, 1);
        EngineScreens.idle();
        assertEquals("[Central, S1 to Airport, Harbour]", StartHost.visibleTexts(row(steps, 1)).toString());

        EngineStandIn.callJava("com.zenrelor.maps5.mvc.PublicTransportRouteDescriptionViewData", "releasePublicTransportRouteDescriptionView", host.viewId);
        EngineScreens.idle();
        // Releasing the view from the engine side finishes the activity.
        assertTrue(description.isFinishing());
    }

    @Test
    public void timeScreenSendsThePickedDepartureOrTheLastConnection() throws Exception {
        // Twenty bytes hold five 4-byte ints in native order: 2024, 3, 5, 8 and 30, which the
        // checks below read as year, month, day, hour and minute.
        ByteBuffer reference = ByteBuffer.allocate(20).order(ByteOrder.nativeOrder());
        reference.putInt(2024).putInt(3).putInt(5).putInt(8).putInt(30);
        EngineStandIn.answer("PublicTransportTimeViewData.jniGetReferenceTime", reference.array());
        EngineStandIn.answer("PublicTransportTimeViewData.jniGetRightButtonLabel", "Done");
        PublicTransportTimeActivity time = host.open("mvc.PublicTransportTimeViewData", new ScreenModel("Time"), PublicTransportTimeActivity.class);
        // The picker starts at the reference minute, 30.
        assertEquals(30, (int) ((TimePicker) time.findViewById(R.id.pt_time_picker)).getCurrentMinute());

        time.findViewById(R.id.pt_done_date_time).performClick();
        // The departure must be that date and time read as UTC, in epoch milliseconds.
        long picked = LocalDateTime.of(2024, 3, 5, 8, 30).toInstant(ZoneOffset.UTC).toEpochMilli();
        assertArrayEquals(new Object[] { host.viewId, picked }, EngineStandIn.lastCall("jniSetDepartureTime").args);
        assertTrue(time.isFinishing());

        // A reference time cut short is ignored; "last connection" locks the pickers at 23:59.
        EngineStandIn.answer("PublicTransportTimeViewData.jniGetReferenceTime", new byte[6]);
        // The six-byte answer is too short for the five ints, yet the screen still opens.
        time = host.open("mvc.PublicTransportTimeViewData", new ScreenModel("Time"), PublicTransportTimeActivity.class);
        time.findViewById(R.id.pt_last_date_time).performClick();
        assertFalse(time.findViewById(R.id.pt_time_picker).isEnabled());
        time.findViewById(R.id.pt_done_date_time).performClick();
        Object[] arrival = EngineStandIn.lastCall("jniSetArrivalTime").args;
        // args[1] divided by 60000 gives minutes since the epoch. Modulo 1440 leaves the minute of
        // the UTC day, which must be 23*60+59 = 1439.
        assertEquals(23 * 60 + 59, (((Long) arrival[1]) / 60000) % (24 * 60));
        // The third argument is true here, after last connection was chosen.
        assertEquals(true, arrival[2]);
    }

    /**
     * Builds a fresh row from the adapter with no view to reuse, so it reflects the engine's
     * answers at call time rather than what is on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
