/*
 * Shows the weather held by the shared WeatherManager, read once in onCreate. It always shows the
 * place name and its icon. Only when parsed data is present does it add the date, sky text,
 * temperature, comfort temperature and a list of links to the today, daily and graph screens. It
 * starts no download itself.
 */
package com.zenrelor.maps5.weather;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.weather.model.CityWeatherEntry;
import com.zenrelor.maps5.weather.model.CurrentConditionsItem;
import com.zenrelor.maps5.weather.model.DayForecastItem;
import com.zenrelor.maps5.weather.model.DescriptionLocItem;
import com.zenrelor.maps5.widgets.ActionClickListener;
import com.zenrelor.maps5.widgets.ActionListAdapter;
import com.zenrelor.maps5.widgets.IntentAction;

public class WeatherShowActivity extends R66Activity {
	
	/**
	 * Static reference, set again on every onCreate.
	 */
	private static WeatherManager manager;
	
	private ListView activitiesList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_show);
		setTitle(R.string.eStrWeather);
		
		// The separator stays hidden unless setupLocation finds current conditions with data
		// available.
		findViewById(R.id.lineSep).setVisibility(View.INVISIBLE);
		manager = WeatherManager.getInstance();
		setUpViewData();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides any progress dialog so it does not outlive the activity.
		closeLoadingDlg();
	}
	
	private void closeLoadingDlg() {
		setDlgProgressVisibility(false);
	}
	
	private void setupLocation(CityWeatherEntry location) {
		if (location != null) {
			DescriptionLocItem city = location.city;
			if (city != null) {
				TextView name = (TextView) findViewById(R.id.weather_location_name);
				name.setText(city.getName());
			}
			
			CurrentConditionsItem current = null;
			DayForecastItem today = null;
			// Current conditions are used only while the manager's flag is set, so data from a
			// reply that did not parse is not shown.
			if (location.current != null && manager.isDataAvailable()) {
				current = location.current;
				if (location.dayList.size() > 0) {
					// The first day entry counts as today and supplies the temperature text, which
					// stays empty when there are no days.
					today = location.dayList.get(0);
				}
				findViewById(R.id.lineSep).setVisibility(View.VISIBLE);
			}
			
			if (city != null) {
				ImageView image = (ImageView) findViewById(R.id.weather_location_image);
				// The icon is sized to 128 by 128 before it is turned into a bitmap.
				int size = 128;
				if (size > 0) {
					city.getWeatherIcon().setSize(size, size);
				}
				image.setImageBitmap(city.getWeatherIcon().createBitmap());
			}
			
			if (current != null) {
				TextView date = (TextView) findViewById(R.id.weather_location_date);
				// formatDate gives an empty string when the time is 0.
				date.setText(WeatherUtils.formatDate(current.time,
						WeatherManager.FULL_DATE_FORMAT));
				TextView sky = (TextView) findViewById(R.id.weather_location_conditions);
				sky.setText(current != null ? WeatherUtils.getSkyDescription(current.icon) : "");
				TextView temp = (TextView) findViewById(R.id.weather_location_temp);
				temp.setText(today != null ? today.getTemperatureString() : "");
				
				String comfortTemp = current.getComfortTemperature();
				TextView comfy_temp = (TextView) findViewById(R.id.weather_location_comfy_temp_label);
				// A comfort string of zero or one characters blanks both the label and the value.
				if (comfortTemp.length() > 1) {
					comfy_temp.setText(getString(R.string.eStrComfort) + ": ");
				} else {
					comfy_temp.setText("");
				}
				comfy_temp = (TextView) findViewById(R.id.weather_location_comfy_temp);
				if (comfortTemp.length() > 1) {
					comfy_temp
							.setText(current != null ? current.getComfortTemperature()
									: "");
				} else {
					comfy_temp.setText("");
				}
			} else {
				((TextView) findViewById(R.id.weather_location_comfy_temp_label)).setText("");
				((TextView) findViewById(R.id.weather_location_comfy_temp)).setText("");
			}
		}
	}
	
	/**
	 * Setup list with activities links
	 */
	private void setupList() {
		// Called only when data is available, so the manager's location is set here.
		activitiesList = (ListView) findViewById(R.id.weather_activities);
		final ActionListAdapter adapter = new ActionListAdapter(this);
		adapter.addOption(R.string.eStrToday, IconIDs.CUiWeather.wToday, new IntentAction(this,
				WeatherUtils.makeTodayCommonUIIntent(this)));
		
		// daily and graph links only when daily forecasts exist
		if (manager.getLocation().dayList.size() > 0) {
			adapter.addOption(R.string.eStrDaily, IconIDs.CUiWeather.wDaily, new IntentAction(this,
					WeatherUtils.makeDayListIntent(this)));
			adapter.addOption(R.string.eStrGraph, IconIDs.CUiWeather.wGraph, new IntentAction(this,
					WeatherUtils.makeGraphIntent(this)));
		}
		activitiesList.setAdapter(adapter);
		activitiesList.setOnItemClickListener(new ActionClickListener());
	}
	
	/**
	 * Sets ups weather forecast details
	 */
	private void setUpViewData() {
		// A null location leaves the views as laid out.
		setupLocation(manager.getLocation());
		if (manager.isDataAvailable()) {
			setupList();
		}
	}
	
	@Override
	public void connectionDenyed() {
		super.connectionDenyed();
		// The screen closes when the connection is denied.
		finish();
	}
}
