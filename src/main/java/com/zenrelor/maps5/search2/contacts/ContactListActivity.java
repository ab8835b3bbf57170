/*
 * Shows the device's contacts, sorted by display name, each with its first formatted postal
 * address, and lets the user either pick one (returning its id) or locate it on the map. onCreate
 * queries the contacts, and onResume rebuilds the list, looking up each contact's addresses
 * through AddressHelper. Tapping a contact locates it in one of three ways: from its stored
 * coordinates through the native formatter, through an address search, or through a chooser dialog
 * when it has several addresses. When the search reports no results, a dialog offers a guided
 * search; once its countries list loads, the address form opens, and the landmark it returns is
 * saved back into the contact's address. Clicks and long-clicks set selectedContactId, which the
 * context menu and dialogs read later; startLocate sets addressToLocate, which onActivityResult
 * reads.
 */
package com.zenrelor.maps5.search2.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.gen.IconIDs.IconID;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.map.data.WGSPoint;
import com.zenrelor.maps5.search2.ISearchActivityWrapper;
import com.zenrelor.maps5.search2.LocationDetailsActivity;
import com.zenrelor.maps5.search2.R66SearchActivity;
import com.zenrelor.maps5.search2.SearchManager;
import com.zenrelor.maps5.search2.MainSearchActivity;
import com.zenrelor.maps5.search2.TabbedScrollAdapter;
import com.zenrelor.maps5.search2.address.GuidedAddressSearchListener;
import com.zenrelor.maps5.search2.address.SearchAddressActivity;
import com.zenrelor.maps5.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Serves as its own search wrapper and item click handler, and as a guided address search
 * listener, so the guided search helper can call back into it.
 */
