/*
 * Hand-off activity for VIEW intents. It records a contacts URI as contact data and any other URI
 * as a URL action, then finishes at once. After destruction it posts navigate on the UI handler,
 * which handles or queues the action depending on engine and foreground state.
 */
package com.zenrelor.maps5.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.MapActivity;
import com.zenrelor.maps5.search2.contacts.ContactsHelper;
import com.zenrelor.maps5.util.AppUtils;

import java.net.URLDecoder;

public class NavigationReceiver extends R66ActionBarActivity {
	
	/**
	 * Set only when a URI was recorded, so an intent without data, or that is not a VIEW, just
	 * closes.
	 */
	boolean navigate = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent candidate = this.getIntent();
		if (null != candidate) {
			if ((candidate.getAction() != null) && (candidate.getAction().equals(Intent.ACTION_VIEW))) {
				Uri openedURI = candidate.getData();
				
				// The uri can be null
				if (null != openedURI) {
					if ((openedURI.getHost() != null) && (openedURI.getHost().contains("com.android.contacts"))) {
						AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATContactData);
						AppUtils.setActionContactData(ContactsHelper.getInstance().getReceivedContactData(this, openedURI));
						navigate = true;
					}
					else {
	
						AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATUrl);
	
						if ((openedURI.getScheme() != null) && (openedURI.getScheme().contains("route66"))) {
							AppUtils.setActionUrl(openedURI.toString());
						}
						else {
							// Line feeds become spaces and one pair of spaces collapses before
							// decoding: a%0A%20b becomes a%20%20b, then a%20b, then "a b". replace
							// scans once, so three encoded spaces end up as two.
							try {
								String url = openedURI.toString();
								if (url != null) {
									url = url.replace("%0A","%20");
									url = url.replace("%20%20","%20");

									AppUtils.setActionUrl(URLDecoder.decode(url,"UTF-8"));
								}
							} catch (Exception e) {
								AppUtils.setActionUrl(openedURI.toString());
								e.printStackTrace();
							}
						}
						navigate = true;
					}
				}
			}
		}
		// Finishing in onCreate means navigate runs from onDestroy, after this activity is gone.
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( navigate ) {
			R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					navigate();
				}
			}, 10);
		}
	}
	
	/**
	 * foreground is reset first and set true only when a top activity takes the action now. With
	 * no engine, MapActivity is started in a new task with the action pending.
	 */
	private void navigate(){
		AppUtils.foreground = false;
		if (R66Application.getInstance().isEngineInitialized()) {
			boolean foreground = R66Application.getInstance().isAppInForeground();
			
			if (foreground) {
				if (Native.getTopActivity() != null) {
					AppUtils.foreground = true;
					AppUtils.handleReceivedAction();
				}
			} else {
				AppUtils.executeAction = true;
				if (Native.getMapActivity() != null) {
					MainMapActivity.showMapNavigation(this, false);
				}
			}
		} else {
			AppUtils.executeAction = true;
			Intent mapIntent = new Intent(this, MapActivity.class);
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mapIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
			startActivity(mapIntent);
		}
	}
}
