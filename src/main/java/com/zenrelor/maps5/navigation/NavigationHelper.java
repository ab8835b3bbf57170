package com.zenrelor.maps5.navigation;

import com.zenrelor.maps5.engine.Native;

/**
 * The route the engine holds now (null when there is none).
 */
public class NavigationHelper
{
	public static R66CommonUIRoute getActiveRoute()
	{
		return Native.getActiveRoute();
	}
}
