/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which SearchAddressData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.SearchAddressData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.SearchAddressData", isInAndroidSdk = false)
public class ShadowSearchAddressData {
    private static final String OWNER = "SearchAddressData";

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }

    @Implementation
    protected static boolean jniOnHardwareButtonPressed(long viewId, int button) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniOnHardwareButtonPressed", boolean.class, viewId, button));
    }

    @Implementation
    protected static void jniDidTapSearchButton(long viewId) {
        EngineStandIn.called(OWNER, "jniDidTapSearchButton", void.class, viewId);
    }

    @Implementation
    protected static void jniDidTapCountryButton(long viewId) {
        EngineStandIn.called(OWNER, "jniDidTapCountryButton", void.class, viewId);
    }

    @Implementation
    protected static void jniDidTapItem(long viewId, int index) {
        EngineStandIn.called(OWNER, "jniDidTapItem", void.class, viewId, index);
    }

    @Implementation
    protected static void jniDidChangeFieldValue(long viewId, int addressField, String newString) {
        EngineStandIn.called(OWNER, "jniDidChangeFieldValue", void.class, viewId, addressField, newString);
    }

    @Implementation
    protected static void jniDidTapField(long viewId, int addressField) {
        EngineStandIn.called(OWNER, "jniDidTapField", void.class, viewId, addressField);
    }

    @Implementation
    protected static byte[] jniGetCountryIcon(long viewId, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetCountryIcon", byte[].class, viewId, width, height);
    }

    @Implementation
    protected static byte[] jniGetSearchButtonIcon(long viewId, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetSearchButtonIcon", byte[].class, viewId, width, height);
    }

    @Implementation
    protected static byte[] jniGetContentImage(long viewId, int index, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetContentImage", byte[].class, viewId, index, width, height);
    }

    @Implementation
    protected static String jniGetTitle(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTitle", String.class, viewId);
    }

    @Implementation
    protected static String jniGetHint(long viewId, int addressSearchField) {
        return (String) EngineStandIn.called(OWNER, "jniGetHint", String.class, viewId, addressSearchField);
    }

    @Implementation
    protected static String jniGetValue(long viewId, int addressSearchField) {
        return (String) EngineStandIn.called(OWNER, "jniGetValue", String.class, viewId, addressSearchField);
    }

    @Implementation
    protected static String jniGetText(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetText", String.class, viewId, index);
    }

    @Implementation
    protected static boolean jniIsSearchButtonEnabled(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsSearchButtonEnabled", boolean.class, viewId));
    }

    @Implementation
    protected static boolean jniHasContentImage(long viewId, int index) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniHasContentImage", boolean.class, viewId, index));
    }

    @Implementation
    protected static boolean jniIsEnabled(long viewId, int addressField) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsEnabled", boolean.class, viewId, addressField));
    }

    @Implementation
    protected static boolean jniIsVisible(long viewId, int addressField) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsVisible", boolean.class, viewId, addressField));
    }

    @Implementation
    protected static int jniGetItemsCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetItemsCount", int.class, viewId));
    }
}
