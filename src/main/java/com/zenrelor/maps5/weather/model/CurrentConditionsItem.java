/*
 * Decodes one current-conditions record from a ByteBuffer in a fixed order: icon int, a string via
 * ByteBufferUtils, temperature double, wind direction int, then wind speed, pressure, visibility
 * and comfort temperature doubles, and a time long. Each numeric value is stored only when it
 * passes its range check; otherwise the WeatherItem default stays and marks it as missing.
 */
package com.zenrelor.maps5.weather.model;

import com.zenrelor.maps5.util.ByteBufferUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class CurrentConditionsItem extends WeatherItem
{
	public static final int PRESSURE_STEADY=0;
	public static final int PRESSURE_FALLING=1;
	public static final int PRESSURE_RISING=2;
	
	public String observationPoint;
	public double pressure;
	public int pressureTendency;
		
	public static CurrentConditionsItem createFromBuffer(ByteBuffer bb) throws UnsupportedEncodingException
	{
		CurrentConditionsItem item=new CurrentConditionsItem();
		double d0;
		int i;
		long l;
		
		i=bb.getInt();
		if(i>0) item.icon=i;
		System.out.print("icon=" + item.icon);
		item.observationPoint=ByteBufferUtils.readString(bb);
		System.out.println(item.observationPoint);
		d0=bb.getDouble();
		// Only values above absolute zero are kept, so -300 leaves temperature at
		// Double.MAX_VALUE, which getTempString prints as "-".
		if(d0>-273.15) item.temperature=d0;
		i=bb.getInt();
		if(i>=0) item.windDirection=i;
		d0=bb.getDouble();
		if(d0>=0.0) item.windSpeed=d0;
		System.out.println("windSpeed=" + item.windSpeed);
		d0=bb.getDouble();
		if(d0>=0.0) item.pressure=d0;
		System.out.println("windPressure=" + item.pressure);
		d0=bb.getDouble();
		if(d0>=0.0) item.visibility=d0;
		System.out.println("visibility=" + item.visibility);
		d0=bb.getDouble();
		if(d0>=0.0) item.comfortTemp=d0;
		System.out.println("comfortTemp=" + item.comfortTemp);
		l=bb.getLong();
		if(l>0) item.time=l;
		return item;
	}

}
