/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which ToolBarData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.ToolBarData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.ToolBarData", isInAndroidSdk = false)
public class ShadowToolBarData {
    private static final String OWNER = "ToolBarData";

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }

    @Implementation
    protected static boolean jniButtonIsHighlighted(long bar_id, int indexButton) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniButtonIsHighlighted", boolean.class, bar_id, indexButton));
    }

    @Implementation
    protected static byte[] jniGetButtonIcon(long bar_id, int indexButton, int icon_width, int icon_height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetButtonIcon", byte[].class, bar_id, indexButton, icon_width, icon_height);
    }

    @Implementation
    protected static String jniGetButtonLabel(long bar_id, int indexButton) {
        return (String) EngineStandIn.called(OWNER, "jniGetButtonLabel", String.class, bar_id, indexButton);
    }

    @Implementation
    protected static int jniGetButtonsCount(long bar_id) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetButtonsCount", int.class, bar_id));
    }

    @Implementation
    protected static void jniDidPushButton(long view_id, int indexButton) {
        EngineStandIn.called(OWNER, "jniDidPushButton", void.class, view_id, indexButton);
    }

    @Implementation
    protected static boolean jniButtonHasTitleStyle(long bar_id, int indexButton) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniButtonHasTitleStyle", boolean.class, bar_id, indexButton));
    }

    @Implementation
    protected static int jniGetPlacement(long bar_id) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetPlacement", int.class, bar_id));
    }

    @Implementation
    protected static boolean jniButtonHasBadgeNumber(long bar_id, int indexButton) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniButtonHasBadgeNumber", boolean.class, bar_id, indexButton));
    }

    @Implementation
    protected static boolean jniButtonHasProgressValue(long bar_id, int indexButton) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniButtonHasProgressValue", boolean.class, bar_id, indexButton));
    }

    @Implementation
    protected static int jniGetButtonsAlignment(long bar_id) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetButtonsAlignment", int.class, bar_id));
    }

    @Implementation
    protected static boolean jniButtonIsEnabled(long bar_id, int indexButton) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniButtonIsEnabled", boolean.class, bar_id, indexButton));
    }

    @Implementation
    protected static int jniGetBadgeNumber(long bar_id, int indexButton) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetBadgeNumber", int.class, bar_id, indexButton));
    }

    @Implementation
    protected static float jniGetProgressValue(long bar_id, int indexButton) {
        return EngineStandIn.asFloat(EngineStandIn.called(OWNER, "jniGetProgressValue", float.class, bar_id, indexButton));
    }
}
