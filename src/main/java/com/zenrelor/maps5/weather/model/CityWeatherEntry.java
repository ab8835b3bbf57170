/*
 * Holds one city's weather and fills it from a ByteBuffer in a fixed order: update time, current
 * conditions, a count-prefixed list of day forecasts, then a count-prefixed list of hourly
 * forecasts. Each record is decoded by CurrentConditionsItem.createFromBuffer or
 * DayForecastItem.createFromBuffer, so the buffer position must match each record layout exactly.
 * Finally, the current icon is pushed into the shared DescriptionLocItem.
 */
package com.zenrelor.maps5.weather.model;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class CityWeatherEntry
{
	public DescriptionLocItem city;
	public long updateTime;
	public ArrayList<DayForecastItem> dayList;
	public ArrayList<DayForecastItem> todayHourlyList;
	public CurrentConditionsItem current;
		
	public CityWeatherEntry(DescriptionLocItem city)
	{
		this.city=city;
    }
	
	public boolean loadWeatherFromBuffer(ByteBuffer bb) throws UnsupportedEncodingException
	{
		int dayForecNo;
		Date ut;
		
		System.out.print("\n>Update time in ");
		ut=new Date();
		// Setting the day to 1 before the month keeps setMonth from rolling over: on the 31st,
		// setting April would otherwise land in May. Year, seconds and milliseconds stay those of
		// the current clock.
		ut.setDate(1);
		ut.setMonth(bb.getInt()-1);
		ut.setDate(bb.getInt());
		ut.setHours(bb.getInt());
		ut.setMinutes(bb.getInt());
		
		updateTime=ut.getTime();		
		
		System.out.print("\n>Current conditions in ");
		current=CurrentConditionsItem.createFromBuffer(bb);
		
		dayForecNo=bb.getInt();

		dayList=new ArrayList<DayForecastItem>(initialCapacity(dayForecNo, bb));
		System.out.println("day forecasts: " + dayForecNo);
		while(dayForecNo>0)
		{
			dayList.add(DayForecastItem.createFromBuffer(bb));
			System.out.print("; day forecast " + dayForecNo);
			dayForecNo--;
		}
		dayForecNo=bb.getInt();
		todayHourlyList=new ArrayList<DayForecastItem>(initialCapacity(dayForecNo, bb));
		System.out.println("hourly forecasts: " + dayForecNo);
		while(dayForecNo>0)
		{
			todayHourlyList.add(DayForecastItem.createFromBuffer(bb));
			System.out.print("; hourly forecast " + dayForecNo);
			dayForecNo--;
		}
		city.setWeatherIcon(current.icon);
		return true;
    }
	
	/**
	 * Clamps the list capacity to between 0 and the bytes left, so a count of -5 gives 0, and a
	 * negative count also skips the read loop.
	 */
	private static int initialCapacity(int count, ByteBuffer bb)
	{
		return Math.max(0, Math.min(count, bb.remaining()));
	}
	
	public void clear()
	{
	    if(dayList!=null)
	    {
	        dayList.clear();
	    }
	    current=null;
	}

}
