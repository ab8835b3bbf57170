/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which GenericDialogData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.GenericDialogData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types. Its 11 instance natives
 * are shadowed by static methods, which Robolectric accepts; so they also answer for an instance
 * that was deserialized and has no shadow object.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.GenericDialogData", isInAndroidSdk = false)
public class ShadowGenericDialogData {
    private static final String OWNER = "GenericDialogData";

    @Implementation
    protected static String jniGetTitle(long dialogId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTitle", String.class, dialogId);
    }

    @Implementation
    protected static String jniGetMessage(long dialogId) {
        return (String) EngineStandIn.called(OWNER, "jniGetMessage", String.class, dialogId);
    }

    @Implementation
    protected static int jniGetButtonsCount(long dialogId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetButtonsCount", int.class, dialogId));
    }

    @Implementation
    protected static String jniGetButtonLabel(long dialogId, int id) {
        return (String) EngineStandIn.called(OWNER, "jniGetButtonLabel", String.class, dialogId, id);
    }

    @Implementation
    protected static void jniNotifyButtonPressed(long dialogId, int buttonId) {
        EngineStandIn.called(OWNER, "jniNotifyButtonPressed", void.class, dialogId, buttonId);
    }

    @Implementation
    protected static void jniNotifyClosedDialog(long dialogId) {
        EngineStandIn.called(OWNER, "jniNotifyClosedDialog", void.class, dialogId);
    }

    @Implementation
    protected static boolean jniHasBusyIndicator(long dialogId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniHasBusyIndicator", boolean.class, dialogId));
    }

    @Implementation
    protected static boolean jniOnHardwareButtonPressed(long dialogId, int buttonId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniOnHardwareButtonPressed", boolean.class, dialogId, buttonId));
    }

    @Implementation
    protected static boolean jniHasCheckBox(long dialogId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniHasCheckBox", boolean.class, dialogId));
    }

    @Implementation
    protected static String jniGetCheckBoxText(long dialogId) {
        return (String) EngineStandIn.called(OWNER, "jniGetCheckBoxText", String.class, dialogId);
    }

    @Implementation
    protected static boolean jniIsCheckBoxChecked(long dialogId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsCheckBoxChecked", boolean.class, dialogId));
    }

    @Implementation
    protected static void jniNotifyCheckBoxStateChanged(long dialogId, boolean checked) {
        EngineStandIn.called(OWNER, "jniNotifyCheckBoxStateChanged", void.class, dialogId, checked);
    }
}
