/*
 * Lists the license catalogs (navigation, safety cameras, traffic) plus a voucher-code entry, and
 * opens the chosen catalog through LicensesManager. Picking a catalog stores its type, shows an
 * indeterminate progress dialog and asks for the store browser. The onCatalogOpened callback then
 * hides the dialog and starts LicensesExpandableActivity with the catalog id and type value, or
 * shows the error. On resume the screen refreshes the expiring-license badges at most once per 24
 * hours and clears the store lists. The pending catalog type and navigation flag are kept across
 * configuration changes in a three-slot array.
 */
package com.zenrelor.maps5.licenses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.widgets.ActionClickListener;
import com.zenrelor.maps5.widgets.ActionListAdapter;
import com.zenrelor.maps5.widgets.IAction;
import com.zenrelor.maps5.widgets.IntentAction;

public class LicensesActivity extends R66Activity implements LicensesManager.IStoreBrowserListener 
{

	
	private ListView listView;
	
	private ActionListAdapter optionsAdapter;
	
	/**
	 * Time of the last badge refresh, in the same units as LicensesHelper.getGpsTime. It starts at
	 * 0, so the first onResume of each instance always refreshes.
	 */
	private long lastLicenseCheckTime;
	
	/**
	 * Set by openCatalog before the request starts, and read by onCatalogOpened to fill the INDEX
	 * extra.
	 */
	private LicensesHelper.TCatalogType openingCatalogType;
	
	private boolean openingNavigation;
	
	public static final int ACTIVATION_OK = 1;
	/**
	 * A static flag shared by all instances; onResume only resets it to false.
	 */
	public static boolean ACTIVATION_COMPLETED = false;
	
	/**
	 * The first three entries must stay LicenseOption objects in the order navigation, safety
	 * cameras, traffic, because getExpiringLicenseNumber casts items 0, 1 and 2 in that order. The
	 * voucher entry goes last and opens VoucherCodeActivity directly.
	 */
	private void createNfillOptions() {
		this.openingCatalogType = null;
		optionsAdapter = new ActionListAdapter(this);
		
		optionsAdapter.add(createOption(R.string.eStrNavigation, IconIDs.CUiLicenses.lNavigation, LicensesHelper.TCatalogType.ENavigationCatalog));
		optionsAdapter.add(createOption(R.string.eStrSafetyCams, IconIDs.CUiLicenses.lSafetyCameras, LicensesHelper.TCatalogType.ESafetyCamerasCatalog));
		optionsAdapter.add(createOption(R.string.eStrTrafficInformation, IconIDs.CUiLicenses.lTrafficInformation, LicensesHelper.TCatalogType.ETrafficCatalog));
		optionsAdapter.addOption(R.string.eStrEnterVoucherCode, IconIDs.CUiLicenses.lVoucherCode, new IntentAction(this, VoucherCodeActivity.class));
	}
	
	/**
	 * Ties each list entry to a LicensesAction, so a tap opens that catalog type.
	 */
	private LicenseOption createOption(int nameId, IconIDs.IconID icon, LicensesHelper.TCatalogType catalogType) {
		IAction action = new LicensesAction(catalogType);
		String name = getString(nameId);
		return new LicenseOption(icon.getIconId(), name, action, catalogType);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.licenses_view);

		setTitle(getResources().getString(R.string.eStrLicenses));

		// Restores the pending catalog state saved by onRetainNonConfigurationSubClassInstance
		// before the list is built.
		restoreLastNonConfigurartionInstance();

		listView = (ListView)findViewById(R.id.licenses_list);

		// The adapter is built before it is attached, and onResume later indexes into this same
		// adapter.
		createNfillOptions();
		
		listView.setAdapter(optionsAdapter);

