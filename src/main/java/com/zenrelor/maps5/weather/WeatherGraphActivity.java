/*
 * Screen that shows an engine-rendered weather drawing under a header with the location name, date
 * and last update time. A boolean intent extra chooses between today's forecast renderer and the
 * graph renderer, and sets the matching title. When the extras or the key are missing, graph mode
 * is used. The renderer is attached in onResume, and only once the application reports the engine
 * initialized.
 */
package com.zenrelor.maps5.weather;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.weather.model.CurrentConditionsItem;
import com.zenrelor.maps5.weather.model.DescriptionLocItem;
import com.zenrelor.maps5.widgets.EngineImageView;

public class WeatherGraphActivity extends R66Activity {
    
    public static final String IS_GRAPH = "com.R66.weather.graph";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WeatherManager manager = WeatherManager.getInstance();
        Bundle extras = getIntent().getExtras();
        // Today mode is chosen only when extras exist and the flag is explicitly false. Otherwise
        // the graph title is used.
        if ((extras != null) && (!extras.getBoolean(IS_GRAPH, true))) {
            setTitle(WeatherUtils.formatTitle(getResources(), R.string.eStrWeather, R.string.eStrToday));
        } else {
            setTitle(WeatherUtils.formatTitle(getResources(), R.string.eStrWeather, R.string.eStrGraph));
        }
        setContentView(R.layout.weather_graph);
        
        DescriptionLocItem loc = manager.getLocation().city;
        TextView nameView = (TextView) findViewById(R.id.weather_location_name);
        nameView.setText(loc.getName());
       
        CurrentConditionsItem current = manager.getLocation().current;
        TextView dateView = (TextView) findViewById(R.id.weather_location_date);
        dateView.setText(WeatherUtils.formatDate(current.time, "EEEEEEE, dd MMMMM yyyy"));
        
        // The shared header views are reused here, with sky conditions and temperature hidden so
        // only the name, date and update time show.
        findViewById(R.id.weather_location_conditions).setVisibility(View.GONE);
        findViewById(R.id.weather_location_temp).setVisibility(View.GONE);
        
        TextView updateTimeView = (TextView) findViewById(R.id.weather_location_update_time);
        updateTimeView.setText(WeatherUtils.formatUpdatedTime(manager.getLocation().updateTime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // If the engine is not yet initialized, no renderer is attached. Because this runs on
        // every resume, a later resume can attach it once the engine is ready.
        if (getR66Application().isEngineInitialized()) {
            EngineImageView img = (EngineImageView) findViewById(R.id.weather_graph);
            final WeatherManager manager = WeatherManager.getInstance();
            Bundle extras = getIntent().getExtras();
            // This is the same test as in onCreate, so the attached renderer always agrees with
            // the title.
            if ((extras != null) && (!extras.getBoolean(IS_GRAPH, true))) {
                img.setRenderer(manager.todayForecastRenderer);
            } else {
                img.setRenderer(manager.graphRenderer);
            }
        }
    }

}
