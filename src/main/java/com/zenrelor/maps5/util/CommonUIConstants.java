/*
 * Enums used by UI code for sort order, navigation phase, connection method and confirmation kind.
 */
package com.zenrelor.maps5.util;

public class CommonUIConstants
{
	public enum TSortCriteria
	{
		ENone, EByName, EByDescription, EByDistance, EByTimestamp
	}
	
	
	public enum TNavigationPhase
	{
		ERouting,
		ESimulation,
		ENavigation
	}
	
	
	public enum TConnectionMethod
	{
		ENone(0),
		EWifiConnection(1),
		E3GConnection(2),
		EUnknownConnection(1);

		public final int VALUE;
		
		private TConnectionMethod(int value)
		{
			VALUE = value;
		}
		
		/**
		 * Scans values() in declaration order and returns the first match, so 1 gives
		 * EWifiConnection, never EUnknownConnection; an unmatched value gives null.
		 */
		public static final TConnectionMethod fromValue(int value)
		{
			TConnectionMethod result = null;
			
			for (TConnectionMethod val : TConnectionMethod.values())
			{
				if (val.VALUE == value)
				{
					result = val;
					break;
				}
			}
			
			return result;
		}
	}
	
	
	public enum TConfirmationType
	{
		ECTNegative,
		ECTPositive,
		ECTFastest,
		ECTShortest
	}
}
