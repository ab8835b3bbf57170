/*
 * Hourly variant of the day list adapter. Rows keep the weather icon, but the upper line shows
 * Today or a date followed by the hour, and the lower line shows the sky description and comfort
 * temperature. The formatting helpers reuse one Date, one SimpleDateFormat and one StringBuffer
 * held in fields. Each helper clears the buffer and copies the result out with toString, so helper
 * calls must not overlap.
 */
package com.zenrelor.maps5.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.weather.model.DayForecastItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeatherHourListAdapter extends WeatherDayListAdapter {

    /**
     * A 12-hour pattern with an AM/PM marker, giving for example 3 PM.
     */
    public static final String TODAY_HOUR_FORMAT = "h a";
    private SimpleDateFormat format = new SimpleDateFormat(TODAY_HOUR_FORMAT);
    private Date date = new Date();
    /**
     * Set when the adapter is built, so Today stays tied to that day even if the list is still
     * shown after midnight.
     */
    private Date today = new Date();
    /**
     * Shared by both helpers. Each one resets its length to zero before appending.
     */
    private StringBuffer strBuf = new StringBuffer();

    public WeatherHourListAdapter(Context context, int textViewResourceId, List<DayForecastItem> objects,
            WeatherManager manager) {
        super(context, textViewResourceId, objects, manager);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View loRowV = convertView;
        if (null == loRowV) {
            LayoutInflater loInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loRowV = loInflater.inflate(R.layout.weather_list, null);
        }
        DayForecastItem dayForecast = items.get(position);

        if (dayForecast != null) {
            ImageView imageV = (ImageView) loRowV.findViewById(R.id.weather_list_image);
            R66Icon rowWeatherIcon = new R66Icon(dayForecast.icon + IconIDs.Weather.weNoReport.getIconId());
            imageV.setImageBitmap(rowWeatherIcon.createBitmap());

            TextView upTextV = (TextView) loRowV.findViewById(R.id.weather_list_upper_text);
            upTextV.setText(formatTime(dayForecast));

            TextView loTextV = (TextView) loRowV.findViewById(R.id.weather_list_lower_text);
            loTextV.setText(formatConditions(dayForecast));
        } else {
            R66Log.error(getClass(), "No forecast!!!!!!!!!!!");
        }
        return loRowV;
    }

    private String formatTime(DayForecastItem dayForecast) {
        // The shared Date is moved to the forecast time so that both the day check and the hour
        // format read it.
        date.setTime(dayForecast.time);
        strBuf.setLength(0);
        // A forecast on the same calendar day is labelled with the localized Today string instead
        // of a date.
        if (isToday(date)) {
            strBuf.append(getContext().getResources().getText(R.string.eStrToday));
        } else {
            strBuf.append(WeatherUtils.formatDate(dayForecast.time, "EEE, dd MMMMM yyyy"));
        }
        // The hour follows a comma, giving for example Today, 3 PM.
        strBuf.append(", ").append(format.format(date));
        return strBuf.toString();
    }

    /**
     * Compares year, month and day of month through Date getters in the default time zone. The
     * time of day is ignored.
     */
    private boolean isToday(Date date) {
        return (today.getYear() == date.getYear()) && (today.getMonth() == date.getMonth())
                && (today.getDate() == date.getDate());
    }
    
    private String formatConditions(DayForecastItem dayForecast) {
        strBuf.setLength(0);
        // The result is the sky description, then a comma and space, then the comfort temperature.
        strBuf.append(WeatherUtils.getSkyDescription(dayForecast.icon)).append(", ");
        strBuf.append(dayForecast.getComfortTemperature());
        return strBuf.toString();
    }

}
