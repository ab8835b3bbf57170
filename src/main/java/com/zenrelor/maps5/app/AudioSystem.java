package com.zenrelor.maps5.app;

import java.lang.reflect.Method;

/**
 * Access to the hidden android.media.AudioSystem, reached by reflection.
 */
public class AudioSystem {

	/**
	 * android.media.AudioSystem.SUCCESS
	 */
	private static final int SUCCESS = 0;

	/**
	 * Calls android.media.AudioSystem.setForceUse(usage, config).
	 * 
	 * @param usage e.g. 1 (FOR_MEDIA)
	 * @param config e.g. 4 (FORCE_BT_A2DP) or 10 (FORCE_NO_BT_A2DP)
	 * @return <code>true</code> if the call was made and reported success, <code>false</code> if it
	 * failed or android.media.AudioSystem cannot be reached
	 */
	public static boolean setForceUse(int usage, int config) {
		try {
			Class<?> audioSystem = Class.forName("android.media.AudioSystem");
			Method setForceUse = audioSystem.getMethod("setForceUse", int.class, int.class);
			Object result = setForceUse.invoke(null, usage, config);
			return (result instanceof Integer) && ((Integer) result).intValue() == SUCCESS;
		}
		catch (Throwable t) {
			return false;
		}
	}
}
