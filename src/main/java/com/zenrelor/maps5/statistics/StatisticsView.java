/*
 * Shows the current route's name, taken from an intent extra, and trip statistics read from
 * Native. The values are rebuilt as bold HTML lines and refreshed on the application's UI handler
 * about every 250 ms. The repeating task is removed in onPause and onDestroy.
 * onConfigurationChanged refreshes the title, the route name and the button label without
 * re-inflating the layout.
 */
package com.zenrelor.maps5.statistics;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.navigation.R66CommonUIRoute;
import com.zenrelor.maps5.util.AppUtils;

import java.text.DecimalFormat;

/**
 * This Activity is used to display several statistics data,
 * like total trip length, travel time, avg speed, max speed.
 *
 */
public class StatisticsView extends R66Activity implements View.OnClickListener
{
    /**
     * Multiplier that turns kilometres into miles.
     */
    private final static double KM_TO_MILES = 0.621371192;

    /**
     * This handler is shared across the application, so this screen must remove its own runnable
     * to stop the updates.
     */
    private final Handler UI_HANDLER = R66Application.getInstance().getUIHandler();

    /**
     * Shows at most two decimals and drops trailing zeros; for example, 12.3456 becomes "12.35"
     * and 3.0 becomes "3".
     */
    private final static DecimalFormat TWO_DIGITS_DECIMAL_FORMAT = new DecimalFormat("#.##");

    /**
     * Reused for each refresh and cleared at the start of updateStatistics.
     */
    private final StringBuffer statisticsBuffer = new StringBuffer();

    private TextView itsTripStatistics;

    private TextView itsRouteName;
    /**
     * Done button
     */
    private Button doneBtn;

    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.statistics_view);
        setTitle(R.string.eStrTempTripStatistics);

        itsTripStatistics = (TextView) findViewById(R.id.tripStatistics);
        itsRouteName = (TextView) findViewById(R.id.routeName);

        R66CommonUIRoute route = null;
        // The route extra is optional; without it, the route name view keeps its layout text.
        if( (getIntent() != null) && (getIntent().getExtras() != null) ) {
            route = (R66CommonUIRoute) getIntent().getExtras().getSerializable("com.r66.current.route");
        }
        if(route != null) {
        	itsRouteName.setText(route.toSpannedString(this));
        }

        doneBtn = (Button) findViewById(R.id.statistics_done_button);
        doneBtn.setOnClickListener(this);

        // Removing first keeps a single pending copy; the first refresh is then scheduled after
        // 100 ms.
        UI_HANDLER.removeCallbacks(UPDATE_STATISTICS_TASK);
        UI_HANDLER.postDelayed(UPDATE_STATISTICS_TASK, 100);
    }

    @Override
    public void onClick(View v)
    {
        if (v == doneBtn)
        {
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshes immediately, and the run also schedules the next refresh.
        UPDATE_STATISTICS_TASK.run();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the refresh loop while the screen is not in the foreground.
        UI_HANDLER.removeCallbacks(UPDATE_STATISTICS_TASK);
    }

    @Override
    protected void onDestroy()
    {
        UI_HANDLER.removeCallbacks(UPDATE_STATISTICS_TASK);
        super.onDestroy();
    }

    /**
     * Builds one "label: <b>value</b><br>" line each for trip distance, total distance, trip time,
     * total time, average speed and max speed, converting to miles when statistics are not metric.
     */
    private void updateStatistics()
    {
        R66TripStatistics statistics = Native.statisticsGetForTrip();

        statisticsBuffer.setLength(0);

        statisticsBuffer.append(getString(R.string.eStrTripDistance));
        // Dividing by 1000 before the km label implies the distance is in metres. For example,
        // 12345 non-metric gives 12.345 × 0.621371192 ≈ 7.67, shown as "7.67 mi".
        final double tripDistance = ((statistics.getTravelDistance() / 1000.) * (statistics.isMetric() ? 1. : KM_TO_MILES));
        final String strTripDistance = TWO_DIGITS_DECIMAL_FORMAT.format(tripDistance) + " "
                                       + getText(statistics.isMetric() ? R.string.eStrKm : R.string.eStrMi);
        statisticsBuffer.append(": <b>").append(strTripDistance).append("</b><br>");

        statisticsBuffer.append(getString(R.string.eStrTempTotalDistance));
        final double totalDistance = ((statistics.getTotalDistance() / 1000.) * (statistics.isMetric() ? 1. : KM_TO_MILES));
        final String strTotalDistance = TWO_DIGITS_DECIMAL_FORMAT.format(totalDistance) + " "
                                        + getText(statistics.isMetric() ? R.string.eStrKm : R.string.eStrMi);
        statisticsBuffer.append(": <b>").append(strTotalDistance).append("</b><br>");

        statisticsBuffer.append(getString(R.string.eStrTripTime));
        final String strTripTime = AppUtils.formatTime(getResources(), statistics.getTravelTime());
        statisticsBuffer.append( ": <b>").append(strTripTime).append("</b><br>");

        statisticsBuffer.append(getString(R.string.eStrTotalTime));
        final String strTotalTime = AppUtils.formatTime(getResources(), statistics.getTotalTime());
        statisticsBuffer.append( ": <b>").append(strTotalTime).append("</b><br>");

        statisticsBuffer.append(getString(R.string.eStrAvgSpeed));
        // Multiplying by 3.6 turns metres per second into km/h. For example, 10 gives "36 km/h",
        // or 36 × 0.621371192 ≈ 22.37 mph when not metric.
        final double avgSpeed = (3.6 * statistics.getAverageSpeed()) * (statistics.isMetric() ? 1. : KM_TO_MILES);
        final String strAverageSpeed = TWO_DIGITS_DECIMAL_FORMAT.format(avgSpeed) + " "
            + getString(statistics.isMetric() ? R.string.eStrKmH : R.string.eStrMph);
        statisticsBuffer.append( ": <b>").append(strAverageSpeed).append("</b><br>");

        statisticsBuffer.append(getString(R.string.eStrMaxSpeed));
        final double maxSpeed = (3.6 * statistics.getMaxSpeed()) * (statistics.isMetric() ? 1. : KM_TO_MILES  );
        final String strMaxSpeed = TWO_DIGITS_DECIMAL_FORMAT.format(maxSpeed) + " "
            + getString(statistics.isMetric() ? R.string.eStrKmH : R.string.eStrMph);
        statisticsBuffer.append( ": <b>").append(strMaxSpeed).append("</b><br>");

        // Html.fromHtml turns the b and br tags into bold text and line breaks.
        itsTripStatistics.setText(Html.fromHtml(statisticsBuffer.toString()));
    }

    /**
     * The Runnable task that updates content of the statistics panel.
     */
    private final Runnable UPDATE_STATISTICS_TASK = new Runnable()
    {
        @Override
        public void run()
        {
            updateStatistics();
            // Reposts itself 250 ms from now, so it repeats until removeCallbacks removes it.
            UI_HANDLER.postAtTime(this, SystemClock.uptimeMillis() + 250);
        }
    };
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        setTitle(R.string.eStrTempTripStatistics);

        // Looks the views up again and re-applies the route name and the done label so they follow
        // the new configuration.
        itsRouteName = (TextView) findViewById(R.id.routeName);
        R66CommonUIRoute route = null;
        if( (getIntent() != null) && (getIntent().getExtras() != null) ) {
            route = (R66CommonUIRoute) getIntent().getExtras().getSerializable("com.r66.current.route");
        }
        if(route != null) {
        	itsRouteName.setText(route.toSpannedString(this));
        }
        doneBtn.setText(R.string.eStrDone);
    }
}
