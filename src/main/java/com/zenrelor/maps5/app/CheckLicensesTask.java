/*
 * Startup task that asks the engine how many EDriveAndWalk licenses are expiring at the GPS time,
 * calls showExpiredLicensesDlg when any are, and always reports success.
 */
package com.zenrelor.maps5.app;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.licenses.LicensesHelper;

/**
 * Checks for expired/expiring Licenses
 *
 */
public class CheckLicensesTask extends StartUpTask {

	public CheckLicensesTask(){
		super(true, "Check expired/expiring Licenses Task");
	}
	
	@SuppressWarnings("boxing")
	@Override
	public boolean runTask() {
		
		int nrEnpiredLicenses = 0;
		long time = LicensesHelper.getGpsTime();
		// When getGpsTime returns Long.MAX_VALUE the engine query is skipped and the count stays
		// zero, so no dialog is shown.
		if( time != Long.MAX_VALUE )
			nrEnpiredLicenses = Native.getExpiringLicensesNumber( time,
									LicensesHelper.TExtrasType.EDriveAndWalk.ordinal(),
									10 );
		if( nrEnpiredLicenses > 0 )
			showExpiredLicensesDlg();
		
		return true;
	}

	private void showExpiredLicensesDlg() {
	}

}
