/*
 * Builds the statistics screen for one route and checks that it shows the engine's trip figures
 * converted to the user's units. The route is handed in through the MainMapActivity.ROUTE extra,
 * and the screen takes the route name from it. The figures come from the JNIStatisticsGetForTrip
 * answer, whose last flag selects metric output. Swapping that answer and letting the main looper
 * run shows that the panel re-reads the engine instead of keeping the first figures.
 */
package com.zenrelor.maps5.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.navigation.R66CommonUIRoute;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(DeviceRunner.class)
public class StatisticsViewTest {

    @Test
    public void theEnginesTripStatisticsAreShownInTheUsersUnitsUnderTheRoute() throws Exception {
        new EngineScreens().startToMap();
        EngineStandIn.answer("JNIStatisticsGetForTrip", new R66TripStatistics(5000, 8000, 600, 900, 10, 20, true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatisticsView.class)
                .putExtra(MainMapActivity.ROUTE, new R66CommonUIRoute("Home", "Work", 8000, 900, true));
        StatisticsView screen = Robolectric.buildActivity(StatisticsView.class, intent).setup().get();

        // The route name is the origin and destination joined by " - ".
        assertEquals("Home - Work", text(screen, R.id.routeName));
        String shown = text(screen, R.id.tripStatistics);
        // 5000 m divided by 1000 is shown as "5" km, without decimals.
        assertTrue(shown, shown.contains(screen.getString(R.string.eStrTripDistance) + ": 5 " + screen.getString(R.string.eStrKm)));
        // 36 km/h is 10 m/s times 3.6.
        assertTrue(shown, shown.contains(screen.getString(R.string.eStrAvgSpeed) + ": 36 " + screen.getString(R.string.eStrKmH)));

        // The panel follows the engine; in miles when the user's units are not metric.
        EngineStandIn.answer("JNIStatisticsGetForTrip", new R66TripStatistics(5000, 8000, 600, 900, 10, 20, false));
        // 300 ms of main-looper time lets the screen's refresh run with the new answer.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        shown = text(screen, R.id.tripStatistics);
        // 5000 m / 1609.34 m per mile = 3.107, shown to two decimals as 3.11.
        assertTrue(shown, shown.contains(screen.getString(R.string.eStrTripDistance) + ": 3.11 " + screen.getString(R.string.eStrMi)));
        // 36 km/h / 1.609 = 22.37 mph.
        assertTrue(shown, shown.contains(screen.getString(R.string.eStrAvgSpeed) + ": 22.37 " + screen.getString(R.string.eStrMph)));

        screen.findViewById(R.id.statistics_done_button).performClick();
        // The done button closes the screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads the current text of the view with the given id; the cast fails if that id belongs to a
     * view that is not a TextView.
     */
    private static String text(StatisticsView screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
