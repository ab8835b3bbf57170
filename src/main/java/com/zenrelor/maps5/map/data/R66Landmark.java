/*
 * Holds one map landmark (IDs, coordinates, address parts, contact lists, icon and display-ready
 * formatted strings) and converts it to and from a binary layout. readFromBuffer and writeToBuffer
 * walk the shared fields in the same order, so a field added to one must go at the matching place
 * in the other. toByteArray and the byte-array reader both use native byte order. Formatted
 * strings from the buffer or the setters have carriage returns turned into newlines and are
 * trimmed, and the combined name-plus-short-details string is derived from them.
 */
package com.zenrelor.maps5.map.data;

import android.location.Location;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.FilterableArrayAdapter;
import com.zenrelor.maps5.util.IBufferReader;
import com.zenrelor.maps5.util.IBufferWriter;
import com.zenrelor.maps5.util.StreamWriter;
import com.zenrelor.maps5.util.Types;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the buffer reader and writer contracts so landmarks can be decoded generically, and
 * the filterable-item contract so list adapters can match on the formatted name.
 */
public class R66Landmark implements Serializable, IBufferReader, IBufferWriter, FilterableArrayAdapter.IFilterableItem {
	
	private static final String TAG = "R66::R66Landmark";

	/**
	 * landmarkId - the landmark ID
	 */
	public int landmarkId;

	/**
	 * landmarkStoreId - the ID of the store the landmark belongs to
	 */
	public int landmarkStoreId;
	
	/**
	 * a swapped store ID for the landmark
	 */
	public int landmarkStoreIdSwapped;
	
	/**
	 * latitude - display latitude
	 */
	public double latitude;

	/**
	 * longitude - display longitude
	 */
	public double longitude;
	
	/**
	 * altitude - display altitude
	 */
	public double altitude;
	
	/**
	 * optional name string - this string is passed unformatted
	 */
	protected String name;
	
	/**
	 * optional extension string
	 */
	public String extension;

	/**
	 * optional building floor string
	 */
	public String buildingFloor;
	
	/**
	 * optional building name string
	 */
	public String buildingName;
	
	/**
	 * optional building room string
	 */
	public String buildingRoom;
	
	/**
	 * optional building zone string
	 */
	public String buildingZone;
	
	/**
	 * optional street name string
	 */
	public String streetName;

	/**
	 * optional street number string
	 */
	public String streetNumber;
	
	/**
	 * optional postal code string
	 */
	public String postalCode;
	
	/**
	 * optional settlement string
	 */
	public String settlement;
	
	/**
	 * optional city string
	 */
	public String city;
	
	/**
	 * optional county string
	 */
	public String county;
	
	/**
	 * optional state string
	 */
	public String state;
	
	/**
	 * optional country string
	 */
	public String country;
	
	/**
	 * optional country code string
	 */
	public String countryCode;
	
	/**
	 * optional district string
	 */
	public String district;
	
	/**
	 * optional crossing 1 string
	 */
	public String crossing1;
	
	/**
	 * optional crossing 2 string
	 */
	public String crossing2;
	
	/**
	 * optional segment name string
	 */
	public String segmentName;

	/**
	 * a list of telephone numbers
	 */
	public List<Types.TKeyValue<String, String>> telephoneNumbers;
	
	/**
	 * a list of e-mail addresses
	 */
	public List<Types.TKeyValue<String, String>> emails;
	
	/**
	 * a list of URLs
	 */
	public List<Types.TKeyValue<String, String>> urls;
	
	/**
	 * a description string
	 */
	public String description;
	
	/**
	 * extra info
	 */
	public String[] extraInfo;
	
	
	/**
	 * iconId - the ID of the landmark icon
	 */
	public int iconId = -1;
	
	/**
	 * icon - the icon drawn when displaying the landmark
	 */
	public R66Icon icon;
	
	/**
	 * history id
	 */
	public long historyId = -1;

	/**
	 * distance from the reference point
	 */
	public double distanceFromReferencePoint;
	
	/**
	 * normalized distance from the reference point, as string
	 */
	public String distanceValue = "";
	
	/**
	 * distance units
	 */
	public String distanceUnit = "";

	
	//formatted strings
	
	/**
	 * formatted name
	 */
	public String formattedName = "";
	
	/**
	 * formatted details, one entry per line
	 */
	public String[] formattedDetails = new String[0];
	
	/**
	 * one line formatted details
	 */
	public String formattedOneLineDetails = "";
	
