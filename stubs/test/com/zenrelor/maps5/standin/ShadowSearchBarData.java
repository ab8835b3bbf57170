/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which SearchBarData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.SearchBarData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.SearchBarData", isInAndroidSdk = false)
public class ShadowSearchBarData {
    private static final String OWNER = "SearchBarData";

    @Implementation
    protected static byte[] jniGetFilterIcon(long viewId, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetFilterIcon", byte[].class, viewId, width, height);
    }

    @Implementation
    protected static int jniGetFilterIconId(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetFilterIconId", int.class, viewId));
    }

    @Implementation
    protected static String jniGetFilterHint(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetFilterHint", String.class, viewId);
    }

    @Implementation
    protected static String jniGetFilterValue(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetFilterValue", String.class, viewId);
    }

    @Implementation
    protected static boolean jniHasRouteOverviewAppearance(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniHasRouteOverviewAppearance", boolean.class, viewId));
    }

    @Implementation
    protected static boolean jniHasVia(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniHasVia", boolean.class, viewId));
    }

    @Implementation
    protected static String jniGetFromValue(long viewId, boolean isFirstPart) {
        return (String) EngineStandIn.called(OWNER, "jniGetFromValue", String.class, viewId, isFirstPart);
    }

    @Implementation
    protected static String jniGetToValue(long viewId, boolean isFirstPart) {
        return (String) EngineStandIn.called(OWNER, "jniGetToValue", String.class, viewId, isFirstPart);
    }

    @Implementation
    protected static String jniGetViaValue(long viewId, boolean isFirstPart) {
        return (String) EngineStandIn.called(OWNER, "jniGetViaValue", String.class, viewId, isFirstPart);
    }

    @Implementation
    protected static void jniDidChangeFilterValue(long viewId, String filterValue) {
        EngineStandIn.called(OWNER, "jniDidChangeFilterValue", void.class, viewId, filterValue);
    }

    @Implementation
    protected static void jniDidTapFilter(long viewId) {
        EngineStandIn.called(OWNER, "jniDidTapFilter", void.class, viewId);
    }

    @Implementation
    protected static void jniDidPushLeftButton(long viewId) {
        EngineStandIn.called(OWNER, "jniDidPushLeftButton", void.class, viewId);
    }

    @Implementation
    protected static void jniDidPushRightButton(long viewId) {
        EngineStandIn.called(OWNER, "jniDidPushRightButton", void.class, viewId);
    }

    @Implementation
    protected static void jniDidPushPopupAction(long viewId, int actionIndex) {
        EngineStandIn.called(OWNER, "jniDidPushPopupAction", void.class, viewId, actionIndex);
    }

    @Implementation
    protected static String jniGetLeftButtonLabel(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetLeftButtonLabel", String.class, viewId);
    }

    @Implementation
    protected static String jniGetRightButtonLabel(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetRightButtonLabel", String.class, viewId);
    }

    @Implementation
    protected static byte[] jniGetLeftButtonIcon(long viewId, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetLeftButtonIcon", byte[].class, viewId, width, height);
    }

    @Implementation
    protected static byte[] jniGetRightButtonIcon(long viewId, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetRightButtonIcon", byte[].class, viewId, width, height);
    }

    @Implementation
    protected static boolean jniLeftButtonIsEnabled(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniLeftButtonIsEnabled", boolean.class, viewId));
    }

    @Implementation
    protected static boolean jniRightButtonIsEnabled(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniRightButtonIsEnabled", boolean.class, viewId));
    }

    @Implementation
    protected static boolean jniRightButtonHasProgressBar(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniRightButtonHasProgressBar", boolean.class, viewId));
    }

    @Implementation
    protected static float jniGetRightButtonProgressValue(long viewId) {
        return EngineStandIn.asFloat(EngineStandIn.called(OWNER, "jniGetRightButtonProgressValue", float.class, viewId));
    }

    @Implementation
    protected static boolean jniRightButtonProgressBarIsVisible(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniRightButtonProgressBarIsVisible", boolean.class, viewId));
    }

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }
}
