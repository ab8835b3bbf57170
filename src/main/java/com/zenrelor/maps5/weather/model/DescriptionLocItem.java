/*
 * Describes a named place with an Android Location, a description and a big weather icon, and
 * persists them with Data streams. writeItemToStream writes name, icon id, latitude, longitude,
 * altitude and description in that order, and readDataFromStream reads the same order back, so the
 * two must change together. setWeatherIcon stores the no-report icon id plus the offset it is
 * given, which CityWeatherEntry supplies from current conditions.
 */
package com.zenrelor.maps5.weather.model;

import android.location.Location;

import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.map.data.R66Landmark;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DescriptionLocItem
{
	private String				name;
	
	R66Icon bigWeatherIcon;
	private String				description;
	private Location			location;
	
	/**
	 * bigWeatherIcon stays null here until setWeatherIcon or readDataFromStream is called.
	 */
	public DescriptionLocItem(String provider)
	{
		location = new Location(provider);
	}

	/**
	 * Starts the icon as the no-report weather icon and sets latitude and longitude on a Location
	 * for the given provider.
	 */
	public DescriptionLocItem(String name, String provider, double latitude, double longitude, short imageId,
			String description)
	{
		this.name = name;
		location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		bigWeatherIcon=new R66Icon(IconIDs.Weather.weNoReport.getIconId());
		this.description = description;
	}
	
	public DescriptionLocItem(String name, double latitude, double longitude,
			short imageId, String description)
	{
		// Uses an empty provider string.
		this(name, "", latitude, longitude, imageId, description);
	}
	
	public DescriptionLocItem(String name, double latitude, double longitude)
	{
		this(name, latitude, longitude, (short) -1, "");
	}
	
	public DescriptionLocItem(String name, String description)
	{
		this(name, Integer.MAX_VALUE, Integer.MAX_VALUE, (short) -1,
				description);
	}
		
	public DescriptionLocItem(R66Landmark landmark)
	{
		// Takes the landmark's formatted name and coordinates, with an empty provider and an empty
		// description.
		this(landmark.getFormattedName(), landmark.latitude, landmark.longitude);
	}
	
	public void readDataFromStream(DataInputStream dis) throws IOException
	{
		name = dis.readUTF();
		short iconId = dis.readShort();
		// The provider-only constructor leaves the icon null, so it is created here on the first
		// read and reused afterwards.
		if(bigWeatherIcon==null) bigWeatherIcon=new R66Icon(iconId);
		else bigWeatherIcon.setId(iconId);
		location.setLatitude(dis.readDouble());
		location.setLongitude(dis.readDouble());
		location.setAltitude(dis.readDouble());
		this.description = dis.readUTF();
	}
	
	public void writeItemToStream(DataOutputStream dos) throws IOException
	{
		// A null name or description is written as an empty string, since writeUTF rejects null.
		dos.writeUTF(name == null ? "" : name);
		dos.writeShort(bigWeatherIcon.getId());
		dos.writeDouble(location.getLatitude());
		dos.writeDouble(location.getLongitude());
		dos.writeDouble(location.getAltitude());
		dos.writeUTF(description == null ? "" : description);
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
	    this.name=name;
	}
	
	public void setWeatherIcon(int icon)
	{
		// The offset is added to the no-report id, so icon 0 gives the no-report icon itself and
		// icon 3 gives the id three above it.
		if(bigWeatherIcon==null) bigWeatherIcon=new R66Icon(IconIDs.Weather.weNoReport.getIconId()+icon);
		else bigWeatherIcon.setId(IconIDs.Weather.weNoReport.getIconId()+icon);
	}
	
	public R66Icon getWeatherIcon()
	{
	    return bigWeatherIcon;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description=description;
	}
	
	public Location getLocation()
	{
		return location;
	}
	
}