public class ContactListActivity extends R66SearchActivity implements
		ISearchActivityWrapper, OnItemClickListener, OnItemLongClickListener,
		GuidedAddressSearchListener {

	public final static String LOCATE_CONTACT = "LOCATE_CONTACT";

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on these to decide
	 * whether to refresh the list or save a located address.
	 */
	public final static int REQ_INSERT = 0;
	public final static int REQ_EDIT = 1;
	public final static int REQ_DELETE = 2;

	public final static int REQ_LOCATE_USING_SEARCH_ADDRESS_FORM = 4;

	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog.
	 */
	public final static int DLG_CHOOSE_ADDRESS_TO_LOCATE = 0;
	public final static int DLG_DELETE_CONTACT = 1;
	public final static int DLG_ADDRESS_NOT_VALID = 2;

	private TabbedScrollAdapter mAdapter;
	private Cursor cursor;
	private ListView listView;
	private TextView filterTextView;
	/**
	 * Contact _ID as a decimal string; set on click or long-click and read later by the context
	 * menu, the chooser and the delete dialog, so it must be set before any of them runs.
	 */
	private String selectedContactId;
	/**
	 * True when launched with ACTION_PICK: a tap then returns the contact id instead of locating
	 * it, and no context menu is registered.
	 */
	private boolean isSelectContactAction = false;
	/**
	 * Address handed to the last address search; onActivityResult uses its id to store the located
	 * result.
	 */
	private PostalAddressField addressToLocate;

	/**
	 * Looks the list up once and caches it, so the keyboard-hiding touch listener is attached only
	 * once.
	 */
	private ListView getListView() {
		if (listView == null) {
			listView = (ListView) findViewById(R.id.tabbed_list);
			listView.setOnTouchListener(getKeyboardHideOnTouchListener());
		}
		return listView;
	}

	@Override
	public void onCreate(Bundle icicle) {
		isSelectContactAction = getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_PICK);
		super.onCreate(icicle);

		setUpView();
		if (!isSelectContactAction)
			registerForContextMenu(getListView());
		getListView().setSelection(0);

		prepareItemLongClickListener();
		prepareItemClickListener();

		setTitle(getTitle(R.string.eStrContacts));
	}

	@Override
	public View getDefaultFocusedView() {
		return this.filterTextView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list on every resume, so address changes made in other screens show up when
		// returning here.
		updateAdapter();
	};

	@SuppressWarnings("deprecation")
	private void setUpView() {
		this.setContentView(R.layout.tabbed_scroll);
		getListView().setDrawingCacheEnabled(false);

		// A null projection returns all contact columns; sorting by display name fixes the order
		// the list rows follow.
		cursor = getContentResolver().query(Contacts.CONTENT_URI, null, null,
				null, Contacts.DISPLAY_NAME);
		// A managed cursor is deactivated and requeried by the activity along with its lifecycle
		// (deprecated API).
		startManagingCursor(cursor);
	}

	/**
	 * Builds one ContactListItem per cursor row. The address is the first postal field with a
	 * non-null formattedAddress, or null if there is none; AddressHelper is queried once per
	 * contact, so the cost grows with the number of contacts.
	 */
	private void updateAdapter() {
		ViewGroup scroll = (ViewGroup) this.findViewById(R.id.tabbed_scroll);
		int nameColIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
		int idColIdx = cursor.getColumnIndex(Contacts._ID);
		List<ContactListItem> contactNames = new ArrayList<ContactListItem>(
				cursor.getCount());
		ListIterator<PostalAddressField> pafIter;
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String contactName = cursor.getString(nameColIdx);
			long contactId = cursor.getLong(idColIdx);
			String address = null;
			List<PostalAddressField> addrList = AddressHelper.getPostalAddressFields(this, Long.toString(contactId));
			pafIter = addrList.listIterator();
			while (pafIter.hasNext()) {
				PostalAddressField paf = pafIter.next();
				if (paf.formattedAddress != null) {
					address = paf.formattedAddress;
				    break;
				}
			}
			contactNames.add(new ContactListItem(contactName, address, contactId));
		}
		// Label fallback: name, then address, then the unnamed string; for example, a contact with
		// an empty name and address "Main St 5" is listed as "Main St 5".
		mAdapter = new TabbedScrollAdapter<ContactListItem>(this, scroll,
				contactNames, getListView(), true) {
			@Override
			public String getItemStringRepresentation(ContactListItem item) {
				String res = item.name; 
				if(res == null || res.length() < 1) res = item.address; 
				if(res == null || res.length() < 1) res = getString(R.string.eStrUnnamed); 
				return res;
			}

			// Stable ids are the contact _IDs, so the id argument of the click callbacks is the
			// contact id itself, which both click handlers rely on.
			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public long getItemId(int position) {
				return ((ContactListItem) super.getItem(position)).id;
			}
		};

		getListView().setAdapter(mAdapter);

		// Attached to the newly built adapter on every rebuild, so typing in the search box
		// filters the current list.
		filterTextView = (TextView) findViewById(R.id.search_text);
		mAdapter.setAttachedTextView(filterTextView);
	}

	protected void prepareItemLongClickListener() {
		getListView().setOnItemLongClickListener(this);
		if (!isSelectContactAction)
			registerForContextMenu(getListView());
	}

	protected void prepareItemClickListener() {
		getListView().setOnItemClickListener(this);
	}

	/**
	 * Uses the id argument l (the contact _ID from getItemId), not the position, to identify the
	 * contact.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (!isSelectContactAction) {
			cursor.moveToPosition(i);
			selectedContactId = "" + l;
			locateContact();
		} else {
			cursor.moveToPosition(i);
			Intent resultData = new Intent();

			// Pick mode returns the contact id as a string under the "_id" extra.
			resultData
					.putExtra("_id", Long.toString(l));
			setResult(RESULT_OK, resultData);
			finish();
		}
	}

	/**
	 * Consumes the long-click only outside pick mode; in pick mode it returns false and nothing is
	 * stored.
	 */
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		boolean res = false;
		if (!isSelectContactAction) {
			selectedContactId = "" + l;
			openContextMenu(getListView());
			res = true;
		}
		return res;
	}

	private void dataChanged() {
		// Requery refreshes the managed cursor before the adapter is rebuilt from it; rebuilding
		// alone would reuse stale rows.
		this.cursor.requery();
		updateAdapter();
		findViewById(R.id.tabbed_scroll).invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only new_contact starts anything; every item selection returns true.
		switch (item.getItemId()) {
		case R.id.new_contact:
			Intent intent = new Intent(Intent.ACTION_INSERT,
					Contacts.CONTENT_URI);
			startActivityForResult(intent, REQ_INSERT);
			return true;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_context_menu, menu);
		// When a caller expects a result, editing and deleting are hidden, leaving only the other
		// items from the menu resource.
		if (resultRequested()) {
			menu.findItem(R.id.edit).setVisible(false);
			menu.findItem(R.id.delete).setVisible(false);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Guards against menu use before any contact was long-clicked, since edit and delete both
		// parse this id.
		if (selectedContactId != null) {
			switch (item.getItemId()) {
			case R.id.edit:
				Uri myPerson = ContentUris.withAppendedId(
						Contacts.CONTENT_URI,
						Long.valueOf(selectedContactId).longValue());
				Intent intent = new Intent(Intent.ACTION_EDIT, myPerson);
				startActivityForResult(intent, REQ_EDIT);
				return true;
			case R.id.delete:
				this.showDialog(DLG_DELETE_CONTACT);
				return true;
			}
		}
		return true;
	}

	// Uses the stored coordinates only when they are valid and still belong to the current address
	private boolean locateContact(PostalAddressField item) {
		boolean res = false;
		
		// Accepts values up to 0.000001 beyond the nominal ranges, so for example a latitude of
		// 90.0000005 still counts as valid.
		if(item.latitude >= -90.000001 && item.latitude <= 90.000001 
				&& item.longitude >= -180.000001 && item.longitude <= 180.000001) {
				// AddressHelper.addreses is keyed by the contact id string; the coordinates are
				// reused only if the address text stored there equals the current formatted
				// address.
				String oldAddress = AddressHelper.addreses.get(selectedContactId); 
   			    if(oldAddress.compareTo(item.formattedAddress) == 0) {

   			    	int nameColIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
   			    	int idColIdx = cursor.getColumnIndex(Contacts._ID);
   			    	List<ContactListItem> contactNames = new ArrayList<ContactListItem>(
   			    			cursor.getCount());
   			    	String contactName = ""; 
   			    	// Scans the cursor for the selected contact's display name; if no row matches,
   			    	// contactName keeps the last row's name, and it stays "" on an empty cursor.
   			    	for (int i = 0; i < cursor.getCount(); i++) {
   			    		cursor.moveToPosition(i);
   			    		contactName = cursor.getString(nameColIdx);
   			    		long contactId = cursor.getLong(idColIdx);
   			    		if(contactId == Long.valueOf(selectedContactId).longValue()){
   			    			break;		
   			    		}
   			    	}


   			    	
					// Five output slots filled by the native call; as used below, they are the
					// name, CSV details, short details, distance value and distance unit.
					String[] strings = { "", "", "", "", "" };
    		        // When this returns false, locateContact returns false and the caller falls
    		        // back to startLocate.
    		        boolean ret = Native.getFormattedNameAndDetails(item.latitude, item.longitude, contactName,
						item.country, item.countryCode, item.county, item.settlement, item.city,
						item.street, item.number, strings );
				    if( ret ) {						
						R66Landmark lmk = new R66Landmark();
						lmk.latitude = item.latitude;
						lmk.longitude = item.longitude;
						lmk.altitude = 0;
						IconID iconID = IconIDs.CUiSearch.sContacts;
						lmk.iconId = iconID.getIconId(); 
						lmk.icon = new R66Icon(iconID.getIconId());
				        
						lmk.streetName = item.street;
						lmk.streetNumber = item.number;
						lmk.city = item.city;
						lmk.country = item.country;
						lmk.countryCode = item.countryCode;
						lmk.county = item.county;
						lmk.settlement = item.settlement; 

						lmk.setName(strings[0]);
						lmk.setFormattedName(strings[0]);

						lmk.parseFormattedDetailsFromCSVString(strings[1]);
						lmk.setFormattedShortDetails(strings[2]);
						lmk.setFormattedNameAndShortDetails(strings[0], strings[2]);
				        
						lmk.distanceValue = strings[3];
						lmk.distanceUnit = strings[4];
						// With a requested result the landmark goes back to the caller; otherwise
						// the details screen opens and this activity stays.
						if (resultRequested()) {
							returnResultAndFinish(lmk);
						} else {
							showDetails(lmk);
						};					    
						res = true;
				    }
    		}
		}
		return res;
	}
	
	/**
	 * Records the landmark in search history and passes it back both as a serializable extra and
	 * on the application parameter stack.
	 */
	private void returnResultAndFinish(R66Landmark lmk) {
	   SearchManager.getInstance().updateHistory(lmk);
	   Intent resultIntent = new Intent();
	   Bundle bundle = new Bundle(); 
       bundle.putSerializable("com.R66.android.landmark", lmk);
       resultIntent.putExtras(bundle);

       R66Application.getInstance().pushParameters(lmk);
	   	   
	   setResult(RESULT_OK, resultIntent);
	   finish();
	}

	/**
	 * Branches on how many addresses the contact has: one is located directly, with an address
	 * search when its stored coordinates can't be used; two or more open the chooser; zero shows a
	 * message.
	 */
	private void locateContact() {
		// Get addresses of the selected contact
		List<PostalAddressField> addresses = AddressHelper.getPostalAddressFields(this, selectedContactId);
		if( addresses.size() == 1 ) {
			if(! locateContact(addresses.get(0)) ) {
				startLocate(addresses.get(0));
			}
		}
		else if( addresses.size() > 1 ) {
			// Let the user choose the address from a list
			this.showDialog(DLG_CHOOSE_ADDRESS_TO_LOCATE);
		} else {
			AppUtils.showMessage(this, R.string.eStrNoAddressAttached, -1, false, true);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case DLG_CHOOSE_ADDRESS_TO_LOCATE: {
			// Addresses are read when the dialog is built; removing the dialog after a choice or a
			// cancel forces a rebuild, so the next contact's addresses are shown instead of a
			// cached list.
			List<PostalAddressField> addresses = AddressHelper.getPostalAddressFields(this, selectedContactId);

			OnClickListener clcl = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final PostalAddressField item = addresses.get(which);
					if(! locateContact(item) ) {
						startLocate(item);
					}
					ContactListActivity.this.removeDialog(DLG_CHOOSE_ADDRESS_TO_LOCATE);
				}
			};

			ArrayAdapter<PostalAddressField> adapter = new ArrayAdapter<PostalAddressField>(
					this, R.layout.select_address_to_locate_item, addresses) {
				public View getView(int position, View convertView, ViewGroup parent) {
					return getViewNoTagStrategy(position, convertView, parent);
				}
				
				private View getViewTagStrategy(int position, View convertView,
						ViewGroup parent) {
					View v = convertView;
					if (v == null) {
						LayoutInflater vi;
						vi = (LayoutInflater) getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						v = vi
								.inflate(R.layout.select_address_to_locate_item,
										null);
					}
					final PostalAddressField item = addresses.get(position);
					TextView addressTag = (TextView) v
							.findViewById(R.id.address_tag);
					addressTag.setText(item.tag);

					TextView addressContent = (TextView) v
							.findViewById(R.id.address_content);
					addressContent.setText(item.formattedAddress);
					return v;
				}

				// Reuses convertView when given; otherwise it inflates the simple item layout.
				// Each row shows only the formatted address.
				private View getViewNoTagStrategy(int position, View convertView,
						ViewGroup parent) {
					View v = convertView;
					if (v == null) {
						LayoutInflater vi;
						vi = (LayoutInflater) getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						v = vi
								.inflate(R.layout.simple_list_item, null);
					}
					final PostalAddressField item = addresses.get(position);
					TextView addressContent = (TextView) v
							.findViewById(R.id.simple_list_item);
					addressContent.setText(item.formattedAddress);
					return v;
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.eStrLocate);
			builder.setAdapter(adapter, clcl);
			builder.setCancelable(true);
			builder.setOnCancelListener( new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					ContactListActivity.this.removeDialog(DLG_CHOOSE_ADDRESS_TO_LOCATE);
				}
			});
			dlg = builder.create();
			break;
		}
		// Not cancelable; Yes deletes the contact by selectedContactId and refreshes the list, No
		// just closes the dialog.
		case DLG_DELETE_CONTACT: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.eStrDelContact);
			builder.setCancelable(false);

			OnClickListener clcl = new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == AlertDialog.BUTTON_POSITIVE) {
						ContactListActivity.this.getContentResolver()
								.delete(
										ContentUris.withAppendedId(
												Contacts.CONTENT_URI, Long
														.valueOf(
																selectedContactId)
														.longValue()), null,
										null);
						dataChanged();
					}
				}
			};
			builder.setPositiveButton(R.string.eStrYes, clcl);
			builder.setNegativeButton(R.string.eStrNo, clcl);
			dlg = builder.create();

			break;
		}
		// Yes shows an indeterminate progress dialog, then registers this activity with the guided
		// search helper and prepares a new search; the flow continues in
		// onAddressSearchCountriesListLoaded.
		case DLG_ADDRESS_NOT_VALID: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.eStrTempAddrNotValidUpdate);
			builder.setCancelable(false);

			OnClickListener clcl = new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == AlertDialog.BUTTON_POSITIVE) {

						setDlgProgressText( getString(R.string.eStrProcessing) );					
					    setDlgProgressIndeterminate(true);
						setDlgProgresOnCancel(new OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									System.out.println("~~~ DLG CANCELED");
									setDlgProgressVisibility(false);
								}
							});

						setDlgProgressVisibility(true);

						{
							// The listener is added before prepareNewSearch so that the
							// countries-loaded callback reaches this activity.
							SearchManager.getInstance().getGuidedSearchHelper().addListener(ContactListActivity.this);
							SearchManager.getInstance().getGuidedSearchHelper().prepareNewSearch();
						}
					}
				}
			};
			builder.setPositiveButton(R.string.eStrYes, clcl);
			builder.setNegativeButton(R.string.eStrNo, clcl);
			dlg = builder.create();

			break;
		}			
		
		default:
			dlg = super.onCreateDialog(id);
		}
		return dlg;
	}
	
	private void startLocate(PostalAddressField postalAddressField) {
		// Stored before the search starts so the form result in onActivityResult can be written
		// back to this address.
		this.addressToLocate = postalAddressField;
		SearchManager.getInstance().searchAddress(this, postalAddressField.country, 
				postalAddressField.county, postalAddressField.settlement, 
				postalAddressField.city, postalAddressField.street, 
				postalAddressField.number, postalAddressField.postalCode, true);
	}

	/**
	 * Insert, edit and delete all refresh the list; a search result is passed on only when a
	 * result was requested and data is present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_INSERT) {
			dataChanged();
		} else if (requestCode == REQ_DELETE) {
			dataChanged();
		} else if (requestCode == REQ_EDIT) {
			dataChanged();
		} else if (requestCode == MainSearchActivity.SEARCH) {
			if (resultRequested() && data != null) {
				setResult(resultCode, data);
				finish();
			}
		} else if (requestCode == REQ_LOCATE_USING_SEARCH_ADDRESS_FORM) {
			if( R66Application.getInstance().hasPendingParameters() ) {
				final Object[] params = R66Application.getInstance().popParameters();
				R66Landmark lmk = (R66Landmark)params[0];
				// A negative altitude on the returned landmark marks a failed request, and nothing
				// is saved.
				if( lmk.altitude < 0 ) {
					// bad request
				} else {
					// The landmark is encoded and saved under addressToLocate's id, so
					// addressToLocate must have been set by startLocate beforehand.
					AddressHelper.updatePostalAddressFields(this, "" + addressToLocate.id, AddressHelper.encodeAddress(lmk));
					AppUtils.showToastShort(this, R.string.eStrContactSaved);
				}
			}
		}
	}
	
	
	@Override
	public boolean handleNoResultsFound() {
		this.showDialog(DLG_ADDRESS_NOT_VALID);
		return true;
	}

	public boolean resultRequested() {
		// Reads the REQUEST_RESPONSE extra, which defaults to false when absent.
		return getIntent().getBooleanExtra("REQUEST_RESPONSE", false);
	}

	public Activity getActivity() {
		return this;
	}

	protected void showDetails(R66Landmark lmk) {
		Intent intent = new Intent(this, LocationDetailsActivity.class);

		// The landmark travels on the application parameter stack, not as an intent extra.
		R66Application.getInstance().pushParameters(lmk);
		
		startActivity(intent);
	}

	/**
	 * toString returns the name as is, which may be null.
	 */
	class ContactListItem {
		ContactListItem(String name, String address, long id) {
			this.name = name;
			this.address = address;
			this.id = id;
		}

		public String name, address;
		public long id;
		public String toString() {
			return this.name;
		}
	}

	@Override
	public WGSPoint getSearchReferencePoint() {
		// Returns null when the intent has no "ref_point" extra.
		return (WGSPoint) getIntent().getSerializableExtra("ref_point");
	}

	@Override
	public int getTitle(int defaultTitle) {
		// Uses the title passed by the caller, if any; otherwise the given default.
		return getIntent().getIntExtra("com.R66.android.search.title",
				defaultTitle);
	}

	@Override
	public boolean needKeyboardVisible() {
		return true;
	}

	/**
	 * Ignores the status: it hides the progress, unregisters so later helper events don't reach
	 * this activity, and opens the address form in result mode.
	 */
	@Override
	public void onAddressSearchCountriesListLoaded(int status) {
		this.setDlgProgressVisibility(false);
		SearchManager.getInstance().getGuidedSearchHelper().removeListener(this);
		
		Intent intent = new Intent(this, SearchAddressActivity.class);
	    intent.putExtra("REQUEST_RESPONSE", true);
	    
		startActivityForResult(intent, REQ_LOCATE_USING_SEARCH_ADDRESS_FORM);		
	}
	
	/**
	 * The remaining callbacks are empty; this flow only waits for the countries list.
	 */
	@Override
	public void onAddressSearchCitiesListLoaded(int status) {
	}

	@Override
	public void onAddressSearchHouseNumbersListLoaded(int status) {
	}

	@Override
	public void onAddressSearchStreetsListLoaded(int status) {
	}
	
	@Override
	public void onAddressSearchCrossingsListLoaded(int status) {
	}

	@Override
	public void onSearchError(int status) {
	}
}
