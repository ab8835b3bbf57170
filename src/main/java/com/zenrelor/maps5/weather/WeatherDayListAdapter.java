/*
 * Adapter that turns a list of day forecasts into rows, each with a weather icon, a date line and
 * a temperature line. The list and manager are kept in protected fields so the hourly subclass can
 * reuse them.
 */
package com.zenrelor.maps5.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.weather.model.DayForecastItem;

import java.util.List;

public class WeatherDayListAdapter extends ArrayAdapter<DayForecastItem> {

  protected List<DayForecastItem> items;
  protected WeatherManager        manager;

  public WeatherDayListAdapter(Context context, int textViewResourceId, List<DayForecastItem> objects, WeatherManager manager) {
    super(context, textViewResourceId, objects);
    this.items = objects;
    this.manager = manager;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View loRowV = convertView;
    if (null == loRowV) {
      LayoutInflater loInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      loRowV = loInflater.inflate(R.layout.weather_list, null);
    }
    // List.get throws for an out-of-range position. A null entry at a valid position is logged,
    // and the row is returned without updates, so a recycled row keeps its old content.
    DayForecastItem dayForecast = items.get(position);

    if (dayForecast != null) {
      ImageView imageV = (ImageView) loRowV.findViewById(R.id.weather_list_image);
      // The forecast's icon code is an offset from the no-report weather icon id. Code 0 maps to
      // that id itself, and code 3 maps to that id plus 3.
      R66Icon rowWeatherIcon = new R66Icon(dayForecast.icon + IconIDs.Weather.weNoReport.getIconId());
      imageV.setImageBitmap(rowWeatherIcon.createBitmap());

      TextView upTextV = (TextView) loRowV.findViewById(R.id.weather_list_upper_text);
      // The pattern gives the abbreviated weekday, the two-digit day, the full month name and the
      // four-digit year.
      upTextV.setText(WeatherUtils.formatDate(dayForecast.time, "EEE, dd MMMMM yyyy"));

      TextView loTextV = (TextView) loRowV.findViewById(R.id.weather_list_lower_text);
      loTextV.setText(dayForecast.getTemperatureString());
    } else {
      R66Log.error(getClass(), "No forecast!!!!!!!!!!!");
    }
    return loRowV;
  }
}
