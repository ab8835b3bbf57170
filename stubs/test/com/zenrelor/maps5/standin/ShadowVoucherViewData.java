/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which VoucherViewData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.VoucherViewData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.VoucherViewData", isInAndroidSdk = false)
public class ShadowVoucherViewData {
    private static final String OWNER = "VoucherViewData";

    @Implementation
    protected static String jniGetTitle(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTitle", String.class, viewId);
    }

    @Implementation
    protected static String jniGetButtonLabel(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetButtonLabel", String.class, viewId);
    }

    @Implementation
    protected static String jniGetVoucherCode(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetVoucherCode", String.class, viewId);
    }

    @Implementation
    protected static void jniDidPushButton(long viewId, String voucherCode) {
        EngineStandIn.called(OWNER, "jniDidPushButton", void.class, viewId, voucherCode);
    }

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }
}
