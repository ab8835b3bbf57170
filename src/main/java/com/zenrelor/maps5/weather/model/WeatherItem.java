/*
 * Base for weather records: it holds the fields shared by current and forecast items and formats
 * temperatures. The constructor sets Double.MAX_VALUE or -1 as missing markers. getTempString
 * prints "-" for MAX_VALUE and otherwise defers to addTempToStringBuffer, which reads the metric
 * setting on each call.
 */
package com.zenrelor.maps5.weather.model;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.weather.WeatherConstants;
import com.zenrelor.maps5.weather.WeatherManager;

public abstract class WeatherItem implements WeatherConstants
{

	public int icon;
	public double temperature, comfortTemp;
	public int windDirection;
	public double windSpeed;
	public byte humidity;
	public double visibility;
	public long time;
	
	public WeatherItem()
	{
		temperature=Double.MAX_VALUE;
		comfortTemp=Double.MAX_VALUE;
		windDirection=-1;
		windSpeed=Double.MAX_VALUE;
		humidity=-1;
		visibility=Double.MAX_VALUE;
		time=0;
    }
	
	protected String getTemperatureString()
	{
		return null;
	}
	
	public final void addTempToStringBuffer(double temp, StringBuffer sb,
			boolean degreeChar)
	{
		boolean metricSys;
		int temperatureTemp;
		
		metricSys=R66Application.getInstance().getSettingsManger().isMetric();
		// Rounds half up and prefixes "+" only for positive results: 21.5 gives "+22", -0.4 gives
		// "0" and -3.6 gives "-4".
		temperatureTemp=(int)Math.round(temp);
		if(temperatureTemp>0) sb.append('+');
		sb.append(temperatureTemp);
		sb.append(metricSys ? 
				WeatherManager.res.getString(R.string.eStrDegreeCelsius):
				WeatherManager.res.getString(R.string.eStrDegreeFahrenheit));
		// When degreeChar is false, the last character of the unit string is removed.
		if(!degreeChar) sb.deleteCharAt(sb.length()-1);
	}
	
	public String getComfortTemperature()
	{
		return getTempString(comfortTemp);
	}
	
	public String getTemperature()
	{
		return getTempString(temperature);
	}
	
	protected final String getTempString(double temp)
	{
		StringBuffer sb;
		sb=new StringBuffer();
		if(temp!=Double.MAX_VALUE)
		{
			addTempToStringBuffer(temp, sb, true);
		} else sb.append("-");
		return sb.toString();
	}
	
}
