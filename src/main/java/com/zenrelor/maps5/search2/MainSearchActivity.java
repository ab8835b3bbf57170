/*
 * Shows the search entry screen: a text box above a list that holds either search options or, once
 * the user types, the stored free-text history filtered by that text. onCreate reads the search
 * context from the intent, opens the history store and builds the view. The text watcher and key
 * handling switch the list between its two modes. Choosing an option starts its activity for
 * result, except address search, which first loads countries through the guided search helper and
 * continues from the countries-loaded or error callback. The helper listener is registered in
 * onPostResume and removed in onPause, and child results are passed back to this activity's
 * caller.
 */
package com.zenrelor.maps5.search2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66LandmarkCategory;
import com.zenrelor.maps5.map.landmark.LandmarkStoreManager;
import com.zenrelor.maps5.search2.address.BaseRecentsDBAdapter;
import com.zenrelor.maps5.search2.address.GuidedAddressSearchListener;
import com.zenrelor.maps5.search2.address.RecentsDBAdapter;
import com.zenrelor.maps5.search2.address.SearchAddressActivity;
import com.zenrelor.maps5.search2.contacts.ContactListActivity;
import com.zenrelor.maps5.search2.favourites.FavouritesActivity;
import com.zenrelor.maps5.search2.history.SearchHistoryActivity;
import com.zenrelor.maps5.search2.nearby.SearchPOIsActivity;
import com.zenrelor.maps5.search2.nearby.SearchablePOIsCategoriesAdapter;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.FilterableArrayAdapter;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.ActionListAdapter;
import com.zenrelor.maps5.widgets.ActionListOption;
import com.zenrelor.maps5.widgets.IntentAction;

import java.util.List;

/**
 * Implements low-level main search activity
 */
