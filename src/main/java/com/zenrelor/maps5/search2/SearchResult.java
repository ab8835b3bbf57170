/*
 * Indexed, removable list of landmark results plus a description, shown by the adapter.
 */
package com.zenrelor.maps5.search2;

import com.zenrelor.maps5.map.data.R66Landmark;

public interface SearchResult {
	
	public int getCount();
	public R66Landmark getResultAt(int n);
	public void removeResultAt(int n);
	public String getDescription();

}
