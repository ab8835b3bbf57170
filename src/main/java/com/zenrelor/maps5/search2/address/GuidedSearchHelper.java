/*
 * Keeps Java-side copies of the lists produced by a native, step-by-step address search (country,
 * city, street, crossing, house number) and relays its results to registered listeners. Each
 * load*List call sets searchInProgress and asks native code for a filtered list. The matching
 * on*Loaded method, or onSearchError, clears the flag and notifies every listener, and each
 * on*Loaded method also drops its cached list. The get* methods lazily decode the native byte
 * buffers and keep the result until a later set*, load* or callback nulls it; the *Loaded() checks
 * report exactly that. Choosing a value at one level clears the cached lists below it.
 */
package com.zenrelor.maps5.search2.address;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ByteBufferUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GuidedSearchHelper
{
	private List<Country> countries;

	private List<ListItem> cities;

	private List<ListItem> streets;

	private List<ListItem> crossings;

	private List<ListItem> houseNumbers;
	
	/**
	 * Online state at the last country fetch; when it differs from the current state, getCountries
	 * fetches the list again.
	 */
	private boolean offboardCountries;

	/**
	 * Notified in registration order by each callback; a listener must not add or remove listeners
	 * from inside a callback, since the for-each loop would then throw
	 * ConcurrentModificationException.
	 */
	private List<GuidedAddressSearchListener> listeners = new ArrayList<GuidedAddressSearchListener>();
	
	private boolean searchInProgress;

	public void addListener(GuidedAddressSearchListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(GuidedAddressSearchListener listener)
	{
		listeners.remove(listener);
	}

	public boolean isSearchEnabled()
	{
		return Native.isAddressSearchEnabled();
	}

	public List<Country> getCountries()
	{
		boolean isOnline = R66Application.getInstance().getOnlineModeHandler().isOnline();
		// Refetches when nothing is cached, when native code reports no selected country, or when
		// the online state changed since the last fetch; the selected-country check calls into
		// native code on every call.
		if(countries == null || getSelectedCountry() == null || offboardCountries != isOnline) 
		{
			byte[] data = Native.getCountriesForGuidedAddressSearch();
			countries = Country.readListFromBuffer(data);
			offboardCountries = isOnline;
		}
		return countries;
	}

	public Country getSelectedCountry()
	{
		Country country = null;
		// Null from native code means no country is selected, and null is returned.
		byte[] data = Native.getSelectedCountryForGuidedAddressSearch();
		if(data != null)
		{
			country = Country.readFromBuffer(data);
		}
		return country;
	}

	public List<ListItem> getCities()
	{
		if(cities == null)
		{
			byte[] data = Native.getCitiesForGuidedAddressSearch();
			cities = new ArrayList<ListItem>();

			// A null buffer leaves an empty list cached, so getCities does not ask native code
			// again until cities is cleared.
			if(data != null)
			{
				// Buffer layout: an int count in native byte order, then for each city a string
				// read by ByteBufferUtils followed by an int icon id.
				ByteBuffer buff = ByteBuffer.wrap(data);
				buff.order(ByteOrder.nativeOrder());
				int resultsNumber = buff.getInt();
				for(int i = 0; i < resultsNumber; ++i)
				{
					try
					{
						String cityName = ByteBufferUtils.readString(buff);
						int iconId = buff.getInt();
						// The index is the entry's position in the native list, so a city dropped
						// in the catch below leaves a gap rather than shifting later indices.
						cities.add(new ListItem(cityName, i, iconId));
					}
					catch(UnsupportedEncodingException e)
					{

						e.printStackTrace();
					}
				}
			}
		}
		return cities;
	}

	public List<ListItem> getStreets()
	{
		if(streets == null)
		{
			byte[] data = Native.getStreetsForGuidedAddressSearch();
			List<String> unsortedList = ByteBufferUtils.readStringListFromBuffer(data);
			streets = new ArrayList<ListItem>();
			for(int i = 0; i < unsortedList.size(); i++)
			{
				// Each item keeps its position in the list read from the native buffer as its
				// index.
				streets.add(new ListItem(unsortedList.get(i), i));
			}
		}
		return streets;
	}

	public List<ListItem> getCrossings()
	{
		if(crossings == null)
		{
			byte[] data = Native.getCrossingsForGuidedAddressSearch();
			List<String> unsortedList = ByteBufferUtils.readStringListFromBuffer(data);
			crossings = new ArrayList<ListItem>();
			for(int i = 0; i < unsortedList.size(); i++)
			{
				crossings.add(new ListItem(unsortedList.get(i), i));
			}
			
		}
		return crossings;
	}

	public List<ListItem> getHouseNumbers()
	{
		if(houseNumbers == null)
		{
			byte[] data = Native.getHouseNumbersForGuidedAddressSearch();
			List<String> unsortedList = ByteBufferUtils.readStringListFromBuffer(data);
			houseNumbers = new ArrayList<ListItem>();
			for(int i = 0; i < unsortedList.size(); i++)
			{
				houseNumbers.add(new ListItem(unsortedList.get(i), i));
			}
			
		}
		return houseNumbers;
	}

	public int loadCountriesList(String filter)
	{
		int res = 0;
		// Only sets the flag and starts the native load; the flag stays set until a countries
		// callback or onSearchError arrives.
		searchInProgress = true;
		res = Native.loadAddressSearchCoutriesList(filter);
	
		return res;
	}

	public int loadCitiesList(String filter)
	{
		// Clearing both caches first makes citiesLoaded and streetsLoaded report false until the
		// new results are fetched.
		cities = null;
		streets = null;
		int res = 0;
		searchInProgress = true;
		res = Native.loadAddressSearchCitiesList(filter);
		// On -35 the loaded callback fires at once with result 0, clearing the flag and notifying
		// listeners as if the load had finished.
		if (res == -35)
		{
			onAddressSearchCitiesListLoaded(0);
		}
		return res;
	}

	public int loadStreetsList(String filter)
	{
		int res = 0;
		searchInProgress = true;
		res = Native.loadAddressSearchStreetsList(filter);
		if (res == -35)
		{
			onAddressSearchStreetsListLoaded(0);
		}
		return res;
	}

	public int loadCrossingsList(String filter)
	{
		int res = 0;
		searchInProgress = true;
		res = Native.loadAddressSearchCrossingsList(filter);
		if (res == -35)
		{
			onAddressSearchCrossingsListLoaded(0);
		}
		return res;
	}

	public int loadHouseNumbersList(String filter)
	{
		int res = 0;
		searchInProgress = true;
		res =  Native.loadAddressSearchHouseNumbersList(filter);
		if (res == -35)
		{
			onAddressSearchHouseNumbersListLoaded(0);
		}
		return res;
	}

	public int setCountry(int index)
	{
		// Selecting a country also starts a city load with an empty filter; the returned code is
		// that of the selection, not of the load.
		int res = Native.setCountryForGuidedAddressSearch(index);
		loadCitiesList("");
		return res;
	}

	public int setCity(int index)
	{
		// A new city makes the cached streets stale.
		streets = null;
		int res = Native.setCityForGuidedAddressSearch(index);
		return res;
	}

	public int setStreet(int index)
	{
		// A new street makes the cached crossings stale.
		crossings = null;
		return Native.setStreetForGuidedAddressSearch(index);
	}

	public int setCrossing(int index)
	{
		return Native.setCrossingForGuidedAddressSearch(index);
	}

	public int setHouseNumber(int index)
	{
		return Native.setHouseNumberForGuidedAddressSearch(index);
	}

	public void prepareNewSearch()
	{
		// Java caches are cleared before the native search state is reset.
		reset();
		Native.prepareNewGuidedAddressSearch();
	}

	public void reset()
	{
		countries = null;
		cities = null;
		streets = null;
		crossings = null;
	}

	public void onAddressSearchCountriesListLoaded(int result)
	{
		// Nulling the cache makes the next getCountries call read the new native list.
		countries  = null;
		searchInProgress = false;
		for(GuidedAddressSearchListener listener : listeners)
		{
			listener.onAddressSearchCountriesListLoaded(result);
		}
	}

	public void onAddressSearchCitiesListLoaded(int result)
	{
		cities = null;
		searchInProgress = false;
		for(GuidedAddressSearchListener listener : listeners)
		{
			listener.onAddressSearchCitiesListLoaded(result);
		}
	}

	public void onAddressSearchStreetsListLoaded(int result)
	{
		streets = null;
		searchInProgress = false;
		for(GuidedAddressSearchListener listener : listeners)
		{
			listener.onAddressSearchStreetsListLoaded(result);
		}
	}

	public void onAddressSearchCrossingsListLoaded(int result)
	{
		crossings = null;
		searchInProgress = false;
		for(GuidedAddressSearchListener listener : listeners)
		{
			listener.onAddressSearchCrossingsListLoaded(result);
		}
	}

	public void onAddressSearchHouseNumbersListLoaded(int result)
	{
		houseNumbers = null;
		searchInProgress = false;
		for(GuidedAddressSearchListener listener : listeners)
		{
			listener.onAddressSearchHouseNumbersListLoaded(result);
		}
	}

	public boolean streetsLoaded()
	{
		return streets != null;
	}

	public boolean citiesLoaded()
	{
		return cities != null;
	}

	public boolean crossingsLoaded()
	{
		return crossings != null;
	}

	public boolean houseNumbersLoaded()
	{
		return houseNumbers != null;
	}

	public void cancel()
	{
		Native.cancelGuidedAddressSearch();
	}

	public void onSearchError(int code)
	{
		// Errors go through the same listener loop as the loaded callbacks but leave every cached
		// list as it is.
		R66Log.error(this, "Address search error ", code);
		searchInProgress = false;
		for(GuidedAddressSearchListener listener : listeners)
		{
			listener.onSearchError(code);
		}
		
	}
	
	public boolean isSearchInProgress()
	{
		return searchInProgress;
	} 
	
}
