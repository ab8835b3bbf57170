/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which GenericFormData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.GenericFormData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Each method forwards OWNER, the native's name, a token for its return type and every argument to
 * EngineStandIn.called, and does nothing else. Int, boolean and double results go through asInt,
 * asBoolean or asDouble, while String and byte[] results are cast directly, so a recorded answer
 * of another type makes the method throw ClassCastException. The void natives only leave a record,
 * and the value that called returns for them is dropped.
 */
@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.GenericFormData", isInAndroidSdk = false)
public class ShadowGenericFormData {
    private static final String OWNER = "GenericFormData";

    @Implementation
    protected static void jniDidChooseAction(long viewId, int sourceGroup, int sourceRow, int destinationGroup, int destinationRow, int actionIndex) {
        EngineStandIn.called(OWNER, "jniDidChooseAction", void.class, viewId, sourceGroup, sourceRow, destinationGroup, destinationRow, actionIndex);
    }

    @Implementation
    protected static int jniGetItemActionsCount(long viewId, int group, int row) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetItemActionsCount", int.class, viewId, group, row));
    }

    @Implementation
    protected static int jniGetItemAction(long viewId, int group, int row, int actionIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetItemAction", int.class, viewId, group, row, actionIndex));
    }

    @Implementation
    protected static String jniGetItemActionLabel(long viewId, int group, int row, int actionIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetItemActionLabel", String.class, viewId, group, row, actionIndex);
    }

    @Implementation
    protected static byte[] jniGetContentImage(long viewId, int group, int row, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetContentImage", byte[].class, viewId, group, row, width, height);
    }

    @Implementation
    protected static boolean jniHasContentImage(long viewId, int group, int row) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniHasContentImage", boolean.class, viewId, group, row));
    }

    @Implementation
    protected static boolean jniHasStatusImage(long viewId, int group, int row) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniHasStatusImage", boolean.class, viewId, group, row));
    }

    @Implementation
    protected static byte[] jniGetStatusImage(long viewId, int group, int row, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetStatusImage", byte[].class, viewId, group, row, width, height);
    }

    @Implementation
    protected static int jniGetButtonsCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetButtonsCount", int.class, viewId));
    }

    @Implementation
    protected static String jniGetButtonLabel(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetButtonLabel", String.class, viewId, index);
    }

    @Implementation
    protected static int jniGetGroupsCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetGroupsCount", int.class, viewId));
    }

    @Implementation
    protected static String jniGetGroupFooter(long viewId, int group) {
        return (String) EngineStandIn.called(OWNER, "jniGetGroupFooter", String.class, viewId, group);
    }

    @Implementation
    protected static String jniGetGroupHeader(long viewId, int group) {
        return (String) EngineStandIn.called(OWNER, "jniGetGroupHeader", String.class, viewId, group);
    }

    @Implementation
    protected static int jniGetHintType(long viewId, int group, int row) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetHintType", int.class, viewId, group, row));
    }

    @Implementation
    protected static String jniGetHintAsString(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetHintAsString", String.class, viewId, group, row);
    }

    @Implementation
    protected static boolean jniHasHint(long viewId, int group, int row) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniHasHint", boolean.class, viewId, group, row));
    }

    @Implementation
    protected static String jniGetValueAsString(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetValueAsString", String.class, viewId, group, row);
    }

    @Implementation
    protected static int jniGetValueAsInt(long viewId, int group, int row) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetValueAsInt", int.class, viewId, group, row));
    }

    @Implementation
    protected static double jniGetValueAsReal(long viewId, int group, int row, boolean considerIterationStep) {
        return EngineStandIn.asDouble(EngineStandIn.called(OWNER, "jniGetValueAsReal", double.class, viewId, group, row, considerIterationStep));
    }

    @Implementation
    protected static String jniGetFormattedValue(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetFormattedValue", String.class, viewId, group, row);
    }

    @Implementation
    protected static String jniGetFormattedLowerBoundValue(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetFormattedLowerBoundValue", String.class, viewId, group, row);
    }

    @Implementation
    protected static String jniGetFormattedUpperBoundValue(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetFormattedUpperBoundValue", String.class, viewId, group, row);
    }

    @Implementation
    protected static String jniGetIterationStepAsString(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetIterationStepAsString", String.class, viewId, group, row);
    }

    @Implementation
    protected static String jniGetLowerBoundValueAsString(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetLowerBoundValueAsString", String.class, viewId, group, row);
    }

    @Implementation
    protected static String jniGetUpperBoundValueAsString(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetUpperBoundValueAsString", String.class, viewId, group, row);
    }

    @Implementation
    protected static String jniGetLabel(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetLabel", String.class, viewId, group, row);
    }

    @Implementation
    protected static String jniGetDetailedText(long viewId, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "jniGetDetailedText", String.class, viewId, group, row);
    }

    @Implementation
    protected static int jniGetRowsCount(long viewId, int group) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetRowsCount", int.class, viewId, group));
    }

    @Implementation
    protected static int jniGetKeyboardType(long viewId, int group, int row) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetKeyboardType", int.class, viewId, group, row));
    }

    @Implementation
    protected static String jniGetTitle(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTitle", String.class, viewId);
    }

    @Implementation
    protected static int jniGetValueType(long viewId, int group, int row) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetValueType", int.class, viewId, group, row));
    }

    @Implementation
    protected static boolean jniIsValueBounded(long viewId, int group, int row) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsValueBounded", boolean.class, viewId, group, row));
    }

    @Implementation
    protected static boolean jniIsRowEnabled(long viewId, int group, int row) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsRowEnabled", boolean.class, viewId, group, row));
    }

    @Implementation
    protected static void jniNotifyButtonPressed(long viewId, int index) {
        EngineStandIn.called(OWNER, "jniNotifyButtonPressed", void.class, viewId, index);
    }

    @Implementation
    protected static void jniNotifySubmitButtonPressed(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifySubmitButtonPressed", void.class, viewId);
    }

    @Implementation
    protected static void jniDidChangeValue(long viewId, int group, int row, String newValue) {
        EngineStandIn.called(OWNER, "jniDidChangeValue", void.class, viewId, group, row, newValue);
    }

    @Implementation
    protected static void jniDidChangeValueAsReal(long viewId, int group, int row, double newValue) {
        EngineStandIn.called(OWNER, "jniDidChangeValueAsReal", void.class, viewId, group, row, newValue);
    }

    @Implementation
    protected static void jniDidChangeValueAsInt(long viewId, int group, int row, int newValue) {
        EngineStandIn.called(OWNER, "jniDidChangeValueAsInt", void.class, viewId, group, row, newValue);
    }

    @Implementation
    protected static boolean jniCheckIsValueAllowed(long viewId, int group, int row, String newValue) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniCheckIsValueAllowed", boolean.class, viewId, group, row, newValue));
    }

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }

    @Implementation
    protected static boolean jniOnHardwareButtonPressed(long viewId, int button) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniOnHardwareButtonPressed", boolean.class, viewId, button));
    }

    @Implementation
    protected static int jniGetFormStyleType(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetFormStyleType", int.class, viewId));
    }

    @Implementation
    protected static boolean jniGetViewStatusValueAsBoolean(long viewId, int group, int row) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniGetViewStatusValueAsBoolean", boolean.class, viewId, group, row));
    }

    @Implementation
    protected static void jniOnViewStatusValueChanged(long viewId, int group, int row, boolean value) {
        EngineStandIn.called(OWNER, "jniOnViewStatusValueChanged", void.class, viewId, group, row, value);
    }

    @Implementation
    protected static boolean jniIsGenericFormScrollListWithMoveAction(long viewId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsGenericFormScrollListWithMoveAction", boolean.class, viewId));
    }
}
