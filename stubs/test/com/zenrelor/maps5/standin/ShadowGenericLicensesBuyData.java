/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which GenericLicensesBuyData reads its screen from the engine and reports the
 * user's actions in com.zenrelor.maps5.mvc.GenericLicensesBuyData: every native below records its
 * call in EngineStandIn and answers from it (a plain answer, a screen model or the default
 * 0/false/null). One method per native, with the native's exact name and parameter types. Its 11
 * instance natives are shadowed by static methods, which Robolectric accepts; so they also answer
 * for an instance that was deserialized and has no shadow object.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.GenericLicensesBuyData", isInAndroidSdk = false)
public class ShadowGenericLicensesBuyData {
    private static final String OWNER = "GenericLicensesBuyData";

    @Implementation
    protected static String jniGetTitle(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTitle", String.class, viewId);
    }

    @Implementation
    protected static String jniGetName(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetName", String.class, viewId);
    }

    @Implementation
    protected static byte[] jniGetIcon(long viewId, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetIcon", byte[].class, viewId, width, height);
    }

    @Implementation
    protected static String jniGetSummary(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetSummary", String.class, viewId);
    }

    @Implementation
    protected static String jniGetPrice(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetPrice", String.class, viewId);
    }

    @Implementation
    protected static String jniGetSubmitButtonLabel(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetSubmitButtonLabel", String.class, viewId);
    }

    @Implementation
    protected static int jniGetParagraphsCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetParagraphsCount", int.class, viewId));
    }

    @Implementation
    protected static String jniGetParagraph(long viewId, int i) {
        return (String) EngineStandIn.called(OWNER, "jniGetParagraph", String.class, viewId, i);
    }

    @Implementation
    protected static int jniGetTextColor(long viewId, int i) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetTextColor", int.class, viewId, i));
    }

    @Implementation
    protected static boolean jniIsBoldText(long viewId, int i) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsBoldText", boolean.class, viewId, i));
    }

    @Implementation
    protected static void jniDidPushBuyButton(long viewId) {
        EngineStandIn.called(OWNER, "jniDidPushBuyButton", void.class, viewId);
    }

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }

    @Implementation
    protected static boolean jniOnHardwareButtonPressed(long viewId, int button) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniOnHardwareButtonPressed", boolean.class, viewId, button));
    }
}
