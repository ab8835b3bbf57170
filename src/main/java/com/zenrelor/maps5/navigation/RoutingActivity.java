/*
 * Base activity for screens that start routing. Each action calls the native engine and logs an
 * error if it reports failure; on success it may open the main map in navigation mode. The map
 * opens only when the navigation disclaimer is accepted, navigation or simulation was not already
 * running, and either the travel mode is not ASK_ALWAYS or the trip is on foot. In the case of
 * driving with ASK_ALWAYS, travelModeSelected opens the map directly.
 */
package com.zenrelor.maps5.navigation;

import android.os.Bundle;

import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.settings.SettingsManager;
import com.zenrelor.maps5.util.IDialogBuilder;

public abstract class RoutingActivity extends R66Activity
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// When a retained instance is present, the activity is being recreated after a
		// configuration change, and the existing dialog builder is registered again.
		Object data = getLastNonConfigurationSubClassInstance();
		if (null != data)
		{
			IDialogBuilder oldBuilder = dlgBuilder;
			if (null != oldBuilder)
				setDialogBuilder(oldBuilder);
		}
	}

	@Override
	public Object onRetainNonConfigurationSubClassInstance()
	{
		 System.out.println("##############################################");
			System.out.println("###### ROUTING ACTIVITY ######################");
			System.out.println("##############################################");
		// Returns null, so this class itself keeps no data across configuration changes.
		return null;
	}
	
	public void zoomToRoute(int routeIndex)
	{
		if(!Native.zoomToRecentsRoute(routeIndex))
		{
			R66Log.error(this, "Common UI could not zoom to recent route");
		}
		else
		{
			// The map opens and the manager records a drawn recent route only when the engine
			// could zoom to it.
			MainMapActivity.showForNavigation(this, false);
			NavigationManager exNMgr = NavigationManager.getInstance();
			exNMgr.setRecentRouteDrawn(true);
		}		
	}
	
	public void computeRoute(int routeIndex, boolean stayInRouting, boolean isDriving)
	{		
		if(!Native.computeRoute(routeIndex, stayInRouting, isDriving))
		{
			R66Log.error(this, "Common UI could not compute route");
		}
		else
		{
			// Both checks run after the native call, so they see the state the computation left
			// behind.
			if (Native.isNavigationDisclaimerAccepted() && !Native.isNavigatingOrSimulating())
			{
				if(getR66Application().getSettingsManger().getTravelMode() != SettingsManager.TravelMode.ASK_ALWAYS || !isDriving)
				{
					MainMapActivity.showForNavigation(RoutingActivity.this, true);
				}				
			}			
		}
	}
	
	
	public void computeRoute(R66Landmark startPoint, R66Landmark destination, boolean isDriving, boolean stayInRouting)
	{		
		if(!Native.computeRoute(startPoint, destination, isDriving, stayInRouting))
		{
			R66Log.error(this, "Common UI could not compute route");
		}
		else
		{
			if (Native.isNavigationDisclaimerAccepted() && !Native.isNavigatingOrSimulating())
			{
				if(getR66Application().getSettingsManger().getTravelMode() != SettingsManager.TravelMode.ASK_ALWAYS || !isDriving)
				{
					MainMapActivity.showForNavigation(RoutingActivity.this, true);
				}
			}
		}
	}

	public void navigateTo(R66Landmark loc, boolean isDriving)
	{
		// Read before navigateTo runs, so the map opens only when this call started navigation
		// from an idle state, not when it changed a trip already running.
		boolean isNavigating = Native.isNavigatingOrSimulating();
		boolean ok = Native.navigateTo(loc.toByteArray(), isDriving);
		if (!ok)
		{
			R66Log.error(this, "Common UI could not start navigation");
			return;
		}
		//else - navigating
		else if (Native.isNavigationDisclaimerAccepted() && !isNavigating)
		{
			if(getR66Application().getSettingsManger().getTravelMode() != SettingsManager.TravelMode.ASK_ALWAYS || !isDriving)
			{
				MainMapActivity
				.showForNavigation(RoutingActivity.this, true);
			}			
		}
	}
	
	public void navigateVia(R66Landmark loc, boolean isDriving)
	{
		boolean isNavigating = Native.isNavigatingOrSimulating();
		// isDriving is not passed to the engine here; it only decides whether the map opens.
		boolean ok = Native.navigateVia(loc.toByteArray());
		if (!ok)
		{
			R66Log.error(this, "navigateVia(): Common UI could not start navigation");
			return;
		}
		//else navigating

		if (Native.isNavigationDisclaimerAccepted() && !isNavigating)
		{
			if(getR66Application().getSettingsManger().getTravelMode() != SettingsManager.TravelMode.ASK_ALWAYS || !isDriving)
			{
				MainMapActivity
				.showForNavigation(RoutingActivity.this, true);
			}			
		}
	}
	
	/**
	 * Opens the map without the disclaimer and running-navigation checks that the other methods
	 * apply.
	 */
	public void travelModeSelected()
	{
		MainMapActivity.showForNavigation(this, true);
	}
	
}
