/*
 * Landmark kept as a favourite, adding a phone, a url, a favourite id and home or office flags to
 * the R66Landmark fields. copyFrom fills it from any landmark.
 */
package com.zenrelor.maps5.map.data;

/**
 * Landmark favourite item
 */
public class R66FavouriteLandmark extends R66Landmark
{
	/**
	 * Phone number
	 */
	public String phone;

	/**
	 * Url address
	 */
	public String url;


	/**
	 * ID of favourite item
	 */
	public long favouriteId;

	/**
	 * Indicates if landmark is home
	 */
	public boolean isHome;

	/**
	 * Indicates if landmark is office
	 */
	public boolean isOffice;

	public R66FavouriteLandmark()
	{
		favouriteId = -1;

		isHome = false;
		isOffice = false;
	}

	@Override
	public boolean isValid() {

		// Validity here rests only on altitude being zero or more.
		return altitude >= 0;
	}

	/**
	 * Copies location and address fields; name and icon are copied only when their flags are set,
	 * so a caller can keep its own. favouriteId, isHome and isOffice are left unchanged.
	 */
	public void copyFrom(R66Landmark landmark_, boolean bCopyName_, boolean bCopyImage_)
	{
		landmarkId = landmark_.landmarkId;
		landmarkStoreId = landmark_.landmarkStoreId;
		latitude = landmark_.latitude;
		longitude = landmark_.longitude;
		altitude = landmark_.altitude;

		if(bCopyName_)
			name = landmark_.name;

		extension = landmark_.extension;
		buildingFloor = landmark_.buildingFloor;
		buildingName = landmark_.buildingName;
		buildingRoom = landmark_.buildingRoom;
		buildingZone = landmark_.buildingZone;
		streetName = landmark_.streetName;
		streetNumber = landmark_.streetNumber;
		postalCode = landmark_.postalCode;
		settlement = landmark_.settlement;
		city = landmark_.city;
		county = landmark_.county;
		state = landmark_.state;
		country = landmark_.country;
		countryCode = landmark_.countryCode;
		district = landmark_.district;
		crossing1 = landmark_.crossing1;
		crossing2 = landmark_.crossing2;
		segmentName = landmark_.segmentName;

		// Only the first telephone number and the first url are kept; a null or empty list gives
		// null.
		phone = (landmark_.telephoneNumbers != null) && (landmark_.telephoneNumbers.size() != 0) ? landmark_.telephoneNumbers.get(0).value : null;
		url = (landmark_.urls != null) && (landmark_.urls.size() != 0) ? landmark_.urls.get(0).value : null;

		if (bCopyImage_)
			icon = landmark_.icon;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