	/**
	 * short formatted details
	 */
	public String formattedShortDetails = "";
	
	/**
	 * "formattedName, formattedShortDetails"
	 */
	public String formattedNameAndShortDetails = "";
	
	/**
	 * Leaves every coordinate at 0.0, which isValid accepts, and leaves all formatted strings
	 * empty rather than null.
	 */
	public R66Landmark() {
		
	}

	/**
	 * Takes only latitude and longitude from the location, so altitude stays 0. A null location
	 * stores Double.MAX_VALUE in both, which makes isValid return false because it exceeds the 90
	 * and 180 bounds.
	 */
	public R66Landmark(Location loc) {
		if (loc != null) {
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();
		} else {
			//invalid location
			latitude = Double.MAX_VALUE;
			longitude = Double.MAX_VALUE;
		}
	}
	
	/**
	 * Takes IDs, name and icon as well as location and address fields, by delegating to copyFrom
	 * with every flag set.
	 */
	public R66Landmark(R66Landmark landmark) {
		copyFrom(landmark, true, true, true);
	}
	
	/**
	 * Wraps the bytes in native byte order, the same order toByteArray writes with, so multi-byte
	 * values are decoded the way they were encoded on this device.
	 */
	public void readFromBuffer(byte[] bb, int serializationOpt) throws IOException {
		ByteBuffer buff = ByteBuffer.wrap(bb);
		buff.order(ByteOrder.nativeOrder());
		readFromBuffer(buff, serializationOpt);
	}
	
	/**
	 * Acts as a factory for generic readers: it decodes into a fresh landmark and leaves this
	 * instance unchanged.
	 */
	@Override
	public R66Landmark createFromBuffer(ByteBuffer buff, int serializationOpt) throws UnsupportedEncodingException {
		R66Landmark landmark = new R66Landmark();
		landmark.readFromBuffer(buff, serializationOpt);
		return landmark;
	}
	
