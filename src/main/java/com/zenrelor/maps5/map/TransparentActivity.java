/*
 * Opens a dialog over a transparent layout, with the dialog chosen by the "DIALOG_ID" intent
 * extra. The common UI message id goes to showDialog with the "ERR_COMMON_UI" and "MSG_COMMON_UI"
 * extras. Any other id goes to showDialog(int), which reaches onCreateDialog.
 */
package com.zenrelor.maps5.map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.app.R66DialogIds;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;

public class TransparentActivity extends R66Activity {
	/**
	 * The value -1 means no dialog was requested. It is also the default when the extra is absent.
	 */
	private int dlg_id = -1;
	private int m_errComonUI = -1;
	private String m_msgCommonUI = null;

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.transparent_view );

		// UNSPECIFIED lets the system pick the orientation.
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );

		final Intent i = getIntent();
		if ( i != null ) {
			dlg_id = i.getIntExtra( "DIALOG_ID", -1 );
			if ( dlg_id != -1 ) {
				// 130: common UI message dialog
				if ( dlg_id == R66DialogIds.DLG_COMMON_UI_DISPLAY_MSG ) {
					m_errComonUI = i.getIntExtra( "ERR_COMMON_UI", -1 );
					m_msgCommonUI = i.getStringExtra( "MSG_COMMON_UI" );
					showDialog( m_errComonUI, m_msgCommonUI );
				} else {
					showDialog( dlg_id );
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog( final int id ) {
		switch ( id ) {
			// 127: confirm stopping the current navigation
			case 127:
				return AppUtils.createPositiveNegativeDialog( this, R.string.eStrStopCrtNav, R.string.eStrYes, R.string.eStrNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( final DialogInterface dialog, final int which ) {
						if ( which == DialogInterface.BUTTON_POSITIVE ) {
							Native.stopNavigation();
							// finish other activities first if necessary then ourself...
							R66Application.getInstance().finishActivitiesBellow( Native.getMapActivity() );
						}
						// The activity finishes after either button, so the transparent screen
						// does not stay open without its dialog.
						finish();
					}
				} );
			// Case 127 returns directly, so it needs no break. Any other id goes to the
			// superclass.
			default:
				return super.onCreateDialog( id );
		}
	}
}
