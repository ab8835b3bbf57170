/*
 * An editing screen that loads one landmark into a form, lets the user change its name, address,
 * first phone number and first URL, and shows latitude, longitude and altitude read-only. The
 * landmark comes from the intent extra or, failing that, from parameters pushed to the application
 * instance. On save the form values are written back into that same landmark object, which is then
 * passed to the favourites manager as an add or an update, chosen by the action extra. After a
 * successful save the activity either exits the whole application or optionally opens the
 * favourites list, then finishes.
 */
package com.zenrelor.maps5.search2.favourites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.search2.SearchManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.Types;

import java.util.ArrayList;

/**
 * An activity that allows editing a favourite. Note that the favourite can be either
 * added as new or edited.
 * 
 */
public class EditFavouriteActivity extends R66Activity implements android.view.View.OnClickListener {

	private static final String TAG = "R66::EditFavouritesActivity";
	
	/**
	 * Intent extra keys and action values read in onCreate; a missing action extra falls back to
	 * ACTION_NONE.
	 */
	public static final String EXTRA_LANDMARK = "LANDMARK";
	public static final String EXTRA_ACTION = "ACTION";
	public static final int ACTION_NONE = 0;
	public static final int ACTION_NEW = 1;
	public static final int ACTION_EDIT = 2;
	public static final String SHOW_FAVOURITE_LIST_ON_SUCCESS = "SHOW_FAV";
	public static final String EXTRA_ENGINE_INIT_ON_THE_FLY = "EXTRA_ENGINE_INIT_ON_THE_FLY";
	
	private R66Landmark landmark;
	private EditText nameField;
	private EditText streetField;
	private EditText zipCodeField;
	private EditText cityField;
	private EditText stateField;
	private EditText countryField;
	private EditText phoneField;
	private EditText urlField;
	private EditText latitudeField;
	private EditText longitudeField;
	private EditText altitudeField;
	private Button saveButton;
	/**
	 * Index of the phone entry shown in the field, or -1 when the landmark had none, in which case
	 * a non-empty field becomes a new entry on save.
	 */
	private int usedPhoneNumberIdx = -1;
	private int usedUrlIdx = -1;
	private int action;
	private boolean engineInitOnTheFly;
	
	/**
	 * In whatever way this activity has been initiated, this field contains
	 * the favourites manager
	 */
	private IFavouritesManager favouritesManager;
	
	/**
	 * Whether to show the favourite list after successful creation/update
	 * of the favourite currentlty being edited.
	 */
	private boolean showListOnSuccess = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();
		// Defaults to true, and is later forced to false when the landmark is already a favourite.
		this.showListOnSuccess=i.getBooleanExtra(SHOW_FAVOURITE_LIST_ON_SUCCESS, true);
		this.action = i.getIntExtra(EXTRA_ACTION, ACTION_NONE);
		this.engineInitOnTheFly = i.getBooleanExtra(EXTRA_ENGINE_INIT_ON_THE_FLY, false);
		
		/* Sanity check */
		if (this.action == ACTION_NONE) {
			R66Log.error(this, "No action defined (ACTION_NONE)");
			finish();
		}
		
		/* Try to get the landmark from intent. If it's not there
		 * check if one was pushed to the application instance. */
		this.landmark = (R66Landmark) i.getSerializableExtra(EXTRA_LANDMARK);
		if (this.landmark == null) {
			// Fallback source: the first pushed parameter is taken to be the landmark.
			Object[] params = R66Application.getInstance().popParameters();
			if (params == null) {
				R66Log.error(this, "No landmark provided");
				finish();
				return;
			}
			this.landmark = (R66Landmark) params[0];
		}
		
		this.favouritesManager = SearchManager.getInstance().getFavouritesManager();
		// The manager decides membership with its own matching rule, so an edited copy of an
		// existing favourite also counts.
		if (this.favouritesManager.isFavourite(landmark)) {
			/* If the landmark being edited is a favourite already, don't show the
			 * favourites list after editing. */
			this.showListOnSuccess = false;
		}
		
		setContentView(R.layout.edit_favourite);
		setTitle(R.string.eStrTempEditFavorite);
		