	/**
	 * Serializes with option 0. An IOException from the writer is only logged, so the caller gets
	 * whatever bytes were written before the failure, possibly an empty array.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1032);
		StreamWriter sw = StreamWriter.getWriter(baos, ByteOrder.nativeOrder());
		try {
			writeToBuffer(sw, 0);
		} catch (IOException e) {
			R66Log.error(this, "Error when serializing a landmark");
		}
		return baos.toByteArray();
	}
	
	@Override
	public int compareTo(IBufferReader arg0) {
		return 0;
	}

	/**
	 * Consumes fields in layout order from the buffer's current position and leaves the position
	 * just past this landmark, so several landmarks can be read back to back. Running out of bytes
	 * surfaces as a BufferUnderflowException from the ByteBuffer getters.
	 */
	@Override
	public void readFromBuffer(ByteBuffer buff, int serializationOpt) throws UnsupportedEncodingException {
		landmarkId = buff.getInt();
		landmarkStoreId = buff.getInt();
		landmarkStoreIdSwapped = buff.getInt();
		
		latitude = buff.getDouble();
		longitude = buff.getDouble();
		altitude = buff.getDouble();
		
		name = ByteBufferUtils.readString(buff);

		extension = ByteBufferUtils.readString(buff);
		buildingFloor = ByteBufferUtils.readString(buff);
		buildingName = ByteBufferUtils.readString(buff);
		buildingRoom = ByteBufferUtils.readString(buff);
		buildingZone = ByteBufferUtils.readString(buff);
		streetName = ByteBufferUtils.readString(buff);
		streetNumber = ByteBufferUtils.readString(buff);
		postalCode = ByteBufferUtils.readString(buff);
		settlement = ByteBufferUtils.readString(buff);
		city = ByteBufferUtils.readString(buff);
		county = ByteBufferUtils.readString(buff);
		state = ByteBufferUtils.readString(buff);
		country = ByteBufferUtils.readString(buff);
		countryCode = ByteBufferUtils.readString(buff);
		district = ByteBufferUtils.readString(buff);
		crossing1 = ByteBufferUtils.readString(buff);
		crossing2 = ByteBufferUtils.readString(buff);
		segmentName = ByteBufferUtils.readString(buff);

		//read all contact fields
		int nContactFields = buff.getInt();
		// The count covers all contact types together. Each entry carries a type tag: 0 phone, 1
		// e-mail, 2 URL. Entries with any other tag are still read, so the position advances past
		// them, but they are dropped.
		for (int i = 0; i < nContactFields; i ++) {
			int contactFieldType = buff.getInt();
			String contactFieldName = ByteBufferUtils.readString(buff);
			String contactFieldValue = ByteBufferUtils.readString(buff);
			switch (contactFieldType) {
			case 0:
				//phone
				if (telephoneNumbers == null) {
					// Each list stays null until the first entry of its type arrives, so a
					// landmark without phones keeps telephoneNumbers null. Reading into a reused
					// instance appends to lists it already holds.
					telephoneNumbers = new ArrayList<Types.TKeyValue<String,String>>();
				}
				telephoneNumbers.add(new Types.TKeyValue<String, String>(contactFieldName, contactFieldValue));
				break;
			case 1:
				//e-mail
				if (emails == null) {
					emails = new ArrayList<Types.TKeyValue<String,String>>();
				}
				emails.add(new Types.TKeyValue<String, String>(contactFieldName, contactFieldValue));
				break;
			case 2:
				//url
				if (urls == null) {
					urls = new ArrayList<Types.TKeyValue<String,String>>();
				}
				urls.add(new Types.TKeyValue<String, String>(contactFieldName, contactFieldValue));
				break;
			}
		}

		description = ByteBufferUtils.readString(buff);

		//read extra info
		int extraInfoCount = buff.getInt();
		// A negative count makes this allocation throw NegativeArraySizeException.
		extraInfo = new String[extraInfoCount];
		for (int i = 0; i < extraInfo.length; i ++) {
			extraInfo[i] = ByteBufferUtils.readString(buff);
		}

		//iconId
		iconId = buff.getInt();

		//read the icon only if the flag is not set
		if ((serializationOpt & 2) == 0) {
			// The icon is present in the stream only when bit value 2 of serializationOpt is
			// clear, and the same options are passed on to the icon reader.
			icon = new R66Icon();
			icon.readFromBuffer(buff, serializationOpt);
		}

		distanceValue = ByteBufferUtils.readString(buff);
		distanceUnit = ByteBufferUtils.readString(buff);

		//formatted details
		formattedName = ByteBufferUtils.readString(buff);
		// Carriage returns become newlines and surrounding whitespace is trimmed; for example,
		// "Cafe" followed by a carriage return becomes "Cafe". The same normalization is applied
		// to every formatted string read below.
		formattedName = formattedName.replaceAll("\\r","\n").trim();

		formattedOneLineDetails = ByteBufferUtils.readString(buff);
		formattedOneLineDetails = formattedOneLineDetails.replaceAll("\\r","\n").trim();

		int detailsSize = buff.getInt();
		formattedDetails = new String[detailsSize];
		for (int i = 0; i < detailsSize; i++) {
			String line = ByteBufferUtils.readString(buff);
			line = line.replaceAll("\\r","\n").trim();
			formattedDetails[i] = line;
		}
		formattedShortDetails = ByteBufferUtils.readString(buff);
		formattedShortDetails = formattedShortDetails.replaceAll("\\r","\n").trim();
		
		// Derived after both parts are normalized: name "Cafe" with short details "Paris" gives
		// "Cafe, Paris", while empty short details leave just the name with no trailing comma.
		if (formattedShortDetails.length() > 0) {
			formattedNameAndShortDetails = formattedName + ", " + formattedShortDetails;
		} else {
			formattedNameAndShortDetails = formattedName;
		}
	}

