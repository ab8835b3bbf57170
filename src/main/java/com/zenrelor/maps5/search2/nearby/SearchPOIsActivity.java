/*
 * Shows the default landmark store's categories in one list and starts a nearby search when a
 * category is tapped. The locale the list was built under survives activity recreation through the
 * saved-state bundle, together with the selected row position. When onConfigurationChanged sees a
 * different locale, it resets the title, clears the store's category cache and builds a new
 * adapter.
 */
package com.zenrelor.maps5.search2.nearby;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.data.R66LandmarkCategory;
import com.zenrelor.maps5.map.landmark.LandmarkStoreManager;
import com.zenrelor.maps5.search2.BaseSearchActivity;
import com.zenrelor.maps5.search2.SearchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchPOIsActivity extends BaseSearchActivity {

	private ListView listView;
	private static final String LOCALE_KEY="LOCALE";
	private static final String SELECTED_ITEM_POSITION="SELECTED";
	private Locale currentLocale=null;
	
	public void onCreate(Bundle savedInstanceState) {
		// The bundle is null on a fresh start, and may also lack the key; in both cases the locale
		// of the current configuration is used.
		if(savedInstanceState!=null){
			currentLocale = (Locale) savedInstanceState.getSerializable(LOCALE_KEY);
		}
		if (currentLocale==null){
			currentLocale=getResources().getConfiguration().locale;
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list);
		setTitle(getTitle(R.string.eStrPOI));

		listView = (ListView) findViewById(R.id.generic_list);
		
		// listView must be assigned before this call, because createAdapter sets the adapter and
		// click listener on it.
		createAdapter();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (listView!=null){
			// getSelectedItemPosition gives AdapterView.INVALID_POSITION (-1) when no row is
			// selected, and that value is stored as is.
			int selectedItemPosition = listView.getSelectedItemPosition();
			outState.putInt(SELECTED_ITEM_POSITION, selectedItemPosition);
		}
		outState.putSerializable(LOCALE_KEY, currentLocale);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (listView!=null){
			// getInt returns 0 when the key is absent, which selects the first row.
			int selectedItemPosition = savedInstanceState.getInt(SELECTED_ITEM_POSITION);
			listView.setSelection(selectedItemPosition);
		}
	}

	@Override
	public View getDefaultFocusedView() {
		return null;
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Locales are compared with equals, so a change that keeps the same language and country
		// leaves the list untouched.
		if (!newConfig.locale.equals(currentLocale)){
			currentLocale=newConfig.locale;
	        setTitle(getTitle(R.string.eStrPOI));
	        // we must clear the local store
	        LandmarkStoreManager.getInstance().clearLandmarkCategoriesCache(LandmarkStoreManager.TLandmarkStoreType.DEFAULT);
	        // The cache is cleared before createAdapter, so the category list is requested from
	        // the store again after the locale switch.
	        createAdapter();
		}
    }
	
	public void createAdapter(){
		List<R66LandmarkCategory> readOnlyCategoryList = LandmarkStoreManager.getInstance().getLandmarkStoreCategories(LandmarkStoreManager.TLandmarkStoreType.DEFAULT, false);
		// The copy gives the ArrayAdapter a list of its own, so adapter changes do not touch the
		// list returned by the store.
		List<R66LandmarkCategory> categoryList = new ArrayList<R66LandmarkCategory>(readOnlyCategoryList);

		listView.setAdapter(new SearchablePOIsCategoriesAdapter(this, categoryList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				// id comes from SearchablePOIsCategoriesAdapter.getItemId, which is the category
				// id; it is narrowed to int, and the row position is not used.
				SearchManager.getInstance().searchNearby(SearchPOIsActivity.this, (int)id);
			}
		});
	}
}