		/* Get references to UI components */
		this.nameField = (EditText) this.findViewById(R.id.name_field);
		this.streetField = (EditText) this.findViewById(R.id.street_field);
        this.zipCodeField = (EditText) this.findViewById(R.id.zipcode_field);
        this.cityField = (EditText) this.findViewById(R.id.city_field);
        this.stateField = (EditText) this.findViewById(R.id.state_field);
        this.countryField = (EditText) this.findViewById(R.id.country_field);
        this.phoneField = (EditText) this.findViewById(R.id.phone_field);
        this.urlField = (EditText) this.findViewById(R.id.url_field);
        this.latitudeField = (EditText) this.findViewById(R.id.latitude_field);
        // The coordinate fields are disabled but still read on save, so they carry the original
        // values back into the landmark.
        this.latitudeField.setEnabled(false);
        /* Users shouldn't edit latitude, turn off the keyboard */
        this.latitudeField.setInputType(InputType.TYPE_NULL);
        this.longitudeField = (EditText) this.findViewById(R.id.longitude_field);
        this.longitudeField.setEnabled(false);
        this.longitudeField.setInputType(InputType.TYPE_NULL);
        this.altitudeField = (EditText) this.findViewById(R.id.altitude_field);
        this.altitudeField.setEnabled(false);
        this.altitudeField.setInputType(InputType.TYPE_NULL);
        this.saveButton = (Button) this.findViewById(R.id.save_button);
        this.saveButton.setOnClickListener(this);
        
