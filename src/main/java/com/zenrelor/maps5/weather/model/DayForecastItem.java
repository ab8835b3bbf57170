/*
 * Decodes one day or hourly forecast from a ByteBuffer and formats its UV index and high and low
 * temperatures for display. Rejected or absent values keep the constructor defaults
 * (Double.MAX_VALUE, or -1 for uvIndex), which the string methods render as "-".
 */
package com.zenrelor.maps5.weather.model;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.weather.WeatherManager;

import java.nio.ByteBuffer;

public final class DayForecastItem extends WeatherItem
{
	public double highTemp, lowTemp;
	public double precipitationProbability, precipitation;
	public int uvIndex;
	
	public DayForecastItem()
	{
		highTemp=lowTemp=Double.MAX_VALUE;
		precipitation=Double.MAX_VALUE;
		uvIndex=-1;
    }
	
	/**
	 * Reads an icon int, high and low doubles, a wind direction int, a wind speed double, a UV
	 * int, precipitation and comfort temperature doubles, and a time long. Every read happens even
	 * when its value is rejected, which keeps the buffer aligned for the next record.
	 */
	public static DayForecastItem createFromBuffer(ByteBuffer bb)
	{
		DayForecastItem item=new DayForecastItem();
		
		double d0;
		int i;
		long l;
		
		i=bb.getInt();
		if(i>0) item.icon=i;
		System.out.print("icon=" + item.icon);
		d0=bb.getDouble();
		if(d0>-273.15) item.highTemp=d0;
		System.out.print("highT=" + item.highTemp);
		d0=bb.getDouble();
		if(d0>-273.15) item.lowTemp=d0;
		i=bb.getInt();
		if(i>=0) item.windDirection=i;
		d0=bb.getDouble();
		if(d0>=0.0) item.windSpeed=d0;
		System.out.println("windSpeed=" + item.windSpeed);
		i=bb.getInt();
		if(i>=0) item.uvIndex=i;
		d0=bb.getDouble();
		if(d0>=0.0) item.precipitation=d0;
		d0=bb.getDouble();
		if(d0>-273.15) item.comfortTemp=d0;
		l=bb.getLong();
		if(l>0) item.time=l;
		return item;
	}

	/**
	 * Loaded once when the class initializes, so WeatherManager.res must be set before
	 * DayForecastItem is first used.
	 */
	private final static CharSequence[] UV_ARRAY=WeatherManager.res.getTextArray(R.array.weather_uv_indices);
	public final String getUVIndexString()
	{
		StringBuffer sb;
		
		sb=new StringBuffer();
		if(uvIndex!=-1)
		{
			sb.append(uvIndex);
			sb.append(' ');
			// Index 0 and indexes past the array get only the number and a space; for example,
			// uvIndex 12 with a 10-entry array gives "12 ".
			if(uvIndex>0 && uvIndex<UV_ARRAY.length) sb.append(UV_ARRAY[uvIndex]);
		} else sb.append("-");
		return sb.toString();
	}
	
	@Override
	public final String getTemperatureString()
	{
		StringBuffer sb;
		sb=new StringBuffer();
		// A single "-" is printed when both high and low are missing.
		if(highTemp==Double.MAX_VALUE && lowTemp==Double.MAX_VALUE) sb.append('-');
		else
		{
			// With only one side known, the other side shows "-"; for example, high 20.4 with no
			// low gives "+20", the unit string, " | -".
			if(highTemp==Double.MAX_VALUE) sb.append('-');
			else addTempToStringBuffer(highTemp, sb, true);
			sb.append(" | ");
			if(lowTemp==Double.MAX_VALUE) sb.append('-');
			else addTempToStringBuffer(lowTemp, sb, true);
		}
		return sb.toString();
	}

}
