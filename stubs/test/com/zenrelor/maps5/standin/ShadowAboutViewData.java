/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which AboutViewData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.AboutViewData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.AboutViewData", isInAndroidSdk = false)
public class ShadowAboutViewData {
    private static final String OWNER = "AboutViewData";

    @Implementation
    protected static String jniGetTitle(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTitle", String.class, viewId);
    }

    @Implementation
    protected static String jniGetAppName(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetAppName", String.class, viewId);
    }

    @Implementation
    protected static String jniGetAppVersion(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetAppVersion", String.class, viewId);
    }

    @Implementation
    protected static String jniGetMapVersion(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetMapVersion", String.class, viewId);
    }

    @Implementation
    protected static String jniGetCopyrightNotice(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetCopyrightNotice", String.class, viewId);
    }

    @Implementation
    protected static String jniGetThirdPartyLicensesText(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetThirdPartyLicensesText", String.class, viewId);
    }

    @Implementation
    protected static String jniGetSupportEmailHint(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetSupportEmailHint", String.class, viewId);
    }

    @Implementation
    protected static String jniGetSupportEmail(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetSupportEmail", String.class, viewId);
    }

    @Implementation
    protected static String jniGetDeviceIDName(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetDeviceIDName", String.class, viewId);
    }

    @Implementation
    protected static String jniGetDeviceIDValue(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetDeviceIDValue", String.class, viewId);
    }

    @Implementation
    protected static byte[] jniGetAppIcon(long viewId, int resolutionHorizontal, int resolutionVertical) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetAppIcon", byte[].class, viewId, resolutionHorizontal, resolutionVertical);
    }

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }

    @Implementation
    protected static void jniNotifyTapThirdPartyLicenses(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyTapThirdPartyLicenses", void.class, viewId);
    }

    @Implementation
    protected static void jniNotifyTapSupportEmail(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyTapSupportEmail", void.class, viewId);
    }
}
