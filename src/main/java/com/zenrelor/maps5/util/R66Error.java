/*
 * Error codes as enum constants, each pairing an integer code with an Android string resource id
 * for its message; many network codes share one message resource. fromInt turns a raw integer back
 * into a constant, and isError classifies a raw code.
 */
package com.zenrelor.maps5.util;

import com.zenrelor.maps5.R;

public enum R66Error
{
	KNoError(0, R.string.eStrOk), 
	
	//Generic errors
	KGeneral(-1, R.string.eStrErrMsgKGeneral), 
	KActivation(-2, R.string.eStrTempLicenseRequiredHighlight), 
	KCancel(-3, R.string.eStrErrMsgKCancel), 
	KNotSupported(-4, R.string.eStrErrMsgKNotSupported),
	KExist(-5, R.string.eStrErrMsgKExist),
	KIo(-6, R.string.eStrErrMsgKIo),
	KAccessDenied(-7, R.string.eStrErrMsgKAccessDenied),
	KReadonlyDrive(-8, R.string.eStrErrMsgKReadonlyDrive),
	KNoDiskSpace(-9, R.string.eStrErrMsgKNoDiskSpace),
	KInUse(-10, R.string.eStrErrMsgKInUse),
	KNotFound(-11, R.string.eStrErrMsgKNotFound),
	KOutOfRange(-12, R.string.eStrErrMsgKOutOfRange),
	KInvalidated(-13, R.string.eStrErrMsgKInvalidated),
	KNoMemory(-14, R.string.eStrErrMsgKNoMemory),
	KInvalidInput(-15, R.string.eStrErrMsgKInvalidInput),
	KReducedResult(-16, R.string.eStrErrMsgKReducedResult),
	KRequired(-17, R.string.eStrErrMsgKRequired),
	
	//Routing errors
	KNoRoute(-18, R.string.eStrErrMsgKNoRoute),
	KWaypointAccess(-19, R.string.eStrErrMsgKWaypointAccess),
	KRouteTooLong(-20, R.string.eStrErrMsgKRouteTooLong),
	
	KInternalAbort(-21, R.string.eStrErrMsgKInternalAbort),
	
	KConnection(-22, R.string.eStrErrMsgKNoConnection),
	KNetworkFailed(-23, R.string.eStrErrMsgKNoConnection),	

	KNoConnection(-24, R.string.eStrErrMsgKNoConnection),
	KConnectionRequired(-25, R.string.eStrErrMsgKNoConnection),
	KSendFailed(-26, R.string.eStrErrMsgKNoConnection),
	KRecvFailed(-27, R.string.eStrErrMsgKNoConnection),
	KCouldNotStart(-28, R.string.eStrErrMsgKCouldNotStart),
	KNetworkTimeout(-29, R.string.eStrErrMsgKNoConnection),
	KNetworkCouldntResolveHost(-30, R.string.eStrErrMsgKNoConnection),
	KNetworkCouldntResolveProxy(-31, R.string.eStrErrMsgKNoConnection),
	KNetworkCouldntResume(-32, R.string.eStrErrMsgKNetworkCouldntResume),
	KContentStoreNotOpened(-33, R.string.eStrErrMsgKContentStoreNotOpened),
	KSuspended(-34, R.string.eStrErrMsgKSuspended),
	KUpToDate(-35, R.string.eStrErrMsgKUpToDate),
	KResourcesMissing(-36, R.string.eStrErrResourceMissingReinstall),
	KOperationTimeout(-37, R.string.eStrErrMsgKNetworkTimeout),
	KActivationFailed(-38, R.string.eNStrActivationFailed);

	/**
	 * 0 for KNoError, then -1 to -38 counting down, each value used once.
	 */
	public final int intValue;
	/**
	 * An R.string resource id, not text; resolve it through Android resources to show it.
	 */
	public final int description;
	
	private R66Error(int intValue, int description)
	{
		this.intValue = intValue;
		this.description = description;
	}
	
	/**
	 * Linear scan over values(); returns null for a code with no constant, such as 1 or -39, so
	 * callers must check the result.
	 */
	public static R66Error fromInt(final int value)
	{
		R66Error result = null;
		
		for (R66Error r66Error : R66Error.values())
		{
			if (r66Error.intValue == value)
			{
				result = r66Error;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Every code other than KCancel (-3) and KNoError (0) counts as an error, including codes with
	 * no constant: isError(-3) is false, while isError(-11) and isError(5) are true.
	 */
	public static boolean isError(final int errorCode)
	{
		return (errorCode != KCancel.intValue && errorCode != KNoError.intValue);
	}
}