        /* Fill in with the landmark data */
        populateFields(this.landmark);
	}
	
	/**
	 * The street field joins name and number with one space, for example "High Street" and "12"
	 * give "High Street 12"; when the name is null the field is left empty even if a number
	 * exists.
	 */
	private void populateFields(R66Landmark l) {
		this.nameField.setText(l.getFormattedName());
		
		this.streetField.setText((l.streetName == null) ? null : 
								 l.streetName + (l.streetNumber == null ? "" : (" " + l.streetNumber)));
		this.zipCodeField.setText(l.postalCode);
		this.cityField.setText(l.city);
		this.stateField.setText(l.state);
		this.countryField.setText(l.country);
		
		/* Show the first phone number */
		if (l.telephoneNumbers != null && l.telephoneNumbers.size() > 0) {
			// Only the first phone number and first URL are editable; any further entries are left
			// as they are.
			this.usedPhoneNumberIdx = 0;
			this.phoneField.setText(l.telephoneNumbers.get(this.usedPhoneNumberIdx).value);
		} else {
			this.usedPhoneNumberIdx = -1;
		}
		
		if (l.urls != null && l.urls.size() > 0) {
			this.usedUrlIdx = 0;
			this.urlField.setText(l.urls.get(this.usedUrlIdx).value);
		} else {
			this.usedUrlIdx = -1;
		}
		
		this.latitudeField.setText(String.valueOf(l.latitude));
		this.longitudeField.setText(String.valueOf(l.longitude));
		this.altitudeField.setText(String.valueOf(l.altitude));
	}

	@Override
	public void onClick(View view) {
		// Only the save button is handled; a failed save leaves the activity open.
		if (view == this.saveButton) {
			boolean saveOK = saveFavourite();
			if (saveOK) {
				// In this mode no result is set and the application is shut down instead of
				// returning.
				if (this.engineInitOnTheFly) {
					/* The engine was initialized on the fly, exit the application */
					R66Application.getInstance().exitApplication();
				} else {
					if (this.showListOnSuccess) {
						/* Start the FavouritesActivity. Further application flow is delegated to it */
					 	Intent intent = new Intent(this, FavouritesActivity.class);
					 	startActivity(intent);
					}
					// RESULT_OK is set only on this path, after the optional list screen has been
					// started.
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		}
	}

	/**
	 * Validates the form, copies it into the landmark and asks the manager to add or update it;
	 * returns false on a validation failure, a missing manager or a failed engine call.
	 */
	private boolean saveFavourite() {
		boolean rv = false;
		if (this.favouritesManager == null) {
			R66Log.debug(this, "Attempting to save favourite but FavouritesManager is not instantiated.");
			return false;
		}
		
		String latStr = this.latitudeField.getText().toString();
		String lonStr = this.longitudeField.getText().toString();
		String altStr = this.altitudeField.getText().toString();
		
		String nameStr = this.nameField.getText().toString();
		// Checks run in order name, latitude, longitude; the first empty one shows its message and
		// nothing is written to the landmark.
		if (nameStr.trim().length() == 0) {
			AppUtils.showMessage(this, R.string.eStrNameNotFilled, -1, false);
		} else if (latStr.trim().length() == 0) {
			AppUtils.showMessage(this, R.string.eStrLatitudeNotFilled, -1, false);
		} else if (lonStr.trim().length() == 0) {
			AppUtils.showMessage(this, R.string.eStrLongitudeNotFilled, -1, false);
		} else {
			// The landmark is changed in place before the manager call, so its edits remain in
			// memory even if that call fails.
			this.landmark.setName(nameStr);
			
			String streetStr = this.streetField.getText().toString();
			// The street field shows the name and number together: an unchanged number is split back
			// off, and a changed one now lives in streetName.
			if (landmark.streetName != null && landmark.streetNumber != null) {
				// Example: name "High Street", number "12" and field text "High Street 12" strips
				// back to "High Street" and keeps the number; field text "High Street 14" clears
				// the number and stores the whole text as the street name.
				String numberSuffix = " " + landmark.streetNumber;
				if (streetStr.endsWith(numberSuffix)) {
					streetStr = streetStr.substring(0, streetStr.length() - numberSuffix.length());
				} else {
					landmark.streetNumber = null;
				}
			}
			landmark.streetName = streetStr;
			landmark.postalCode = zipCodeField.getText().toString();
			landmark.city = cityField.getText().toString();
			landmark.state = this.stateField.getText().toString();
			landmark.country = this.countryField.getText().toString();
			
			String phoneFieldValue = this.phoneField.getText().toString();
			if (this.usedPhoneNumberIdx != -1) {
				// An existing entry is overwritten even when the field was emptied.
				landmark.telephoneNumbers.get(this.usedPhoneNumberIdx).value = phoneFieldValue;
			} else {
				if (phoneFieldValue != null && !(phoneFieldValue.equals(""))) {
					if (landmark.telephoneNumbers == null) {
						landmark.telephoneNumbers = new ArrayList<Types.TKeyValue<String, String>>();
					}
					// This branch only runs when the landmark had no phone numbers, so the
					// numbered suffix is always 1.
					String key = this.getString(R.string.eStrTelephone) + " " + (landmark.telephoneNumbers.size() + 1);
					landmark.telephoneNumbers.add(new Types.TKeyValue(key, phoneFieldValue));
				}
			}
			
			String urlFieldVal = this.urlField.getText().toString();
			if (this.usedUrlIdx != -1) {
				landmark.urls.get(this.usedUrlIdx).value = urlFieldVal;
			} else {
				if (urlFieldVal != null && !(urlFieldVal.equals("")) && !urlFieldVal.equals("http://")) {
					if (landmark.urls == null) {
						landmark.urls = new ArrayList<Types.TKeyValue<String, String>>();
					}
					String key = this.getString(R.string.eStrUrl) + " " + (landmark.urls.size() + 1);
					landmark.urls.add(new Types.TKeyValue(key, urlFieldVal));
				}
			}
			
			landmark.latitude = Double.valueOf(latStr);
			landmark.longitude = Double.valueOf(lonStr);
			
			// An empty altitude field keeps the landmark's previous altitude.
			if (altStr.trim().length() != 0) {
				landmark.altitude = Double.valueOf(altStr);
			}
			
			// With ACTION_NONE neither call is made and the result stays false.
			if (this.action == ACTION_NEW) {
				rv = this.favouritesManager.addFavourite(this.landmark);
			} else if (this.action == ACTION_EDIT) {
				rv = this.favouritesManager.updateFavourite(this.landmark);
			}
		}
		return rv;
	}

}
