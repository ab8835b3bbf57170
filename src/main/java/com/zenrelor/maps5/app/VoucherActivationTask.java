package com.zenrelor.maps5.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrelor.maps5.logging.R66Log;

/**
 * Dummy implementation of voucher activation.<br>
 */
final class VoucherActivationTask extends StartUpTask {

	//-------------------------------------------------------------------------
	/**
	 * Default constructor.
	 */
	public VoucherActivationTask() {

		super(true,VoucherActivationTask.class.getSimpleName());
		
	}

	//-------------------------------------------------------------------------
	/**
	 * Runs the task.
	 * 
	 * @return "true" if the task was executed successful, "false" in case of errors. 
	 */
	@Override
	protected boolean runTask() {

		boolean result = true;

		SharedPreferences applicationPreferences =
			PreferenceManager.getDefaultSharedPreferences(R66Application.getInstance());

  		boolean bVoucherActivated =
  		applicationPreferences.getBoolean(VOUCHER_ACTIVATED_SETTING_NAME,false);

  		if (!bVoucherActivated && (VOUCHER_PROVIDER != null)) {

  			String voucher = VOUCHER_PROVIDER.getVoucher();
  			if ((voucher != null) && (voucher.length() != 0)) {

				// Wait for the voucher activation to complete.
				synchronized (this) {

					try {

						R66Log
								.info(
										VoucherActivationTask.class,
										"Waiting for voucher activation to complete.");

						wait();

						R66Log
								.info(
										VoucherActivationTask.class,
										"Voucher activation completed.");

					} catch (InterruptedException excp) {

						R66Log
								.error(
										VoucherActivationTask.class,
										"Error while waiting for voucher activation to complete!",
										excp);

					}

				}
				
  			} else {
  				
				R66Log.error(VoucherActivationTask.class,
						"VoucherActivationTask.runTask() - Unable to retrieve voucher!");

  				result = false;
  				
  			}

  		}
  		
  		return result;
		
	}

	//-------------------------------------------------------------------------
	/**
	 * Interface for classes that act as a provider for a voucher string.
	 */
	private interface IVoucherProvider {
		
		/**
		 * provides a voucher.
		 * 
		 * @return the voucher. "null" in case the voucher cannot be provided.
		 */
		public abstract String getVoucher();

	}

	//-------------------------------------------------------------------------
	private static final String VOUCHER_ACTIVATED_SETTING_NAME =
		VoucherActivationTask.class.getSimpleName();

	//-------------------------------------------------------------------------
	private static final IVoucherProvider VOUCHER_PROVIDER = null;

	//-------------------------------------------------------------------------
	/**
	 * Removes blanks and dashes from a raw voucher string.
	 * 
	 * @param rawVoucher The raw voucher string.
	 * 
	 * @return The voucher string.
	 */
	private static final String prepareVoucher(String rawVoucher) {
		
		String voucher = "";

		if (rawVoucher != null)
			voucher = rawVoucher.replaceAll("[- ]","");
		
		return voucher;
		
	}

	//-------------------------------------------------------------------------
}