public class MainSearchActivity extends BaseSearchActivity
implements GuidedAddressSearchListener {
	private EditText searchText;
	private ImageButton searchButton;
	/**
	 * Rebuilt from the history store in onCreate and on each onResume, so entries added by
	 * startSearch show up after returning from a search.
	 */
	private FilterableArrayAdapter<String> searchHistoryAdapter;
	/**
	 * Assigned only when the address feature is on and the context is not along-route; the
	 * countries callback enables or disables it later.
	 */
	private ActionListOption searchAddressOption;
	private ListView listView;
	/**
	 * Holds either the along-route category adapter or a SearchListAdapter, and is put back into
	 * the list whenever free-text mode ends.
	 */
	private ArrayAdapter<?> searchOptionsAdapter;

	private RecentsDBAdapter freeTextHistoryStorage;
	/**
	 * True while the list shows history instead of options; item clicks, Enter and Back all branch
	 * on it.
	 */
	private boolean isFreeTextSearchMode = false;

	/**
	 * Kept in a field so switchToSearchOptionsMode can mute it while clearing the text.
	 */
	private CustomTextWatcher watcher = new CustomTextWatcher();

	/** Constants: the largest request code the support library's activities accept */
	public static final int SEARCH = 0xFFFF;

	/**
	 * Defines the search context (the reason the search is done)
	 */
	public static final String EXTRA_SEARCH_CONTEXT = "com.R66.android.EXTRA_SEARCH_CONTEXT";
	public static final byte SEARCH_CONTEXT_FULL = 0;
	public static final byte SEARCH_CONTEXT_AROUND = 1;
	public static final byte SEARCH_CONTEXT_ALONG_ROUTE = 2;

	/**
	 * Defines the reference point for the search
	 */
	public static final String SEARCH_REF_POINT = "ref_point";

	/**
	 * Set the search options
	 */
	public static final byte FEATURE_SEARCH_HISTORY = 1 << 0;
	public static final byte FEATURE_SEARCH_ADDRESS = 1 << 1;
	public static final byte FEATURE_SEARCH_POIS = 1 << 2;
	public static final byte FEATURE_SEARCH_CONTACTS = 1 << 3;
	public static final byte FEATURE_SEARCH_FAVORITES = 1 << 4;
	/**
	 * Combines all five bits, 1|2|4|8|16 = 31; every context other than along-route gets this set.
	 */
	public static final byte FEATURE_SEARCH_ALL = 0
												| FEATURE_SEARCH_HISTORY
												| FEATURE_SEARCH_ADDRESS
												| FEATURE_SEARCH_POIS
												| FEATURE_SEARCH_CONTACTS
												| FEATURE_SEARCH_FAVORITES;

	private byte searchContext;
	private byte searchFeatures;
	
	
	/**
	 * Set while an address selection waits for countries, and cleared by cancel, success or the
	 * final error; pending retries check it before running.
	 */
	private boolean waitingForCountries = false;
	/**
	 * The address action to start once the countries arrive.
	 */
	private IntentAction savedIntentAction;
	/**
	 * Online state sampled at each request; a failure after a request made while online is not
	 * retried.
	 */
	private boolean connectedWhenRequestedCountries;
	/**
	 * Reset to 0 on each address selection and incremented per request, which caps the requests at
	 * 10.
	 */
	private int loadCountriesRetries = 0;

	@Override
	public boolean needKeyboardVisible() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the engine the activity ends before any view or store is set up.
		if (!R66Application.getInstance().isEngineInitialized()) {
			finish();
			return;
		}
		
		// Determine the searches available as per the search context
		searchContext = getIntent().getByteExtra( EXTRA_SEARCH_CONTEXT, SEARCH_CONTEXT_FULL);
		// A missing extra falls back to the full context; along-route allows only the POI bit (4),
		// and every other value allows all features.
		switch (searchContext) {
			case SEARCH_CONTEXT_ALONG_ROUTE:
				searchFeatures = FEATURE_SEARCH_POIS;
				break;
		default:
			searchFeatures = FEATURE_SEARCH_ALL;
		}
		// Tells the engine whether results should follow the route, based on the context alone.
		Native.enableSearchAlongRoute(
				searchContext == SEARCH_CONTEXT_ALONG_ROUTE);
		
		// open database adapter and load all history free text entries
		freeTextHistoryStorage = new RecentsDBAdapter(this, BaseRecentsDBAdapter.Type.FREE_TEXT);
		// Opened before obtainArrayAdapter because the adapter reads all entries from it; it is
		// closed in onDestroy.
		freeTextHistoryStorage.open();
		searchHistoryAdapter = obtainArrayAdapter();

		// searchContext must already be set here, since it decides what the list contains.
		setContentView(buildSearchOptionsView());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

		String title;
		String hint;
		// -1 means no custom title was supplied; in that case the title and hint come from the
		// search context.
		int titleID = getTitle(-1);
		if (titleID != -1) {
			title = getString(titleID);
			hint = getString(R.string.eStrSearch);
		}
		else {
			switch (searchContext) {
			case SEARCH_CONTEXT_ALONG_ROUTE: {
				title = getString(R.string.eStrSearchAlongRoute);
				hint = getString(R.string.eStrAlongRoute);
				break;
			}
			case SEARCH_CONTEXT_AROUND: {
				title = SearchManager.getInstance().getSearchAroundTitle();
				hint = getString(R.string.eStrTempSearchAround);
				break;
			}
			default:
				title = hint = getString(R.string.eStrSearch);
			}
		}

		setTitle(title);
		setHint(hint);
		
		// Reloads the history and reapplies the current text as the filter, so the list stays in
		// step with the text box.
		searchHistoryAdapter = obtainArrayAdapter();
		if (listView != null) {
			if (isFreeTextSearchMode)
				listView.setAdapter(searchHistoryAdapter);
		}
		searchHistoryAdapter.getFilter().filter(searchText.getText().toString());
	}

	/**
	 * Retrieve the view that should have focus upon starting this activity
	 */
	@Override
	public View getDefaultFocusedView() {
		return searchText;
	}


	/**
	 * Builds search view. 
	 */
	private View buildSearchOptionsView() {
		View rootview = getLayoutInflater().inflate(R.layout.search_main, null);

		searchText = (EditText)rootview.findViewById(R.id.search_text);
		if (Build.VERSION.SDK_INT <= 4) {
			searchText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}

		String hint = getString(R.string.eStrSearch);
		setHint(hint);
		searchText.addTextChangedListener(watcher);

		searchButton = (ImageButton) rootview.findViewById(R.id.submit_button);
		// Stays disabled in options mode; switchToFreeTextSearchMode enables it.
		searchButton.setEnabled(false);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSearch(searchText.getText().toString());

			}
		});

		AdapterView.OnItemClickListener listViewListener;
		listView = (ListView)rootview.findViewById(R.id.search_dlg_list);

		// Along-route shows POI categories instead of options, and a click passes the item id to
		// searchAlongRoute.
		if (searchContext == SEARCH_CONTEXT_ALONG_ROUTE) {

			List<R66LandmarkCategory> list = LandmarkStoreManager.getInstance().getLandmarkStoreCategories(LandmarkStoreManager.TLandmarkStoreType.DEFAULT, false);
			SearchablePOIsCategoriesAdapter arrayAdapter = new SearchablePOIsCategoriesAdapter(this, list);
			searchOptionsAdapter = arrayAdapter;

			listViewListener =
					new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> paramAdapterView,
						View paramView, int paramInt, long paramLong) {
					if (isFreeTextSearchMode) {
						// In free-text mode the list holds the history adapter, so the position
						// indexes the filtered entries.
						startSearch(searchHistoryAdapter.getItem(paramInt));
					} else
						SearchManager.getInstance().searchAlongRoute(MainSearchActivity.this, (int)paramLong);
				}
			};
		} else {
			SearchListAdapter optionsAdapter = new SearchListAdapter(this);

			// Each set feature bit adds one option, in a fixed order: history, address, POIs,
			// contacts, favourites.
			if ((searchFeatures & FEATURE_SEARCH_HISTORY) != 0) {
				optionsAdapter.addSearchOption(R.string.eStrHistory, IconIDs.CUiSearch.sRecents, SearchHistoryActivity.class);
			}

			if ((searchFeatures & FEATURE_SEARCH_ADDRESS) != 0) {
				// Kept in a field so onAddressSearchCountriesListLoaded can toggle it later.
				searchAddressOption = optionsAdapter.addSearchOption(R.string.eStrAddress,
						IconIDs.CUiSearch.sAddress, SearchAddressActivity.class);

				// disable option until search is initialized properly
				if (!SearchManager.getInstance().getGuidedSearchHelper().isSearchEnabled()) {
						searchAddressOption.setEnabled(false);
				}
			}

			if ((searchFeatures & FEATURE_SEARCH_POIS) != 0) {
				optionsAdapter.addSearchOption(R.string.eStrPOI, IconIDs.CUiSearch.sPois, SearchPOIsActivity.class);
			}

			if ((searchFeatures & FEATURE_SEARCH_CONTACTS) != 0) {
				optionsAdapter.addSearchOption(R.string.eStrContacts, IconIDs.CUiSearch.sContacts, ContactListActivity.class);
			}

			if ((searchFeatures & FEATURE_SEARCH_FAVORITES) != 0) {
				optionsAdapter.addSearchOption(R.string.eNStrFavorites, IconIDs.CUiSearch.sFavourites, FavouritesActivity.class);
			}

			searchOptionsAdapter = optionsAdapter;
			listViewListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (isFreeTextSearchMode) {
						startSearch(searchHistoryAdapter.getItem(position));
					} else
						searchOptionSelected((ActionListOption)listView.getItemAtPosition(position));
				}	
			};
		}

		listView.setAdapter(searchOptionsAdapter);
		listView.setOnItemClickListener(listViewListener);
		// Touching the list hides the keyboard through the base class listener.
		listView.setOnTouchListener(getKeyboardHideOnTouchListener());

		return rootview;
	}

	/**
	 * Sets the hint, padded with leading spaces so it starts after the search icon.
	 */
	private void setHint(String hint) {
		int width = getResources().getDimensionPixelSize(R.dimen.listItemImageML) + UIUtils.IconSizes.listItem.size;
		String s = " ";
		// Spaces are appended until their measured width exceeds the icon margin plus the icon
		// size. For example, with a width of 40 px and 6 px per space, 6 spaces measure 36 px, so
		// a seventh is added and the 42 px prefix ends the loop.
		while (searchText.getPaint().measureText(s) <= width) {
			s += " ";
		}
	    searchText.setHint(s+hint);
	}

	@Override
	protected void onDestroy() {
		if (freeTextHistoryStorage != null)
			freeTextHistoryStorage.close();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPostResume() {
		// Registered here and removed in onPause, so helper callbacks arrive only while the
		// activity is resumed.
		SearchManager.getInstance().getGuidedSearchHelper().addListener(this);
		super.onPostResume();
		// Redraws the rows so that changes in enabled state become visible.
		listView.invalidateViews();
	}	

	public void searchOptionSelected(final ActionListOption option) {

		IntentAction action = (IntentAction) option.getAction();

		// in case of address search we need gui params
		if (action.getIntent() != null) {
			SearchManager.getInstance().getGuidedSearchHelper();
			boolean countriesLoaded = false;
			// countriesLoaded is false, so the option labelled with the address string always
			// takes the loading path; every other option starts at once.
			if (getString(R.string.eStrAddress).equals(option.getLabel()) && !countriesLoaded) {
				// display progress (label, no determinate))
				setDlgProgressText(getString(R.string.eStrProcessing));
				setDlgProgressIndeterminate(true);
				setDlgProgresOnCancel(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						System.out.println("~~~ DLG CANCELED");
						waitingForCountries = false;
						setDlgProgressVisibility(false);
					}					
				});
				setDlgProgressVisibility(true);

				// reset number retries and load countries
				loadCountriesRetries = 0;
				// The countries callback or the error handler continues from this request.
				loadCountries();
				savedIntentAction = action;
			} else {
				startNewSearch(action);
			}
		} else {
			// Options without an intent only show a not-implemented notice.
			AppUtils.showNotImplemented(this);
		}
	}

	/** 
	 * Signals search engine to prepare and load countries. 
	 */
	private void loadCountries() {
		loadCountriesRetries++;
		// Recorded for each attempt so onSearchError can apply its retry rule.
		connectedWhenRequestedCountries = Native.isOnline();
		SearchManager.getInstance().getGuidedSearchHelper().prepareNewSearch();
		waitingForCountries = true;
	}

	private void switchToFreeTextSearchMode() {
		// Shows history instead of options, enables the submit button and removes the search icon
		// from the text box.
		isFreeTextSearchMode = true;
		listView.setAdapter(searchHistoryAdapter);
		searchButton.setEnabled(true);

		searchText.setCompoundDrawables(null, null, null, null);
		searchText.invalidate();
		searchText.requestFocus();
		searchText.setSelected(true);
	}

	private void switchToSearchOptionsMode() {
		listView.setAdapter(searchOptionsAdapter);
		searchButton.setEnabled(false);
		// Muted so that clearing the text does not run onTextChanged while the mode flag is still
		// true, which would call this method again.
		watcher.setEnabled(false);
		searchText.setText("");
		watcher.setEnabled(true);
		searchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_background, 0, 0, 0);
		searchText.invalidate();
		isFreeTextSearchMode = false;

	}

	public void startSearch(String value) {
		// Stores the text in history before handing it to the search manager, so it is listed on
		// return.
		freeTextHistoryStorage.insertEntry(value);
		SearchManager.getInstance().freeTextSearch(this, value);
	}

	/**
	 * Handles enter and back keys while in free text search mode
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
			
		if (isFreeTextSearchMode) {
			// Enter starts a search only on key release and consumes the event.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				startSearch(searchText.getText().toString());
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back is consumed on both press and release, but only the release switches modes,
				// so the activity stays open. In options mode Back falls through to the default
				// handling.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switchToSearchOptionsMode();
				}
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			// A child that returns data ends this screen with that result; without data the result
			// code is set and the screen stays open.
			if (data != null) {
				setResult(resultCode, data);
				finish();
			} else
				setResult(resultCode);
	}

	@Override
	protected void onPause() {
		SearchManager.getInstance().getGuidedSearchHelper().removeListener(this);
		super.onPause();
	}

	@Override
	public void onAddressSearchCitiesListLoaded(int result) {
		// do nothing when listening
	}

	@Override
	public void onAddressSearchCountriesListLoaded(int result) {
		// Along-route has no address option, so the callback does nothing in that context.
		if (searchContext != SEARCH_CONTEXT_ALONG_ROUTE) {
			if (!SearchManager.getInstance().getGuidedSearchHelper().isSearchEnabled()) {
				searchAddressOption.setEnabled(false);
			} else {
				searchAddressOption.setEnabled(true);
			}
			searchOptionsAdapter.notifyDataSetInvalidated();
			listView.invalidateViews();

			// continue loading of guided option
			if (waitingForCountries) {
				// Only a pending address selection hides the progress and starts the saved action.
				waitingForCountries = false;
				setDlgProgressVisibility(false);
				startNewSearch(savedIntentAction);
			}
		}
	}

	/**
	 * Starts the search activity of the given action, passing reference point and title.
	 * @param action
	 */
	private void startNewSearch(IntentAction action) {
		Intent intent = action.getIntent();
		// Copies the caller's reference point into the child intent.
		intent.putExtra(SEARCH_REF_POINT, getIntent().getSerializableExtra("ref_point"));
		// set the title
		int titleID = getTitle(-1);
		if (titleID != -1) {
			intent.putExtra("com.R66.android.search.title", titleID);
		}

		// Uses SEARCH as the request code, so the result comes back through onActivityResult.
		startActivityForResult(intent, SEARCH);
	}

	@Override
	public void onAddressSearchStreetsListLoaded(int result) {
		// do nothing when listening
	}

	@Override
	public void onAddressSearchCrossingsListLoaded(int result) {
		// do nothing when listening
	}

	@Override
	public void onAddressSearchHouseNumbersListLoaded(int result) {
		// do nothing when listening
	}

	@Override
	public void onSearchError(int result) {
		// Errors matter only while countries are awaited. A retry is made after 500 ms while
		// online mode is on, the request was made offline and fewer than 10 requests have been
		// sent; after the tenth request fails, the screen gives up.
		if (waitingForCountries) {
			// if we are online and was not requested when offline and number of retries are not beyond limit 
			if ( Native.getOnlineMode() && !connectedWhenRequestedCountries && loadCountriesRetries < 10) {
				// retry after half sec...
				R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Rechecked because the dialog may have been cancelled during the delay.
						if (waitingForCountries)
							loadCountries();
					}	
				}, 500);

			} else {
				// Giving up shows the no-connection error in online mode and the engine's error
				// code otherwise.
				waitingForCountries = false;
				setDlgProgressVisibility(false);
				
				if (Native.getOnlineMode()) {
					AppUtils.showError(this, R66Error.KNoConnection.intValue, false);	
				} else {
					AppUtils.showError(this, result, false);					
				}
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false ignores the system search request.
		return false;
	}

	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Creates an adapter over all stored free text history entries.
	 * @return
	 */
	private FilterableArrayAdapter<String> obtainArrayAdapter() {
		// Resource 0 goes unused because getView inflates its own row for every item.
		return new FilterableArrayAdapter<String>(this, 0, freeTextHistoryStorage.getAllEntries()) {

			@Override
			public View getView(final int itemP, final View viewP, final ViewGroup parentP) {
				View view = getLayoutInflater().inflate(R.layout.list_item_simple, null);
				TextView t = (TextView) view.findViewById(R.id.list_item_text);
				if (t != null) {
					// The text is left unset if the layout lacks the text view.
					t.setText(getItem(itemP));
				}
				return view;
			}
		};
	}

	@Override
	public int getTitle(int defaultTitle) {
		return super.getTitle(defaultTitle);
	}

	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////

	class SearchListAdapter extends ActionListAdapter {

		// customized search list adapter
		public SearchListAdapter(final Context context) {
			super(context);
		}

		@Override
		public boolean isEnabled(int paramInt) {
			// Disabled options, such as address before the countries load, cannot be clicked.
			return ((ActionListOption)getItem(paramInt)).isEnabled();
		}

		public ActionListOption addSearchOption(int strResId, IconIDs.IconID icon, Class<? extends Activity> clazz) {
			Intent intent = new Intent(getContext(), clazz);
			// Each option's intent carries the base activity's resultRequested flag under
			// REQUEST_RESPONSE.
			intent.putExtra("REQUEST_RESPONSE", resultRequested());
			
			ActionListOption option = new ActionListOption(getContext().getString(strResId), icon.getIconId(),
					new IntentAction(getContext(), intent));
	    	add(option);
	    	return option;
	    }
	}

	/**
	 * Extended text watcher that could be disabled
	 */
	private class CustomTextWatcher implements TextWatcher {

		private boolean enabled = true;
		
		/**
		 * Sets enabled status.
		 * @param enabledP true if enabled
		 */
		public void setEnabled(final boolean enabledP) {
			enabled = enabledP;
		}

		@Override
		public void afterTextChanged(final Editable sP) {
			// Filtering runs even while muted, so the history list matches the text after
			// programmatic changes too.
			searchHistoryAdapter.getFilter().filter(sP); // still filters even if disabled
			if (enabled) {
				// The first non-empty text in options mode switches the list to history.
				if (!isFreeTextSearchMode && sP.length() != 0) {
					switchToFreeTextSearchMode();
				}
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence sP, final int startP, final int countP, final int afterP) {
		}

		@Override
		public void onTextChanged(final CharSequence sP, final int startP, final int beforeP, final int countP) {
			if (enabled) {
				// Text cleared to empty while in free-text mode returns the list to options.
				if (isFreeTextSearchMode && startP + countP == 0 && sP.length() == 0) {
					switchToSearchOptionsMode();
				}
			}
		}
	}
}