        listView.setOnItemClickListener(new ActionClickListener());

	}
	
	/**
	 * Refreshes the badges only when at least 24*3600*1000 = 86,400,000 has passed since the last
	 * refresh; with millisecond times that is one day. If getGpsTime returns Long.MAX_VALUE, every
	 * badge is set to 0 and no native count is requested. Otherwise each catalog gets the native
	 * count for its extras type.
	 */
	private void getExpiringLicenseNumber() {
		long time = LicensesHelper.getGpsTime();
		if ((time - lastLicenseCheckTime) >= (24*3600*1000)) {
			lastLicenseCheckTime = time;
	
			int i = 0;
			
			((LicenseOption)optionsAdapter.getItem(i++)).setExpiringLicensesNumber(time == Long.MAX_VALUE ? 0 : Native.getExpiringLicensesNumber(time, LicensesHelper.TExtrasType.EDriveAndWalk.ordinal(), 10));
			((LicenseOption)optionsAdapter.getItem(i++)).setExpiringLicensesNumber(time == Long.MAX_VALUE ? 0 : Native.getExpiringLicensesNumber(time, LicensesHelper.TExtrasType.ESafetyCamera.ordinal(), 10));
			((LicenseOption)optionsAdapter.getItem(i++)).setExpiringLicensesNumber(time == Long.MAX_VALUE ? 0 : Native.getExpiringLicensesNumber(time, LicensesHelper.TExtrasType.ETraffic.ordinal(), 10));
		}
	}
	
	@Override protected void onResume() 
	{
		super.onResume();
		getExpiringLicenseNumber();
		
		// Clears the cached store lists on every resume, so a catalog opened afterwards does not
		// reuse lists from an earlier visit.
		LicensesHelper.resetStoreLists();
		
		if (ACTIVATION_COMPLETED)
		{
			ACTIVATION_COMPLETED = false;
		}
		
	}
	
	/**
	 * Dialogs from the base class are returned unchanged; a new alert is built only when super
	 * returns null. The ACTIVATION_OK id shows the success text and its OK button also finishes
	 * the activity. Any other id shows the failure text and OK only closes the dialog.
	 */
	@Override public Dialog onCreateDialog(final int dialogId)
	{
		Dialog d = super.onCreateDialog(dialogId);
		
		if (d == null)
		{
			String msg;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (dialogId == ACTIVATION_OK)
				msg = getString(R.string.eStrActivationCompleted);
			else
				msg = getString(R.string.eNStrActivationFailed);
			
			d = builder.setMessage(msg)
				.setPositiveButton(R.string.eStrOk, new DialogInterface.OnClickListener(){

					@Override public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
						if (dialogId == ACTIVATION_OK)
							finish();
					}})
				.create();
		}
		return d;
	}

	@Override
	public void onCatalogOpened(int error, byte[] a_catalogId)
	{
		// The progress dialog is hidden first, whatever the outcome.
		this.setDlgProgressVisibility(false);

		if(error == R66Error.KNoError.intValue)
		{
			// When openingNavigation is set, a successful open is only logged and no screen is
			// started.
			if(this.openingNavigation)
			{
				R66Log.warn(this, "LicensesActivity::onCatalogOpened() - Freak navigation open catalog handling !!!");
			}
            else
            {
				final Intent intent = new Intent(this, LicensesExpandableActivity.class);
				intent.putExtra("DATA", a_catalogId);
				// openingCatalogType must be non-null here; openCatalog sets it before the
				// request.
				intent.putExtra("INDEX", this.openingCatalogType.value);
				this.startActivity(intent);
			}
		}
		else if(error != R66Error.KCancel.intValue)
		{
			AppUtils.showError(this, error, false);
        }
	}

	public void hideProgressDialog() {
		this.setDlgProgressVisibility(false);
	}

	public void onCancel(DialogInterface dialogInterface) {
	}
	
	/**
	 * The type is stored before the request starts, so onCatalogOpened can read it when the result
	 * arrives. The progress cancel listener only logs, so cancelling the dialog does not stop the
	 * request.
	 */
	private void openCatalog(LicensesHelper.TCatalogType type)
	{
		openingCatalogType = type;

		this.setDlgProgressText(this.getString(R.string.eStrUpdating));
		this.setDlgProgressIndeterminate(true);
		this.setDlgProgresOnCancel(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialogInterface)
			{
				R66Log.warn(this, "LicensesActivity::openCatalog() - Cancel is not implemented");
			}
		});								
		this.setDlgProgressVisibility(true);

		LicensesManager.getInstance().openStoreBrowserForCatalogType(type, this);
		
	}
	
	/**
	 * Binds one catalog type to a list entry; running it calls openCatalog on the enclosing
	 * activity.
	 */
	private class LicensesAction implements IAction {
		private LicensesHelper.TCatalogType catalogType;
		
		LicensesAction(LicensesHelper.TCatalogType catalogType) {
			this.catalogType = catalogType;
		}

		@Override public void execute() {
			openCatalog(catalogType);
		}
	}

	/**
	 * Reads the array written by onRetainNonConfigurationSubClassInstance: slot 0 is the catalog
	 * type, slot 1 the navigation flag, slot 2 the extras observer flag. The slot order here must
	 * match that method, or the casts throw ClassCastException. Null slots leave the current
	 * values unchanged.
	 */
	private void restoreLastNonConfigurartionInstance()
    {
		final Object config = getLastNonConfigurationSubClassInstance();
        if(config != null)
        {
			final Object[] configArray = (Object[]) config;
            if(configArray[0] != null)
            {
				this.openingCatalogType = (LicensesHelper.TCatalogType) configArray[0];
            }
            if(configArray[1] != null)
            {
				this.openingNavigation = ((Boolean) configArray[1]).booleanValue();
            }
            if(configArray[2] != null)
            {
				// The stored extras observer flag is read but not used.
				((Boolean) configArray[2]).booleanValue();
            }
        }
    }

	@Override protected Object onRetainNonConfigurationSubClassInstance()
	{
		// Records whether this instance is the current extras observer, found by comparing it with
		// Native.getExtrasObserver().
		final boolean wasExtrasObserver = this.equals(Native.getExtrasObserver());
		return new Object[] {this.openingCatalogType, new Boolean(this.openingNavigation), new Boolean(wasExtrasObserver)};
	}

	@Override
	public void connectionDenyed()
	{
		super.connectionDenyed();
		// Closes this screen after the base class has handled the denied connection.
		this.finish();
	}
}
