/*
 * Screen that shows a header for the current weather location (name, date, sky conditions, comfort
 * temperature and last update time) above a forecast list. A boolean intent extra chooses the
 * mode. Daily mode lists the location's day forecasts, and hourly mode lists today's hourly
 * forecasts. Everything is read once from the WeatherManager singleton in onCreate.
 */
package com.zenrelor.maps5.weather;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.weather.model.CurrentConditionsItem;
import com.zenrelor.maps5.weather.model.DescriptionLocItem;

public class WeatherDayListActivity extends R66Activity {

    /**
     * Intent extra key for the mode flag. If the extra is absent, the screen defaults to the daily
     * list.
     */
    public static final String DAY_LIST = "com.r66.weather.daily";
    private boolean dailyList;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.weather_day_list);
        
        this.dailyList = getIntent().getBooleanExtra(DAY_LIST, true);
        
        if (dailyList) {
            setTitle(WeatherUtils.formatTitle(getResources(), R.string.eStrWeather, R.string.eStrDaily));
        } else {
            setTitle(WeatherUtils.formatTitle(getResources(), R.string.eStrWeather, R.string.eStrHourly));
        }
        
        // The manager must already hold a location with its city and current conditions set, since
        // both are dereferenced directly.
        final WeatherManager manager = WeatherManager.getInstance();
        DescriptionLocItem loc = manager.getLocation().city;
        TextView nameView = (TextView) findViewById(R.id.weather_location_name);
        nameView.setText(loc.getName());
       
        CurrentConditionsItem current = manager.getLocation().current;
        TextView dateView = (TextView) findViewById(R.id.weather_location_date);
        // The pattern prints the full weekday name, the two-digit day of month, the full month
        // name and the four-digit year.
        dateView.setText(WeatherUtils.formatDate(current.time, "EEEEEEE, dd MMMMM yyyy"));
        
        TextView conditionsView = (TextView) findViewById(R.id.weather_location_conditions);
        conditionsView.setText(WeatherUtils.getSkyDescription(current.icon));

        TextView tempView = (TextView) findViewById(R.id.weather_location_temp);
        tempView.setText(current.getComfortTemperature());
        
        TextView updateTimeView = (TextView) findViewById(R.id.weather_location_update_time);
        updateTimeView.setText(WeatherUtils.formatUpdatedTime(manager.getLocation().updateTime));

        ListView dayList = (ListView) findViewById(R.id.weather_day_listview);
        // Both adapters use the same row layout and item type. The hourly adapter changes only how
        // each row's texts are formatted.
        if (dailyList) {
            dayList.setAdapter(new WeatherDayListAdapter(this, R.id.weather_list_lower_text, 
                manager.getLocation().dayList, manager));
        } else {
            dayList.setAdapter(new WeatherHourListAdapter(this, R.id.weather_list_lower_text, 
                manager.getLocation().todayHourlyList, manager));
        }
    }
    
}