	/**
	 * Emits IDs, coordinates, address strings, contacts, description, extra info, iconId and
	 * distance strings in the order readFromBuffer consumes them.
	 */
	@Override
	public void writeToBuffer(StreamWriter w, int serializationOpt) throws IOException {
		w.writeInt(landmarkId);
		w.writeInt(landmarkStoreId);
		w.writeInt(landmarkStoreIdSwapped);
		
		w.writeDouble(latitude);
		w.writeDouble(longitude);
		w.writeDouble(altitude);
		
		w.writeString(name);
		
		w.writeString(extension);
		w.writeString(buildingFloor);
		w.writeString(buildingName);
		w.writeString(buildingRoom);
		w.writeString(buildingZone);
		w.writeString(streetName);
		w.writeString(streetNumber);
		w.writeString(postalCode);
		w.writeString(settlement);
		w.writeString(city);
		w.writeString(county);
		w.writeString(state);
		w.writeString(country);
		w.writeString(countryCode);
		w.writeString(district);
		w.writeString(crossing1);
		w.writeString(crossing2);
		w.writeString(segmentName);

		int nPhoneContactFields = telephoneNumbers != null ? telephoneNumbers.size() : 0;
		int nEmailContactFields = emails != null ? emails.size() : 0;
		int nUrlContactFields = urls != null ? urls.size() : 0;
		
		// Null lists count as zero entries. Contacts go out grouped by type (phones, then e-mails,
		// then URLs), each with its tag, and the reader rebuilds the three lists by dispatching on
		// the tag rather than on position.
		int nContactFields = nPhoneContactFields + nEmailContactFields + nUrlContactFields;
		
		w.writeInt(nContactFields);
		
		for (int i = 0; i < nPhoneContactFields; i ++) {
			w.writeInt(0);
			Types.TKeyValue<String, String> contactField = telephoneNumbers.get(i);
			w.writeString(contactField.key);
			w.writeString(contactField.value);
		}
		
		for (int i = 0; i < nEmailContactFields; i ++) {
			w.writeInt(1);
			Types.TKeyValue<String, String> contactField = emails.get(i);
			w.writeString(contactField.key);
			w.writeString(contactField.value);
		}
		
		for (int i = 0; i < nUrlContactFields; i ++) {
			w.writeInt(2);
			Types.TKeyValue<String, String> contactField = urls.get(i);
			w.writeString(contactField.key);
			w.writeString(contactField.value);
		}
		
		w.writeString(description);
		
		//write extra info
		if (extraInfo != null) {
			w.writeInt(extraInfo.length);
			for (int i = 0; i < extraInfo.length; i ++) {
				w.writeString(extraInfo[i]);
			}
		} else {
			w.writeInt(0);
		}
		
		w.writeInt(iconId);
		
		w.writeString(distanceValue);
		w.writeString(distanceUnit);
	}

	/**
	 * The flags choose whether IDs, name and icon are taken, while coordinates and address strings
	 * are taken unconditionally. Strings, the icon and the contact entries are shared by
	 * reference. The phone and URL lists themselves belong to this instance.
	 */
	public void copyFrom(R66Landmark landmark, boolean copyIDs, boolean copyName, boolean copyIcon) {
		if (copyIDs) {
			landmarkId = landmark.landmarkId;
			landmarkStoreId = landmark.landmarkStoreId;
			landmarkStoreIdSwapped = landmark.landmarkStoreIdSwapped;
		}
		if (copyName) {
			name = landmark.name;
		}
		if (copyIcon) {
			icon = landmark.icon;
		}
		latitude = landmark.latitude;
		longitude = landmark.longitude;
		altitude = landmark.altitude;

		extension = landmark.extension;
		buildingFloor = landmark.buildingFloor;
		buildingName = landmark.buildingName;
		buildingRoom = landmark.buildingRoom;
		buildingZone = landmark.buildingZone;
		streetName = landmark.streetName;
		streetNumber = landmark.streetNumber;
		postalCode = landmark.postalCode;
		settlement = landmark.settlement;
		city = landmark.city;
		county = landmark.county;
		state = landmark.state;
		country = landmark.country;
		countryCode = landmark.countryCode;
		district = landmark.district;
		crossing1 = landmark.crossing1;
		crossing2 = landmark.crossing2;
		segmentName = landmark.segmentName;
		
		// A null source list nulls this one. Otherwise an existing list object is cleared and
		// refilled in place, so anything else holding that list sees the new contents.
		if (landmark.telephoneNumbers != null) {
			if (telephoneNumbers == null) {
				telephoneNumbers = new ArrayList<Types.TKeyValue<String,String>>();
			} else {
				telephoneNumbers.clear();
			}
			telephoneNumbers.addAll(landmark.telephoneNumbers);
		} else {
			telephoneNumbers = null;
		}
		
		if (landmark.urls != null) {
			if (urls == null) {
				urls = new ArrayList<Types.TKeyValue<String,String>>();
			}
			urls.clear();
			urls.addAll(landmark.urls);
		} else {
			urls = null;
		}
	}

