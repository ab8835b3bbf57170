/*
 * Opens the weather screens for a fixed place and feeds them a forecast encoded the way the engine
 * sends it. startWeatherActivity asks the engine for weather. The test then plays the engine's
 * reply by calling onWeatherUpdateComplete on the WeatherManager singleton with an error code, a
 * message and the encoded bytes. On success the summary screen opens, and its list links to the
 * day list and the graph; the hourly list is reached by an intent from the day list. On failure
 * the message shows in a dialog and no screen starts. host.next hands over each activity the
 * previous step started, so the steps must run in this order.
 */
package com.zenrelor.maps5.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.StreamWriter;
import com.zenrelor.maps5.widgets.ActionListOption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class WeatherTest {
    private EngineScreens host;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
    }

    private R66Landmark oslo() {
        R66Landmark place = new R66Landmark();
        place.formattedName = "Oslo";
        place.latitude = 59.9;
        place.longitude = 10.7;
        return place;
    }

    @Test
    public void theEnginesForecastIsShownWithItsDayAndHourListsAndGraph() throws Exception {
        WeatherUtils.startWeatherActivity((R66Activity) host.map, oslo());
        EngineScreens.idle();
        // The request reaches the engine with the landmark's latitude as its first argument.
        assertEquals(59.9, EngineStandIn.lastCall("JNIWeatherRequestFor").args[0]);
        // The no-error code with an empty message is the success reply; forecast() supplies the
        // payload the screens read.
        EngineStandIn.callJavaOn(WeatherManager.getInstance(), "onWeatherUpdateComplete", R66Error.KNoError.intValue, "", forecast());

        WeatherShowActivity show = host.next(WeatherShowActivity.class);
        assertEquals("Oslo", text(show, R.id.weather_location_name));
        // The summary shows the first day's high and low rounded to whole degrees with a sign:
        // 21.2 becomes +21 and 11.6 becomes +12.
        assertEquals("+21" + show.getString(R.string.eStrDegreeCelsius) + " | +12" + show.getString(R.string.eStrDegreeCelsius),
                text(show, R.id.weather_location_temp));
        assertEquals(show.getString(R.string.eStrComfort) + ": ", text(show, R.id.weather_location_comfy_temp_label));
        ListView links = (ListView) show.findViewById(R.id.weather_activities);
        // Three links: position 1 opens the day list and position 2 the graph.
        assertEquals(3, links.getAdapter().getCount());

        links.performItemClick(null, 1, 1);
        WeatherDayListActivity days = host.next(WeatherDayListActivity.class);
        ListView dayRows = (ListView) days.findViewById(R.id.weather_day_listview);
        // There is one row per day record in forecast(), so two.
        assertEquals(2, dayRows.getAdapter().getCount());
        // The second day's -2.6 and -8.4 round to -3 and -8 in its row's lower text.
        assertEquals("-3" + days.getString(R.string.eStrDegreeCelsius) + " | -8" + days.getString(R.string.eStrDegreeCelsius),
                ((TextView) dayRows.getAdapter().getView(1, null, dayRows).findViewById(R.id.weather_list_lower_text)).getText().toString());

        days.startActivity(WeatherUtils.makeHourlyListIntent(days));
        WeatherDayListActivity hours = host.next(WeatherDayListActivity.class);
        // The hourly list reuses the day-list activity and shows the single record written after
        // the days.
        assertEquals(1, ((ListView) hours.findViewById(R.id.weather_day_listview)).getAdapter().getCount());

        // Clicks the summary's list again; the day and hour screens do not have to be closed
        // first.
        links.performItemClick(null, 2, 2);
        WeatherGraphActivity graph = host.next(WeatherGraphActivity.class);
        assertEquals("Oslo", text(graph, R.id.weather_location_name));
        assertEquals(WeatherUtils.formatTitle(graph.getResources(), R.string.eStrWeather, R.string.eStrGraph), graph.getTitle().toString());
    }

    @Test
    public void aCityWithoutWeatherShowsTheEnginesErrorAndNoScreen() throws Exception {
        WeatherUtils.startWeatherActivity((R66Activity) host.map, oslo());
        EngineScreens.idle();
        EngineStandIn.callJavaOn(WeatherManager.getInstance(), "onWeatherUpdateComplete", R66Error.KNotFound.intValue, "No weather here", null);
        // No activity may be started for a failed update.
        assertNull(EngineScreens.startedIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No weather here", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The failed update must also leave the manager reporting no data.
        assertTrue(!WeatherManager.getInstance().isDataAvailable());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The engine's weather answer: error code, update time, current conditions, days, hours. */
    private static byte[] forecast() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Everything is written in the platform's native byte order, and the reader must use the
        // same order or every number comes out garbled.
        StreamWriter w = StreamWriter.getWriter(out, ByteOrder.nativeOrder());
        w.writeInt(R66Error.KNoError.intValue);
        w.writeInt(6);
        w.writeInt(15);
        w.writeInt(10);
        w.writeInt(30);
        w.writeInt(2); // icon
        w.writeString("Blindern");
        w.writeDouble(18.4);
        w.writeInt(90);
        w.writeDouble(3.5);
        w.writeDouble(1013);
        w.writeDouble(10000);
        w.writeDouble(17.0); // comfort
        w.writeLong(1718440200000L);
        // Count of day records that follow. The later 1 is the count of hour records, and both
        // kinds use the record layout written by day().
        w.writeInt(2);
        day(w, 21.2, 11.6);
        day(w, -2.6, -8.4);
        w.writeInt(1);
        day(w, 15.0, 15.0);
        return out.toByteArray();
    }

    /**
     * One day or hour record: the high and low fill its second and third fields, the high is
     * repeated near the end, and the other fields are fixed.
     */
    private static void day(StreamWriter w, double high, double low) throws IOException {
        w.writeInt(3);
        w.writeDouble(high);
        w.writeDouble(low);
        w.writeInt(180);
        w.writeDouble(2.0);
        w.writeInt(4);
        w.writeDouble(0.5);
        w.writeDouble(high);
        w.writeLong(1718440200000L);
    }
}
