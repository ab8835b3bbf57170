/*
 * Shows the store's licence items for one catalog, as a flat list or, when the deserialized items
 * include sub-catalogs, as an expandable list whose groups load on demand. Clicks go through
 * performBuyLicense, which either asks to extend a running licence or hands the item to the
 * ShoppingWizard; flat-list items with an active subscription open a subscription dialog instead.
 * Opening a catalog is asynchronous: openSubcatalog and wizardFinished start it through
 * LicensesManager behind a progress dialog, and onCatalogOpened receives the result, rebuilds the
 * displayed data and hides the progress. Group data lives partly in LicensesHelper's shared lists
 * and partly in arrays here indexed by group position.
 */
package com.zenrelor.maps5.licenses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.licenses.wizard.ExtrasPricingInfo;
import com.zenrelor.maps5.licenses.wizard.ShoppingWizard;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.widgets.R66ExpandableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the wizard observer for purchases it starts and as the store-browser listener for
 * catalog openings, so both kinds of asynchronous result return here.
 */
public class LicensesExpandableActivity extends R66Activity
	implements IWizardObserver, LicensesManager.IStoreBrowserListener {

	/**
	 * Chosen once in onCreate from the deserialized items and fixed for the activity's life; most
	 * later branches test it.
	 */
	private static enum TViewMode { SimpleView, ExpandableView }
   
	/**
	 * Dialog ids for showDialog; dialog id 1 is also handled in onCreateDialog, for the
	 * activation-completed message.
	 */
	public static final int DLG_EXTEND_LICENSE = 2134;
	public static final int DLG_SUBSCRIPTION_INFO = 2135;
	
	/**
	 *  Indicates that there was a license activation
	 */
	public static boolean ACTIVATION_COMPLETED = false;
	
	private ListView                licenseListView;	
	private String[]                groupNames;
	private boolean[] 		        groupsExpand;
	/**
	 * Per group, the short-term licence count taken from the catalog item, passed to the
	 * expandable adapter beside groupNames.
	 */
	private int                     groupShortTermLicenses[];
	/**
	 * childrenData[group][child] holds the keys id, name and, for licensed items, period and
	 * warning; a null row means that group's children are not loaded yet, which makes a group
	 * click open its subcatalog.
	 */
	private HashMap<String, String>[][] childrenData;
	/**
	 * Index of the group whose subcatalog is being opened or reloaded; Integer.MIN_VALUE in the
	 * flat list, where it is never used as an index.
	 */
	private int selectedGroup;
	/**
	 * Static, so every instance shares the value from the most recently created one;
	 * wizardFinished reads it to reopen the store browser.
	 */
	private static LicensesHelper.TCatalogType catalogType;
	private TViewMode viewMode;
	
	/**
	 * Item that a pending dialog or a repurchase acts on; the dialogs read it when they are built
	 * or prepared, so it must be set before showDialog.
	 */
	private ContentStoreItem selectedItem; 
	
	private List<ContentStoreItem> storeItemsList;  
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// The catalog type comes from the INDEX extra and defaults to the root catalog; only the
		// three types below change the title, others keep the default.
		catalogType = LicensesHelper.TCatalogType.fromValue(this.getIntent().getIntExtra("INDEX", LicensesHelper.TCatalogType.ERootCatalog.value));
		if(catalogType == LicensesHelper.TCatalogType.ENavigationCatalog) {
			setTitle(getString(R.string.eStrNavigation));
		}
		else if (catalogType == LicensesHelper.TCatalogType.ETrafficCatalog){
			setTitle(getString(R.string.eStrTrafficInformation));
		}
		else if (catalogType == LicensesHelper.TCatalogType.ESafetyCamerasCatalog) {
			setTitle(getString(R.string.eStrSafetyCams));
		}
		
		viewMode = TViewMode.SimpleView;
		
		// Serialized store items from the caller; without them storeItemsList stays null and the
		// flat list is used.
		byte[] data = this.getIntent().getByteArrayExtra("DATA");
		
		if (data != null) {
			storeItemsList = new ArrayList<ContentStoreItem>();
			
			int nr = LicensesHelper.deserializeStoreItems(data, storeItemsList);
			// A single catalog item among the results is enough to switch to the expandable view.
			if (nr > 0) {
				for (ContentStoreItem item: storeItemsList) {
					if (item.isCatalog()) {
						viewMode = TViewMode.ExpandableView;
						break;
					}					
				}
				// Publishes the items so fetchGroupsData can later read them back through
				// LicensesHelper.getCatalogsList.
				LicensesHelper.setCatalogsList(storeItemsList);
			}
		}
		if (viewMode == TViewMode.SimpleView) {
			initializeSimpleList(savedInstanceState);
		}
		else {
			initializeExpandableList(savedInstanceState);
		}
		
		// Both initializers assign licenseListView, so this must run after them.
		this.setContentView(licenseListView);
	}
	
	@Override
    protected void onResume() {
       super.onResume();
       // Static flag set elsewhere after an activation; it is cleared before finishing so a later
       // instance does not close itself too.
       if(LicensesExpandableActivity.ACTIVATION_COMPLETED) {
    	   LicensesExpandableActivity.ACTIVATION_COMPLETED = false;
    	   finish();
       }
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Plain acknowledgement dialog for a completed activation; a missing string is logged and
		// shown as an empty message rather than failing.
		case 1 : {
        	String msg = getString(R.string.eStrActivationCompleted); 
        	if(msg == null) {
        		msg = "";
        		R66Log.error(this, "", new RuntimeException("no message for the dialog with the id = " + id));
        	}
        	
        	 AlertDialog.Builder builder = new AlertDialog.Builder(this);            
            builder.setMessage(msg)
                   .setPositiveButton(R.string.eStrOk, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {                    	   
                    	   dialog.dismiss();
                       }
                   });
            dialog = builder.create();
            break;
		}
		case DLG_EXTEND_LICENSE: {
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);            
			 // Built only once by showDialog; onPrepareDialog rewrites this message for the
			 // current selectedItem on every later show.
			 String msg = String.format(getString(R.string.eStrLicenseAvailableRepurchaseQuery), selectedItem.getName());
		     builder.setMessage(msg)
                .setPositiveButton(R.string.eStrYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {                    	   
                 	   // Starting the wizard with this activity as observer makes wizardFinished
                 	   // run when the purchase ends.
                 	   ShoppingWizard.getInstance().startBuying(LicensesExpandableActivity.this, selectedItem, LicensesExpandableActivity.this);
                    }
                })
                .setNegativeButton(R.string.eStrNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {                    	   
                 	   dialog.dismiss();
                    }
                });
      dialog = builder.create();
      break;
		}
		case DLG_SUBSCRIPTION_INFO: {
			// Shows the subscription name, renewal date and an auto-renewal box; unchecking the
			// box and pressing Done cancels the subscription through LicensesManager.
			final ExtrasPricingInfo.PricingValidity subscribedValidity = selectedItem.getSubscribedValidity();
			final long expiryDate;
			final ExtrasLicense license = selectedItem.getLicense();
			final Date licenseExpirationDate = license.getExpirationDate();
			// A licence without an expiration date gives 0, which DateUtils formats as the epoch
			// date.
			expiryDate = licenseExpirationDate != null ? licenseExpirationDate.getTime() : 0;
			final String expiryDateString = DateUtils.formatDateTime(this, expiryDate, DateUtils.FORMAT_SHOW_DATE);
			final Dialog subscriptionInfoDialog = new Dialog(this);
			subscriptionInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			subscriptionInfoDialog.setContentView(R.layout.subscription_info_view);
			
			TextView detailsText = (TextView)subscriptionInfoDialog.findViewById(R.id.subscription_details_text);
			String detailsTextString = LicensesHelper.formatValidityPeriod(this, selectedItem.getSubscribedValidity(), ExtrasPricingInfo.PricingOption.TPurchaseModel.Subscription) + ' ' + selectedItem.getName();
			detailsText.setText(detailsTextString);
			
			TextView renewalDateText = (TextView)subscriptionInfoDialog.findViewById(R.id.subscription_renewal_date_text);
			// The layout text is used as a format string with the date filled into its
			// placeholder.
			String renewalDateFormat = renewalDateText.getText().toString();
			renewalDateText.setText(String.format(renewalDateFormat, expiryDateString));
			
			CheckBox autoRenewalCheckBox = (CheckBox)subscriptionInfoDialog.findViewById(R.id.subscription_auto_renewal_checkbox);
			// Auto-renewal starts checked only for a positive subscribed period, e.g. a period of
			// 12 checks it and 0 or no validity leaves it clear.
			autoRenewalCheckBox.setChecked(subscribedValidity != null && subscribedValidity.period > 0);
			autoRenewalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only unchecking asks for confirmation; the No button puts the check back,
					// and Yes just closes so the box stays clear until Done.
					if(!isChecked) {
						AlertDialog.Builder builder = new AlertDialog.Builder(LicensesExpandableActivity.this);
						builder.setTitle(R.string.eStrCancelSubscrConfirmation);
						builder.setMessage(String.format(getString(R.string.eStrSubscrValidityExpiry), expiryDateString));
						builder.setPositiveButton(R.string.eStrNo, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CheckBox autoRenewalCheckBox = (CheckBox)subscriptionInfoDialog.findViewById(R.id.subscription_auto_renewal_checkbox);
								autoRenewalCheckBox.setChecked(true);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(R.string.eStrYes, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						Dialog dialog = builder.create();
						dialog.show();
					}
				}
			});
			
			TextView terminationWarning = (TextView)subscriptionInfoDialog.findViewById(R.id.subscription_termination_warning_text);
			terminationWarning.setText(terminationWarning.getText());
			
			TextView cancelButton = (TextView)subscriptionInfoDialog.findViewById(R.id.subscription_cancel_button);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					subscriptionInfoDialog.dismiss();
				}
			});
			
			TextView doneButton = (TextView)subscriptionInfoDialog.findViewById(R.id.subscription_done_button);
			doneButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox autoRenewalCheckBox = (CheckBox)subscriptionInfoDialog.findViewById(R.id.subscription_auto_renewal_checkbox);
					boolean bChecked = autoRenewalCheckBox.isChecked();
					// An unchecked box on Done means terminate; a checked box just closes the
					// dialog with no change.
					if(!bChecked) {
						showIndeterminateProgress(R.string.eStrUpdating, null);
						int result = LicensesManager.getInstance().terminateSubscription(selectedItem.getShopId(), new LicensesManager.LicenseBuyingAdapter() {
							@Override
							public void onUnsubscribeCompleted(long itemShopId, final int code, String errorMessage) {
								// The callback may come off the UI thread, so the dialog and error
								// handling are posted to the UI handler.
								R66Application.getInstance().getUIHandler().post(new Runnable() {
									public void run() {
										setDlgProgressVisibility(false);
										if(R66Error.KNoError.intValue == code) {
											subscriptionInfoDialog.dismiss();
											// Success reloads the list as after a purchase so the
											// cancelled subscription shows its new state.
											wizardFinished(true);
										}
										else if(R66Error.KCancel.intValue != code) {
											AppUtils.showError(LicensesExpandableActivity.this, code, false);
										}
									}
								});
							}
						});
						// A synchronous failure means no callback will hide the progress, so it is
						// hidden here; KCancel is not reported as an error.
						if(R66Error.KNoError.intValue != result && R66Error.KCancel.intValue != result) {
							setDlgProgressVisibility(false);
							AppUtils.showError(LicensesExpandableActivity.this, result, false);
						}
					}
					else {
						subscriptionInfoDialog.dismiss();
					}
					
				}
			});
			
			subscriptionInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Removing the dialog forces onCreateDialog to rebuild it next time, so it
					// never shows a previous item's dates or state.
					selectedItem = null;
					removeDialog(DLG_SUBSCRIPTION_INFO);
				}
			});
			
			dialog = subscriptionInfoDialog;
		}
		break;
		default :
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DLG_EXTEND_LICENSE: {
			 // Refreshes the cached repurchase dialog with the currently selected item's name.
			 String msg = String.format(getString(R.string.eStrLicenseAvailableRepurchaseQuery), selectedItem.getName());
			((AlertDialog)dialog).setMessage(msg);
			break;
		}
		
		}
	}
	   
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);        
        // In the flat list groupsExpand is null and selectedGroup is Integer.MIN_VALUE; both are
        // restored only by initializeExpandableList.
        outState.putBooleanArray("EXPANDS", groupsExpand);
        outState.putInt("SEL_GROUP", selectedGroup);
    }

    private final void initializeExpandableList(Bundle savedInstanceState) {
        // Restored expansion states are kept by fetchGroupsData, which only allocates groupsExpand
        // when it is still null.
        if(savedInstanceState != null) {
            groupsExpand  = savedInstanceState.getBooleanArray("EXPANDS");
            selectedGroup = savedInstanceState.getInt("SEL_GROUP");
        }
        
        boolean bShowList = true;
        
        // fetch data for group list
        if(fetchGroupsData() == false) {
           	bShowList = false;
        }
        else if(reloadchildrenData() == false) {
        	bShowList = false;
        }
        
        if(bShowList == true) {
            
            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            R66ExpandableListView listView = (R66ExpandableListView)inflater.inflate(R.layout.expandable_list_view, null);
            
            LicensesExpandableAdapter licensesListAdapter = new LicensesExpandableAdapter(this
                                                                                         , groupNames,
                                                                                           groupShortTermLicenses,
                                                                                           childrenData);            
                        
            listView.setAdapter(licensesListAdapter);
                    
            // expand these groups that were previously expanded before screen rotation  
            for(int groupI=0; groupI<groupsExpand.length; ++groupI) {
               if(groupsExpand[groupI] == true) {
                  listView.expandGroup(groupI);
               }
            }
            
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

               @Override
               public boolean onChildClick(ExpandableListView parent, View v,
                     int groupPosition, int childPosition, long id) {
                   selectedGroup = groupPosition;
                   // Returns performBuyLicense's result, so a click is consumed only when no
                   // wizard purchase is already running.
                   return performBuyLicense(LicensesHelper.getStoreItem(groupPosition, childPosition));   
               }
                
            });      
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView listView, View v,
						int groupId, long id) {
					
					// Returning true below stops the list's own toggling, so this listener alone
					// decides collapse, expand or load.
					if(listView.isGroupExpanded(groupId) == true) {
						listView.collapseGroup(groupId);						
					}
					else if(childrenData[groupId] == null) {
						// children not loaded yet: open the subcatalog first
						openSubcatalog(groupId);
						selectedGroup = groupId;
					}
					else {
						listView.expandGroup(groupId);
					}
					return true;
				}
			});
            licenseListView = (ListView)listView;
        }
        else {
        	finish();
        }
	}   
    
	private final void initializeSimpleList(Bundle savedInstanceState) {
		groupsExpand = null;
		// The flat list has no groups, so expansion state and group selection are cleared.
		selectedGroup = Integer.MIN_VALUE;
			
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        ListView listView = (ListView)inflater.inflate(R.layout.list_view, null);
           
        ListAdapter licensesListAdapter = new LicensesSimpleAdapter(this, storeItemsList);            
                    
        listView.setAdapter(licensesListAdapter);                       
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {		
				ContentStoreItem clickedStoreItem = storeItemsList.get(position);
				final ExtrasPricingInfo.PricingValidity subscribedValidity = clickedStoreItem.getSubscribedValidity();
				final long expiryDate;
				final ExtrasLicense license = clickedStoreItem.getLicense();
				// Unlike the subscription dialog, this path tolerates an item without a licence.
				final Date licenseExpirationDate = license != null ? license.getExpirationDate() : null;
				expiryDate = licenseExpirationDate != null ? licenseExpirationDate.getTime() : 0;
				boolean bHasSubscription = subscribedValidity != null && subscribedValidity.period != 0;
				// The subscription dialog needs both a nonzero subscribed period and a real expiry
				// date; e.g. period 12 with expiry 0 still goes to the purchase path.
				if(bHasSubscription && expiryDate > 0) {
					selectedItem = clickedStoreItem;
					showDialog(DLG_SUBSCRIPTION_INFO);
				}
				else {
					performBuyLicense(storeItemsList.get(position));
				}
				return;
			}
		});
            
       licenseListView = listView;
	}	
	
	private void openSubcatalog(int catalogId) {
		// Progress text and cancel hook are set before the dialog is shown; cancelling clears the
		// native extras observer and aborts the catalog opening.
		setDlgProgressText(getString(R.string.eStrUpdating));
		setDlgProgressIndeterminate(true);
		setDlgProgresOnCancel(new DialogInterface.OnCancelListener() {		
			public void onCancel(DialogInterface dialog) {
				Native.setExtrasObserver(null);
				// cancel opening of the catalog
				Native.cancelOpenExtrasCatalog();
			}
		});
		setDlgProgressVisibility(true);
		// The result arrives asynchronously in onCatalogOpened, with this activity as listener.
		LicensesManager.getInstance().openSubcatalog(catalogId, this);
		
	}
	
	private boolean fetchGroupsData() {
        List<ContentStoreItem> items = LicensesHelper.getCatalogsList();
        boolean fetchSucceeded = false;
        
        if(items != null) {
           // Names and short-term counts are copied per catalog item, in list order, which fixes
           // each group's index.
           groupNames            = new String[items.size()];
   
           groupShortTermLicenses = new int[items.size()];
           
           for (int i = 0; i < groupNames.length; i++) {
        	   groupNames[i]             = items.get(i).getName();
        	   groupShortTermLicenses[i] = items.get(i).getShortTermLicensesCount();
           }
    
           // Every row starts null, meaning not loaded, until reloadchildrenData or
           // fetchChildrenData fills it.
           childrenData = new HashMap[groupNames.length][];
           
           if(groupsExpand == null) {
              groupsExpand = new boolean[groupNames.length];
           }
           fetchSucceeded = true;
        }
        return fetchSucceeded;
    }
	
	/**
	 * Builds one child row: id and name always, and for licensed items a period in days where a
	 * perpetual licence counts as Integer.MAX_VALUE and a negative day count becomes 0.
	 */
	private HashMap<String, String> createChildData(final ExtrasItem item) {
        HashMap<String, String> childData = new HashMap<String, String>();
        long id = item.getShopId();
        
        childData.put("id", ("" + id));
        childData.put("name", (item.getName()));
        if (item.hasLicense ()) {
			int period;
			ExtrasLicense license = item.getLicense ();
			if (license.isPerpetual ()) {			
				period = Integer.MAX_VALUE;
			}
			else {
				period = LicensesHelper.getExpireDays (item);
			} 
			period = period < 0 ? 0 : period;
			
			childData.put ("period", ("" + period));
	
			// The warning key, with an empty value, is present only for periods above 10 days;
			// e.g. 11 adds it, 10 or 0 do not.
			if (period > 10 ) {
				childData.put ("warning", "");
			}
        }       
        return childData;
    }
	  
    private boolean fetchChildrenData() {
	    // Reloads only the row of selectedGroup, replacing any earlier children of that group.
	    List<? extends ExtrasItem> items = LicensesHelper.getStoreItems(selectedGroup);
	    boolean fetchSucceeded = false;
    
	    if(items != null) {
	    	childrenData[selectedGroup] = new HashMap[items.size()];
	     
	       // fetch child data for the current group
	       for(int childI=0; childI<items.size(); ++childI) {
	    	   childrenData[selectedGroup][childI] = createChildData(items.get(childI));
	       }
	       fetchSucceeded = true;
	    }
	    return fetchSucceeded;
    }
	 
	/**
	 * Fills the child rows of every group from LicensesHelper's nested lists, which must have no
	 * more groups than groupNames; a group with no items keeps a null row, so clicking it opens
	 * its subcatalog.
	 */
	private boolean reloadchildrenData () {
		List<List<ContentStoreItem>> items = LicensesHelper.getStoreItems ();
		boolean fetchSucceeded = false;

		if (items != null) {
			for (int groupI = 0; groupI < items.size(); ++groupI) {
				if (items.get (groupI).size () > 0) {
					childrenData[groupI] = new HashMap[items.get (groupI).size ()];
				}
				// fetch child data for the current group
				for (int childI = 0; childI < items.get (groupI).size (); ++childI) {
					childrenData[groupI][childI] = createChildData (items.get (groupI).get (childI));
				}
			}
			fetchSucceeded = true;
		}
		return fetchSucceeded;
	}
         
    private boolean performBuyLicense(ContentStoreItem clickedItem) {
    	ShoppingWizard wizard = ShoppingWizard.getInstance();
        boolean res = false;
        // While a purchase is in progress, clicks are ignored and not consumed.
        if (wizard.isBuyingStarted() == false) {
        	// A running, non-perpetual licence on available content asks to extend; missing
        	// content, no licence or an expired non-perpetual one goes to the wizard; a perpetual
        	// licence on available content does nothing, though the click still counts as handled.
        	if (clickedItem.isContentAvailable () && clickedItem.hasLicense () 
        			&& !clickedItem.getLicense ().isExpired () && !clickedItem.getLicense ().isPerpetual ()) {
            selectedItem = clickedItem;
            showDialog(DLG_EXTEND_LICENSE);
        	} else 
        	if (!clickedItem.isContentAvailable() || !clickedItem.hasLicense() 
                      || (clickedItem.getLicense().isPerpetual() == false)) {
        		wizard.startBuying(this, clickedItem, this);
        	}
        	
            res = true;
        }    	
    	
    	return res;
    }
    
	
	@Override
	public void wizardFinished(boolean licenseBought) {
		// The list is also reloaded when the wizard ran only a download without buying, as its
		// isDontBuyLicenseAfterDownload flag reports.
		if(licenseBought || ShoppingWizard.getInstance().isDontBuyLicenseAfterDownload() ) { 
			if (viewMode == TViewMode.SimpleView) {
                // This may be called off the UI thread, so the progress dialog is set up through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
						setDlgProgressText(getString(R.string.eStrUpdating));
						setDlgProgressIndeterminate(true);
				        setDlgProgressVisibility(true);
                    }
                });
				// Reopening the store browser for the same catalog type delivers fresh items to
				// onCatalogOpened.
				LicensesManager.getInstance ().openStoreBrowserForCatalogType(catalogType, this);
			}
			else if (viewMode == TViewMode.ExpandableView)  {
				// Marks the group as unloaded so its stale children are rebuilt from the reopened
				// subcatalog.
				childrenData[selectedGroup] = null; // we have to re-load 
				runOnUiThread(new Runnable() {
                    public void run() {
						setDlgProgressText(getString(R.string.eStrUpdating));
						setDlgProgressIndeterminate(true);
						setDlgProgresOnCancel(new DialogInterface.OnCancelListener() {				
							public void onCancel(DialogInterface dialog) {
								Native.setExtrasObserver(null);
						        // cancel opening of the catalog
						        Native.cancelOpenExtrasCatalog();
							}
						});
				        setDlgProgressVisibility(true);
                    }
                });
				// Close subcatalog
				Native.licensesCloseSubcatalog(selectedGroup);
				// Re-Open subcatalog
				LicensesManager.getInstance ().openSubcatalog(selectedGroup, this);
			}
		}
	}
	
	@Override
	public final void onCatalogOpened(final int resultCode, byte[] data) {		
		
		// Every outcome ends by hiding the progress dialog below, including errors and
		// cancellation.
		if(resultCode == R66Error.KNoError.intValue) {
			if (viewMode != TViewMode.ExpandableView)  {
				// Flat-list mode replaces the adapter's items with the reloaded list and redraws.
				List<ContentStoreItem> storeItemsReloaded = new ArrayList<ContentStoreItem>();
				
				int nr = LicensesHelper.deserializeStoreItems(data, storeItemsReloaded);
				if (nr > 0) {
					LicensesHelper.setCatalogsList(storeItemsList);
				}
				
				storeItemsList = storeItemsReloaded;
				
				LicensesSimpleAdapter adapter = (LicensesSimpleAdapter) ((LicensesSimpleAdapter)licenseListView.getAdapter());
			    adapter.setStoreItems(storeItemsList);
			    adapter.notifyDataSetChanged();
			}
			else if (viewMode != TViewMode.SimpleView) {
				ExpandableListView listView = (R66ExpandableListView)licenseListView;
				// Reopens the parent catalog before the subcatalog's items are stored for
				// selectedGroup and turned into child rows.
				LicensesManager.getInstance().openParentCatalog(null); // reopen parent catalog again
				List<ContentStoreItem> items = new ArrayList<ContentStoreItem>();
				LicensesHelper.deserializeStoreItems(data, items);
				LicensesHelper.setStoreItems(selectedGroup, items);
				if(fetchChildrenData() == false) {
					finish();
					return;
				}
				
				LicensesExpandableAdapter expandableListAdapter = (LicensesExpandableAdapter)listView.getExpandableListAdapter();
				expandableListAdapter.notifyDataSetChanged();
				// The group is expanded and its state recorded only if needed, so a reload of an
				// already open group leaves it open.
				if(listView.isGroupExpanded(selectedGroup) == false){
					listView.expandGroup(selectedGroup);
					groupsExpand[selectedGroup] = true;	
				}
			}		            
		}
		else if (resultCode != R66Error.KCancel.intValue) {
            AppUtils.showError(LicensesExpandableActivity.this, resultCode, false);
        } 		
        setDlgProgressVisibility(false);   
        
	}	
	
}
