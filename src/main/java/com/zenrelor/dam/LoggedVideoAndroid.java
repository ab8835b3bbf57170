package com.zenrelor.dam;

import android.view.Surface;

/**
 * Video logging object that IDataAbstractionModule.GetLoggedVideoInstance hands to native code,
 * bound to the DAM's surface (the one set through setSurface, possibly null).
 */
public class LoggedVideoAndroid {
	private Surface m_surface;

	public LoggedVideoAndroid(Surface surface)
	{
		m_surface = surface;
	}
}