	@Override
	public String toString() {
		// Multi-line dump covering IDs, coordinates, name and address strings; contacts, icon and
		// formatted strings are not included.
		return "R66Landmark{" +
				"landmarkId=" + landmarkId +
				"\n, landmarkStoreId=" + landmarkStoreId +
				"\n, landmarkStoreIdSwapped = "  + landmarkStoreIdSwapped +
				"\n, latitude=" + latitude +
				"\n, longitude=" + longitude +
				"\n, altitude=" + altitude +
				"\n, name='" + name + '\'' +
				"\n, extension='" + extension + '\'' +
				"\n, buildingFloor='" + buildingFloor + '\'' +
				"\n, buildingName='" + buildingName + '\'' +
				"\n, buildingRoom='" + buildingRoom + '\'' +
				"\n, buildingZone='" + buildingZone + '\'' +
				"\n, streetName='" + streetName + '\'' +
				"\n, streetNumber='" + streetNumber + '\'' +
				"\n, postalCode='" + postalCode + '\'' +
				"\n, settlement='" + settlement + '\'' +
				"\n, city='" + city + '\'' +
				"\n, county='" + county + '\'' +
				"\n, state='" + state + '\'' +
				"\n, country='" + country + '\'' +
				"\n, countryCode='" + countryCode + '\'' +
				"\n, district='" + district + '\'' +
				"\n, crossing1='" + crossing1 + '\'' +
				"\n, crossing2='" + crossing2 + '\'' +
				"\n, segmentName='" + segmentName + '\'' +
				"\n}";
	}


	/**
	 * convert a {@link Location} to a {@link R66Landmark}, by assembling a new landmark with the supplied location lat, lon, and alt
	 */
	public static final R66Landmark locationToLandmark(Location location) {
		// Unlike the Location constructor, this also copies altitude, and a null location yields
		// null instead of a landmark with invalid coordinates.
		R66Landmark lm = null;
		if (location != null) {
			lm = new R66Landmark();
			lm.latitude = location.getLatitude();
			lm.longitude = location.getLongitude();
			lm.altitude = location.getAltitude();
		}
		return lm;
	}
	
	public boolean isValid() {
		// Bounds are inclusive, so (90, 180) passes while the Double.MAX_VALUE marker fails. NaN
		// fails every comparison and is rejected too.
		return latitude >= -90.0 && latitude <= 90.0 && longitude >= -180.0 && longitude <= 180.0;
	}
	

	public void setName(String name) {
		this.name = name;
	}


	public void setFormattedName(String formattedName) {
		this.formattedName = formattedName;
	}

	public void parseFormattedDetailsFromCSVString(String CSVDetailsString) {
		// Null or empty input yields an empty array, never null.
		if (CSVDetailsString == null || CSVDetailsString.length() == 0) {
			formattedDetails = new String[0];
			return;
		}

		// String.split drops trailing empty strings, so "Room 4; Floor 2;" gives two entries,
		// trimmed to "Room 4" and "Floor 2". Empty entries in the middle are kept.
		formattedDetails = CSVDetailsString.split(";");
		for (int i = 0; i < formattedDetails.length; i++)
		{
			formattedDetails[i] = formattedDetails[i].replaceAll("\\r","\n").trim();
		}
	}

	public void setFormattedOneLineDetails(String formattedOneLineDetails) {
		// Normalized like values read from the buffer; a null argument throws
		// NullPointerException.
		this.formattedOneLineDetails = formattedOneLineDetails.replaceAll("\\r", "\n").trim();
	}

	/**
	 * Uses the same normalization as setFormattedOneLineDetails. formattedNameAndShortDetails is
	 * not refreshed here, so callers set it separately.
	 */
	public void setFormattedShortDetails(String formattedShortDetails) {
		this.formattedShortDetails = formattedShortDetails.replaceAll("\\r", "\n").trim();
	}

	public void setFormattedNameAndShortDetails(String formattedName, String formattedShortDetails) {
		// The emptiness test runs before normalization and the name is used as given, so short
		// details of a single space give "Cafe, " with the comma kept.
		if (formattedShortDetails.length() > 0) {
			this.formattedNameAndShortDetails = formattedName + ", " + formattedShortDetails.replaceAll("\\r", "\n").trim();
		} else {
			this.formattedNameAndShortDetails = formattedName;
		}
	}


	public String getFormattedNameAndShortDetails() {
		return formattedNameAndShortDetails;
	}

	/**
	 * Returns the internal array itself, so changes made by the caller show up in this landmark.
	 */
	public String[] getFormattedDetails() {
		return formattedDetails;
	}

	public String getFormattedOneLineDetails() {
		return formattedOneLineDetails;
	}

	public String getFormattedName() {
		return formattedName;
	}

	@Override
	public String getFilterableText() {
		// Lower-cases with the default locale, and a null formattedName filters as an empty
		// string.
		return formattedName != null ? formattedName.toLowerCase() : "";
	}
}
