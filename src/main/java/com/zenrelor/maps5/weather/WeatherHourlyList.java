/*
 * Bare activity that only sets a title joining the weather and hourly strings with a space. It
 * sets no content view.
 */
package com.zenrelor.maps5.weather;

import android.app.Activity;
import android.os.Bundle;

import com.zenrelor.maps5.R;

public class WeatherHourlyList extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.eStrWeather) + " " + getString(R.string.eStrHourly));
    }
}
