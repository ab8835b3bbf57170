package com.zenrelor.maps5.search2.favourites;

import com.zenrelor.maps5.map.data.R66Landmark;

import java.util.List;

/**
 * Favourites store used by the search UI. The boolean mutators return true only when the backing
 * store accepted the change.
 */
public interface IFavouritesManager {
	
	/**
	 * Adds the landmark passed in parameters to favourites.
	 */
	boolean addFavourite(R66Landmark landmark);
	/**
	 * Removes the landmark passed in parameters from library.
	 */
	boolean removeFavourite(R66Landmark landmark);
	/**
	 * Removes the favourite at a position; false means nothing was removed.
	 */
	boolean removeFavourite(int index);
	/**
	 * Updates the landmark passed in parameters into library.
	 */
	boolean updateFavourite(R66Landmark landmark);
	/** 
	 * Gets the list of landmarks in the library.
	 */
	List<R66Landmark> getFavourites();
	
	/**
	 * Whether the landmark passed in parameters is in the favourite list.
	 */
	boolean isFavourite(R66Landmark landmark);
	
	/**
	 * Sets the filter-string (when searching through the favourite list), can be set to null to
	 * remove filter.
	 * @param filter
	 */
	void setFilter(String filter);
	
}
