/*
 * An address-entry screen with four cascading fields: city, street, house number and crossing. A
 * user edit in a field, seen by FilterTextWatcher, hides the hint list and asks the guided search
 * helper to load matches for the typed filter. The refresh*List methods rebuild the per-field
 * HintListAdapter from the controller's current hint lists and carry the selected index over.
 * Picking a hint fills the field, clears the fields that depend on it, enables the next one and
 * moves focus, and onFocusChange then swaps the list's adapter. The controller is registered with
 * the helper only between onPostResume and onPause, and editTextChangedInternally keeps
 * programmatic setText calls from starting new searches.
 */
package com.zenrelor.maps5.search2.address;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.map.data.WGSPoint;
import com.zenrelor.maps5.search2.BaseSearchActivity;
import com.zenrelor.maps5.search2.LocationDetailsActivity;
import com.zenrelor.maps5.search2.SearchManager;
import com.zenrelor.maps5.util.WGS84Util;

import java.util.Collections;
import java.util.List;

/**
 * Serves as the click listener of the shared hint list and the focus listener of all four text
 * fields, so one list shows whichever field's hints are current.
 */
public class SearchAddressActivity extends BaseSearchActivity 
implements AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	private EditText cityTextView;
	private EditText streetTextView;
	private EditText numberTextView;
	private EditText crossingTextView;

	private ImageView flagIcon;
	private ImageView submit;

	private ListView hintList;

	private HintListAdapter streetHintAdapter;
	private HintListAdapter houseNumberHintAdapter;
	private HintListAdapter cityHintAdapter;
	private HintListAdapter crossingHintAdapter;

	private View loadingInfo;
	private View focused;

	/**
	 * Last non-empty or accepted hint lists per field, kept so the old results stay on screen
	 * while a narrowed filter that found nothing is reloaded.
	 */
	private List<ListItem> lastStreetResults = Collections.EMPTY_LIST;
	private List<ListItem> lastCityResults = Collections.EMPTY_LIST;
	private List<ListItem> lastCrossingResults = Collections.EMPTY_LIST;
	private List<ListItem> lastHouseNumberResults = Collections.EMPTY_LIST;

	private AddressSearchController controller = new AddressSearchController(this);

	/**
	 * -1 means nothing chosen; for street, number and crossing it also decides whether gaining
	 * focus starts a fresh load with an empty filter.
	 */
	private int selectedCityIndex = -1;
	private int selectedStreetIndex =-1;
	private int selectedHouseNumberIndex = -1;
	private int selectedCrossingIndex = -1;

	/**
	 * True only while setTextAndBypassChangeListener runs; afterTextChanged fires synchronously
	 * inside setText and checks it to skip starting a search.
	 */
	private boolean editTextChangedInternally;

	/**
	 * Drives which selection getLandmark returns, the default focus, and the field refocused after
	 * resume.
	 */
	private View lastFocusedField;

	@Override
	public boolean needKeyboardVisible() {
		return true;
	}

	private void clear(EditText txt){
		setTextAndBypassChangeListener(txt, "");
	}

	/**
	 * Worked case: picking city row 2 stores index 2, empties street, number and crossing, resets
	 * their indices to -1, enables street and focuses it; onFocusChange for street then pushes the
	 * city to the controller and loads all streets.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		setSubmitEnabled(true);
		if(focused != null) {
			Object text = adapterView.getAdapter().getItem(pos);
			if(text != null)
				setTextAndBypassChangeListener((EditText)focused, text.toString());
			if(focused == cityTextView) {
				selectedCityIndex = pos;
				cityHintAdapter.setSelectedIndex(selectedCityIndex);
				setTextAndBypassChangeListener(crossingTextView, "");
				setTextAndBypassChangeListener(streetTextView, "");
				setTextAndBypassChangeListener(numberTextView, "");
				setEnabled(streetTextView, true);
				selectedStreetIndex = -1;
				selectedCrossingIndex = -1;
				selectedHouseNumberIndex = -1;
				streetTextView.requestFocus();
			}
			else if(focused == streetTextView) {
				selectedStreetIndex = pos;
				streetHintAdapter.setSelectedIndex(selectedStreetIndex);
				setTextAndBypassChangeListener(crossingTextView, "");
				setTextAndBypassChangeListener(numberTextView, "");
				setEnabled(numberTextView, true);
				setEnabled(crossingTextView, true);
				selectedCrossingIndex = -1;
				selectedHouseNumberIndex = -1;
				numberTextView.requestFocus();
			}
			else if(focused == numberTextView) {
				// House number and crossing exclude each other: choosing one clears the other's
				// text, so getLandmark never mixes them.
				selectedHouseNumberIndex = pos;
				houseNumberHintAdapter.setSelectedIndex(selectedHouseNumberIndex);
				controller.setSelectedHouseNumberIndex(selectedHouseNumberIndex);
				setTextAndBypassChangeListener(crossingTextView, "");
			}
			else if(focused == crossingTextView) {
				selectedCrossingIndex = pos;
				crossingHintAdapter.setSelectedIndex(selectedCrossingIndex);
				controller.setSelectedCrossingIndex(selectedCrossingIndex);
				setTextAndBypassChangeListener(numberTextView, "");
			}
		}
	}

	/**
	 * Swaps the list to the focused field's adapter and restores the parent field's text from its
	 * adapter; a load that returns non-zero exits early and skips showing the keyboard.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus) {
			focused = view;
			if(focused == cityTextView) {
				// clicked on the city field
				hintList.setAdapter(cityHintAdapter);
				lastFocusedField = cityTextView;
			}
			else if(focused == streetTextView) {
				// clicked on the street field
				hintList.setAdapter(streetHintAdapter);
				lastFocusedField = streetTextView;
				// restore selected city in city textbox
				if(cityHintAdapter.getSelectedIndex() != -1) {
					selectedCityIndex = cityHintAdapter.getSelectedIndex();
					controller.setSelectedCityIndex(selectedCityIndex);
					ListItem item = cityHintAdapter.getItem(selectedCityIndex);
					setTextAndBypassChangeListener(cityTextView, item.getName());
				}

				// refresh the current list
				setSubmitEnabled(true);
				// With no street chosen yet, focusing street loads the unfiltered street list.
				if(selectedStreetIndex == -1) {
					hideList();
					int res = controller.getSearchHelper().loadStreetsList("");
					if(res != 0) {
						// an error occured performing the query - return immediately
						return;
					}
				}
			}
			else if(focused == numberTextView) {
				submit.setEnabled(true);
				submit.setFocusable(true);
				// clicked on the house number field
				hintList.setAdapter(houseNumberHintAdapter);
				// restore selected street city in street textbox
				if(streetHintAdapter.getSelectedIndex() != -1) {
					selectedStreetIndex = streetHintAdapter.getSelectedIndex();
					controller.setSelectedStreetIndex(selectedStreetIndex);
					ListItem item = streetHintAdapter.getItem(selectedStreetIndex);
					setTextAndBypassChangeListener(streetTextView, item.getName());
				}
				
				// Focusing the number field drops any crossing choice, mirroring the crossing
				// branch below.
				selectedCrossingIndex = -1;
				setTextAndBypassChangeListener(crossingTextView, "");
				lastFocusedField = numberTextView;

				if(selectedHouseNumberIndex == -1) {
					hideList();
					int res = controller.getSearchHelper().loadHouseNumbersList("");
					if(res != 0) {
						// an error occured performing the query - return immediately
						return;
					}
				}
			}
			else if(focused == crossingTextView) {
				// clicked on the crossing textbox
				hintList.setAdapter(crossingHintAdapter);
				// restore selected street city in street textbox
				if(streetHintAdapter.getSelectedIndex() != -1) {
					selectedStreetIndex = streetHintAdapter.getSelectedIndex();
					ListItem item = streetHintAdapter.getItem(selectedStreetIndex);
					setTextAndBypassChangeListener(streetTextView, item.getName());
				}
				// Called outside the check, so -1 reaches the controller when the street list is
				// empty.
				controller.setSelectedStreetIndex(selectedStreetIndex);
				selectedHouseNumberIndex = -1;
				setTextAndBypassChangeListener(numberTextView, "");
				lastFocusedField = crossingTextView;

				if(selectedCrossingIndex == -1) {
					hideList();
					int res = controller.getSearchHelper().loadCrossingsList("");
					if(res != 0) {
						// an error occured performing the query - return immediately
						return;
					}
				}

			}
			// Skipped by the early returns above, so the keyboard stays hidden when a load fails.
			if(hintList.getAdapter() != null && focused instanceof EditText) {
				getKeyboardHandler().showKeyboard();
			}
		}
	}

	/**
	 * updates a textbox without the change listener starting a new search
	 */
	public void setTextAndBypassChangeListener(EditText txt, String value) {
		editTextChangedInternally = true;
		txt.setText(value);
		editTextChangedInternally = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run first because every later step uses the fields it looks up; only the
		// city field starts enabled, the others open up as parents are chosen.
		super.onCreate(savedInstanceState); 

		initViews();
		hintList.setOnItemClickListener(this);
		hintList.setOnTouchListener(getKeyboardHideOnTouchListener());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.submitPressed();
			}
		});
		setSubmitEnabled(false);
		hintList.setTextFilterEnabled(false); // do not allow on-the-fly filtering
		flagIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				controller.flagIconPressed();
			}
		});
		setUpEditText(cityTextView, true);
		setUpEditText(streetTextView, false);
		setUpEditText(crossingTextView, false);
		setUpEditText(numberTextView, false);
		// Only city and street get the Next handler, since they are the fields whose next field
		// can be disabled.
		setUpEditorActionListener(cityTextView);
		setUpEditorActionListener(streetTextView);
		initAdapters();
		controller.loadSettings();
	}

	/**
	 * on the "next" action, hides the loading info and the keyboard
	 * when the field following the specified one is disabled
	 */
	void setUpEditorActionListener(EditText txt) {
		txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// When the next field is still disabled there is nowhere for Next to move, so the
				// loading indicator and keyboard are dismissed instead.
				if(i == EditorInfo.IME_ACTION_NEXT) {
					if(textView == cityTextView && !streetTextView.isEnabled()) {
						setLoadingInfoVisibility(View.GONE);
						getKeyboardHandler().hideKeyboard();
					}
					if(textView == streetTextView && !numberTextView.isEnabled() && !crossingTextView.isEnabled()) {
						setLoadingInfoVisibility(View.GONE);
						getKeyboardHandler().hideKeyboard();
					}
				}
				return false; //returns false to allow other ActionListeners to see the event as well
			}
		});
	}

	/**
	 * Focusability is toggled with enabled state so a disabled field cannot take focus by touch or
	 * key navigation.
	 */
	private void setEnabled(EditText txt, boolean enabled) {
		txt.setEnabled(enabled);
		txt.setFocusable(enabled);
		txt.setFocusableInTouchMode(enabled);
	}

	private void setUpEditText(EditText txt, boolean enabled) {
		txt.setOnFocusChangeListener(this);
		txt.addTextChangedListener(new FilterTextWatcher(txt));
		txt.setEnabled(enabled);
		txt.setFocusable(enabled);
		txt.setFocusableInTouchMode(enabled);
	}

	private void initViews() {
		// Notifies the controller before the layout is inflated; the loading view is looked up on
		// the activity, the rest on the inflated view.
		controller.viewCreated();

		View v = getLayoutInflater().inflate(R.layout.search2_address, null);
		setContentView(v);

		loadingInfo = findViewById(R.id.loading_info);

		cityTextView = (EditText) v.findViewById(R.id.city);
		streetTextView = (EditText) v.findViewById(R.id.street);
		crossingTextView = (EditText) v.findViewById(R.id.crossing);
		numberTextView = (EditText) v.findViewById(R.id.street_number);
		flagIcon = (ImageView) v.findViewById(R.id.flag_icon);
		submit = (ImageView) v.findViewById(R.id.submit_button);
		hintList = (ListView)v.findViewById(R.id.recent_list);
		setTitle(getTitle(R.string.eStrAddress));
	}

	@Override
	public View getDefaultFocusedView() {
		return lastFocusedField != null ? lastFocusedField : cityTextView;
	}

	/**
	 * The controller is added as helper listener before super so it hears results from this point
	 * on; onPause removes it.
	 */
	@Override
	protected void onPostResume() {
		
		GuidedSearchHelper helper = SearchManager.getInstance().getGuidedSearchHelper();
		helper.addListener(controller);		
		super.onPostResume();
		hintList.invalidateViews();
		// A search still running from before the pause keeps the list disabled behind the loading
		// indicator.
		if(helper.isSearchInProgress()) {
			hideList();
		}
		else {
			showList();
		}
		// The focused field is saved first because refreshHouseNumberList can move focus to
		// crossing, which rewrites lastFocusedField through onFocusChange.
		View focused = lastFocusedField;
		refreshCityList(false);
		refreshCrossingList();
		refreshHouseNumberList();
		// Street is refreshed last and enables or disables number and crossing from the street
		// list size.
		refreshStreetList();
		if(focused != null) {
			focused.requestFocus();
		}
	}

	@Override
	protected void onPause() {
		SearchManager.getInstance().getGuidedSearchHelper().removeListener(controller);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		controller.viewDestroyed();
		super.onDestroy();
	}

	/**
	 * returns the landmark for the last focused field
	 */
	private R66Landmark getLandmark() {
		R66Landmark result = null;
		if(lastFocusedField == numberTextView) {
			result = controller.getSelectedHouseNumber();
			// check if selected house number is valid, if not try to use the selected street
			if(result == null) {
				result = controller.getSelectedStreet();
			}
		}
		else if(lastFocusedField == crossingTextView) {
			if(selectedCrossingIndex > 0) {
				result = controller.getSelectedCrossing();
			}
			// check if selected crossing is valid, if not try to use the selected street
			if(result == null) {
				result = controller.getSelectedStreet();
			}
		}
		else if(lastFocusedField == streetTextView) {
			result = controller.getSelectedStreet();
			// check if selected street is valid, if not try to use the selected city
			if(result == null) {
				result = controller.getSelectedCity();
			}
		}
		else if(lastFocusedField == cityTextView) {
			result = controller.getSelectedCity();
		}
		return result;
	}

	/**
	 * Sends the current landmark to the landmark details
	 */
	public void showLandmarkDetails() {
		R66Landmark landmark = getLandmark();
		if(landmark != null) {
			// Distance is computed against the search reference point before the landmark is
			// pushed as the details activity's parameter.
			WGSPoint reference  = SearchManager.getInstance().getReferencePoint(); 
			WGS84Util.updateDistance(landmark, reference);

			Intent intent = new Intent(this, LocationDetailsActivity.class);
			R66Application.getInstance().pushParameters(landmark);
			startActivity(intent);
		}
	}

	/**
	 * override this function to handle how results are passed from the search activity
	 */
	protected void returnResultAndFinish() {
		R66Landmark landmark = getLandmark();
		if(landmark != null) {
			super.returnResultAndFinish(landmark);
		}
	}

	private void initAdapters() {
		// Each adapter wraps the controller's list itself, so clearing an adapter empties that
		// list.
		cityHintAdapter = new HintListAdapter(controller.getHintCityList());
		streetHintAdapter = new HintListAdapter(controller.getHintStreetList());
		crossingHintAdapter = new HintListAdapter(controller.getHintCrossingList());
		houseNumberHintAdapter = new HintListAdapter(controller.getHintHouseNumberList());
	}

	/**
	 * When the filter matched nothing, the text is cut back to the last valid filter (typed
	 * "abcx", last valid "abc" gives "abc" with the cursor at 3) or cleared, old results stay
	 * shown and a reload runs with the trimmed text.
	 */
	public void refreshCityList(boolean activate) {
		List<ListItem> cityList;
		cityList = controller.getHintCityList();
		if(cityList.size() == 0 && cityTextView.getText().length() > 0) {
			String currentFilter = cityTextView.getText().toString();
			String lastValidFilter = Native.getLastValidSearchCityFilter();
			if(lastValidFilter != null && currentFilter.startsWith(lastValidFilter)) {
				//bypass the listener so the TextWatcher does not start a new search
				setTextAndBypassChangeListener(cityTextView, lastValidFilter);
				Selection.setSelection(cityTextView.getText(), lastValidFilter.length());
			}
			else {
				setTextAndBypassChangeListener(cityTextView, "");
			}
			cityList = lastCityResults;
			hideList();
			controller.getSearchHelper().loadCitiesList(cityTextView.getText().toString());
		}
		else {
			lastCityResults = cityList;
		}
		// The index comes from the old adapter; if the new list is shorter, e.g. index 7 against 3
		// items, the new adapter's getSelectedIndex clamps it to 0.
		selectedCityIndex = cityHintAdapter.getSelectedIndex();
		cityHintAdapter = new HintListAdapter(cityList);
		cityHintAdapter.setSelectedIndex(selectedCityIndex);
		controller.setSelectedCityIndex(selectedCityIndex);

		// Street enablement and the list swap happen only for activate calls while the city field
		// has focus.
		if(activate && focused == cityTextView) {
			setEnabled(streetTextView, cityList.size() == 0 ? false : true);
			hintList.setAdapter(cityHintAdapter);
			hintList.invalidate();
		}
	}

	/**
	 * Same trim-and-reload rule as refreshCityList, using the street filter.
	 */
	public void refreshStreetList() {
		List<ListItem> streetList;
		streetList = controller.getHintStreetList();
		if(streetList.size() == 0 && streetTextView.getText().length() > 0) {
			String currentFilter = streetTextView.getText().toString();
			String lastValidFilter = Native.getLastValidSearchStreetFilter();
			if(lastValidFilter != null && currentFilter.startsWith(lastValidFilter)) {
				//bypass the listener so the TextWatcher does not start a new search
				setTextAndBypassChangeListener(streetTextView, lastValidFilter);
				Selection.setSelection(streetTextView.getText(), lastValidFilter.length());
			}
			else {
				setTextAndBypassChangeListener(streetTextView, "");
			}
			streetList = lastStreetResults;

			hideList();
			controller.getSearchHelper().loadStreetsList(streetTextView.getText().toString());
		}
		else {
			lastStreetResults = streetList;
		}
		selectedStreetIndex = streetHintAdapter.getSelectedIndex();
		streetHintAdapter = new HintListAdapter(streetList);
		streetHintAdapter.setSelectedIndex(selectedStreetIndex);
		controller.setSelectedStreetIndex(selectedStreetIndex);
		// Unlike the city case this is not focus-gated: an empty street list always disables
		// number and crossing.
		setEnabled(numberTextView, streetList.size() == 0 ? false : true);
		setEnabled(crossingTextView, streetList.size() == 0 ? false : true);
		if(focused == streetTextView) {
			hintList.setAdapter(streetHintAdapter);
			hintList.invalidate();
		}
	}

	/**
	 * Same trim-and-reload rule, for crossings; it does not change any field's enabled state.
	 */
	public void refreshCrossingList() {
		List<ListItem> crossingList;
		crossingList = controller.getHintCrossingList();
		if(crossingList.size() == 0 && crossingTextView.getText().length() > 0) {
			String currentFilter = crossingTextView.getText().toString();
			String lastValidFilter = Native.getLastValidSearchCrossingFilter();
			if(lastValidFilter != null && currentFilter.startsWith(lastValidFilter)) {
				//bypass the listener so the TextWatcher does not start a new search
				setTextAndBypassChangeListener(crossingTextView, lastValidFilter);
				Selection.setSelection(crossingTextView.getText(), lastValidFilter.length());
			}
			else {
				setTextAndBypassChangeListener(crossingTextView, "");
			}
			crossingList = lastCrossingResults;

			hideList();
			controller.getSearchHelper().loadCrossingsList(crossingTextView.getText().toString());
		}
		else {
			lastCrossingResults = crossingList;
		}
		selectedCrossingIndex = crossingHintAdapter.getSelectedIndex();
		crossingHintAdapter = new HintListAdapter(crossingList);
		crossingHintAdapter.setSelectedIndex(selectedCrossingIndex);
		controller.setSelectedCrossingIndex(selectedCrossingIndex);
		if(focused == crossingTextView) {
			hintList.setAdapter(crossingHintAdapter);
			hintList.invalidate();
		}
	}

	/**
	 * Same trim-and-reload rule, for house numbers.
	 */
	public void refreshHouseNumberList() {
		List<ListItem> houseNumberList;
		houseNumberList = controller.getHintHouseNumberList();
		if(houseNumberList.size() == 0 && numberTextView.getText().length() > 0) {
			String currentFilter = numberTextView.getText().toString();
			String lastValidFilter = Native.getLastValidSearchHouseNumberFilter();
			if(lastValidFilter != null && currentFilter.startsWith(lastValidFilter)) {
				//bypass the listener so the TextWatcher does not start a new search
				setTextAndBypassChangeListener(numberTextView, lastValidFilter);
				Selection.setSelection(numberTextView.getText(), lastValidFilter.length());
			}
			else {
				setTextAndBypassChangeListener(numberTextView, "");
			}
			houseNumberList = lastHouseNumberResults;
			hideList();
			controller.getSearchHelper().loadHouseNumbersList(numberTextView.getText().toString());
		}
		else {
			lastHouseNumberResults = houseNumberList;
			// An empty result for an empty filter means the street has no numbers, so focus moves
			// to crossing before the number field is disabled, since a focused view is being
			// turned off.
			if(houseNumberList.size() == 0 && focused == numberTextView) {
				crossingTextView.requestFocus();
				setEnabled(numberTextView, false);
			}
		}
		selectedHouseNumberIndex = houseNumberHintAdapter.getSelectedIndex();
		houseNumberHintAdapter = new HintListAdapter(houseNumberList);
		houseNumberHintAdapter.setSelectedIndex(selectedHouseNumberIndex);
		controller.setSelectedHouseNumberIndex(selectedHouseNumberIndex);
		if(focused == numberTextView) {
			hintList.setAdapter(houseNumberHintAdapter);
			hintList.invalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The controller gets the first chance at the result; the base class handles it only when
		// the controller returns false.
		if(!controller.subactivityFinished(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empties all four hint lists and shows the new flag; setting the city text goes through the
	 * TextWatcher, so it also clears dependent fields and starts a city search with an empty
	 * filter.
	 */
	public void selectedCountryChanged(Drawable flagImage) {
		if(streetHintAdapter != null) {
			streetHintAdapter.clear();
		}
		if(crossingHintAdapter != null) {
			crossingHintAdapter.clear();
		}
		if(houseNumberHintAdapter != null) {
			houseNumberHintAdapter.clear();
		}
		if(cityHintAdapter != null) {
			cityHintAdapter.clear();
		}
		flagIcon.setImageDrawable(flagImage);
		if(focused != cityTextView) {
			cityTextView.requestFocus();
			cityTextView.setText("");
		}
		else {
			cityTextView.setText("");
		}
		setSubmitEnabled(false);
	}

	/**
	 * Undoes hideList and also removes the loading indicator.
	 */
	public void showList() {
		setLoadingInfoVisibility(View.GONE);
		hintList.setVisibility(View.VISIBLE);
		hintList.setClickable(true);
		hintList.setEnabled(true);
	}

	/**
	 * The list stays visible but ignores clicks while the loading indicator shows.
	 */
	public void hideList() {
		setLoadingInfoVisibility(View.VISIBLE);
		hintList.setClickable(false);
		hintList.setEnabled(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		int keyCode = event.getKeyCode();

		// Only key-up of Enter is consumed; it steps city to street to number, and submits from
		// number or crossing. Key-down still goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			handled = true;
			if(focused == cityTextView) {
				streetTextView.requestFocus();
			}
			else if(focused == streetTextView) {
				numberTextView.requestFocus();
			}
			else if(focused == numberTextView  || 
					focused == crossingTextView) {
				setLoadingInfoVisibility(View.GONE);
				controller.submitPressed();
			}
		}
		else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	private void setSubmitEnabled(boolean enabled) {
		submit.setEnabled(enabled);
		submit.setFocusable(enabled);
	}

	/**
	 * Resource id 0 is passed because getView inflates its own row layout.
	 */
	class HintListAdapter extends ArrayAdapter<ListItem> {
		private int selectedIndex = -1;

		HintListAdapter(List<ListItem> objects) {
			super(SearchAddressActivity.this, 0, objects);  
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}
		
		/**
		 * Worked values: 0 items gives -1; index -1 or 5 with 4 items gives 0; index 2 with 4
		 * items gives 2.
		 */
		public int getSelectedIndex() {
			return  getCount() == 0 ? -1 : 
					(selectedIndex == -1 || selectedIndex >= getCount() ? 0 : selectedIndex);
		}

		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			ListItem item = getItem(position);  
			// Recycled rows are reused; only icon visibility and text are rebound.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.list_item_icon, null);
			}
 
			TextView t = (TextView)convertView.findViewById(R.id.bb_option_name);
			ImageView img = (ImageView)convertView.findViewById(R.id.bb_option_img);

			if(item.hasIcon()) {
				img.setVisibility(View.VISIBLE);
				// A bitmap is built from the item's icon id on every bind.
				R66Icon icon = new R66Icon(item.getIconId());
				img.setImageBitmap(icon.createBitmap());
			}
			else {
				img.setVisibility(View.GONE);
			}

			if(t != null)
				t.setText(getItem(position).getName());
			return convertView;         
		}
	}

	/**
	 * Shared by the list show/hide paths and the Next and Enter handlers.
	 */
	public void setLoadingInfoVisibility(int visibility) {
		loadingInfo.setVisibility(visibility);
		loadingInfo.invalidate();
	}

	/**
	 * One watcher per field, bound to it so afterTextChanged knows which level changed.
	 */
	private class FilterTextWatcher implements TextWatcher {
		private EditText view;

		private FilterTextWatcher(EditText view) {
			this.view = view;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Programmatic changes never search; for number or crossing they enable submit, e.g.
			// when picking one clears the other.
			if(editTextChangedInternally) {
				if(editTextChangedInternally && (view == numberTextView || view == crossingTextView)) {
					setSubmitEnabled(true);
				}
			}
			else {
				HintListAdapter hintAdapter = (HintListAdapter) hintList.getAdapter();
				if(hintAdapter != null) {
					if(view == focused) {
					}
				}
				// A user edit in city wipes street, crossing and number (internally, so no
				// cascade), empties their lists and starts a city search; indices reset and street
				// is disabled only when the load call returns 0.
				if(view == cityTextView) {
					clear(streetTextView);
					clear(crossingTextView);
					clear(numberTextView);
					setEnabled(numberTextView, false);
					setEnabled(crossingTextView, false);
					streetHintAdapter.clear();
					houseNumberHintAdapter.clear();
					crossingHintAdapter.clear();
					hideList();
					int res = controller.getSearchHelper().loadCitiesList(s.toString());
					if(res == 0) {
						selectedCityIndex = -1;
						selectedStreetIndex = -1;
						selectedCrossingIndex = -1;
						selectedHouseNumberIndex = -1;
						setEnabled(streetTextView, false);
					}
				}
				else if(view == streetTextView) {					
					// A street edit clears the levels below it in the same way, leaving city
					// untouched.
					clear(crossingTextView);
					clear(numberTextView);
					houseNumberHintAdapter.clear();
					crossingHintAdapter.clear();
					hideList();
					int res = controller.getSearchHelper().loadStreetsList(s.toString());
					if(res == 0) {
						selectedStreetIndex = -1;
						selectedCrossingIndex = -1;
						selectedHouseNumberIndex = -1;
						setEnabled(numberTextView, false);
						setEnabled(crossingTextView, false);
					}
				}
				else if(view == crossingTextView && focused == view) {
					hideList();
					controller.getSearchHelper().loadCrossingsList(s.toString());
				}
				else if(view == numberTextView && focused == view) {
					hideList();
					controller.getSearchHelper().loadHouseNumbersList(s.toString());
				}
			}
		}
	}

	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
