package com.zenrelor.dam;

import android.app.Activity;
import android.nfc.NfcAdapter;

/**
 * NFC reader listener of the DAM, bound to the activity it reads tags for. stop() turns reader
 * mode off for that activity.
 */
public class NFCListener {
	private Activity m_activity;
	private NfcAdapter m_nfcAdapter;

	public NFCListener(Activity activity)
	{
		m_activity = activity;
		// null on a device without NFC
		m_nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
	}

	public void stop()
	{
		if (m_nfcAdapter != null)
		{
			m_nfcAdapter.disableReaderMode(m_activity);
		}
	}
}
