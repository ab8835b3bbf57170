package com.zenrelor.maps5.navigation;

import com.zenrelor.maps5.engine.Native;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide holder of the engine's recent routes, read when the manager is first asked for and
 * on each refreshRecentRoutes().
 */
public class NavigationManager
{
	private static NavigationManager instance;

	private List<R66CommonUIRoute> recentRoutes;
	private boolean recentRouteDrawn;

	public static synchronized NavigationManager getInstance()
	{
		if (instance == null)
		{
			instance = new NavigationManager();
			instance.refreshRecentRoutes();
		}
		return instance;
	}

	public void refreshRecentRoutes()
	{
		recentRoutes = new ArrayList<R66CommonUIRoute>(Arrays.asList(Native.getRecentRoutes()));
	}

	public List<R66CommonUIRoute> getRecentRoutes()
	{
		return recentRoutes;
	}

	public void setRecentRouteDrawn(boolean drawn)
	{
		recentRouteDrawn = drawn;
	}
}
