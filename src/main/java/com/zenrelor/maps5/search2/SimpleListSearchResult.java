/*
 * Wraps the given list and description without copying; removeResultAt changes the caller's list
 * and shifts later indices down by one.
 */
package com.zenrelor.maps5.search2;

import com.zenrelor.maps5.map.data.R66Landmark;

import java.util.List;

public class SimpleListSearchResult implements SearchResult {

	private List<R66Landmark> myResults;
	private String myDescription;
	
	public SimpleListSearchResult(List<R66Landmark> results, String description) {
		myResults = results;
		myDescription = description;
	}
	@Override
	public int getCount() {
		return myResults.size();
	}

	@Override
	public R66Landmark getResultAt(int n) {
		return myResults.get(n);
	}

	@Override
	public void removeResultAt(int n) {
		myResults.remove(n);
	}

	@Override
	public String getDescription() {
		return myDescription;
	}

}
