/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which GenericWebViewData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.GenericWebViewData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.GenericWebViewData", isInAndroidSdk = false)
public class ShadowGenericWebViewData {
    private static final String OWNER = "GenericWebViewData";

    @Implementation
    protected static boolean jniShouldHideTitlebar(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniShouldHideTitlebar", boolean.class, viewId));
    }

    @Implementation
    protected static boolean jniShouldSetWebViewClient(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniShouldSetWebViewClient", boolean.class, viewId));
    }

    @Implementation
    protected static boolean jniShouldLoadHtml(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniShouldLoadHtml", boolean.class, viewId));
    }

    @Implementation
    protected static boolean jniShouldPreloadViewBeforeDisplay(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniShouldPreloadViewBeforeDisplay", boolean.class, viewId));
    }

    @Implementation
    protected static int jniGetScreenOrientation(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetScreenOrientation", int.class, viewId));
    }

    @Implementation
    protected static String jniGetBasePath(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetBasePath", String.class, viewId);
    }

    @Implementation
    protected static int jniGetTopButtonsCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetTopButtonsCount", int.class, viewId));
    }

    @Implementation
    protected static int jniGetTopButtonPosition(long viewId, int buttonIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetTopButtonPosition", int.class, viewId, buttonIndex));
    }

    @Implementation
    protected static byte[] jniGetTopButtonIcon(long viewId, int buttonIndex, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetTopButtonIcon", byte[].class, viewId, buttonIndex, width, height);
    }

    @Implementation
    protected static void jniDidPushTopButton(long viewId, int buttonIndex) {
        EngineStandIn.called(OWNER, "jniDidPushTopButton", void.class, viewId, buttonIndex);
    }

    @Implementation
    protected static int JNIGetViewOpenStyle(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetViewOpenStyle", int.class, viewId));
    }

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }
}
