/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which UIGenericViewData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.UIGenericViewData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types. Its 1 instance natives
 * are shadowed by static methods, which Robolectric accepts; so they also answer for an instance
 * that was deserialized and has no shadow object.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.UIGenericViewData", isInAndroidSdk = false)
public class ShadowUIGenericViewData {
    private static final String OWNER = "UIGenericViewData";

    @Implementation
    protected static boolean JNIHasContentImage(long viewId, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasContentImage", boolean.class, viewId, chapter));
    }

    @Implementation
    protected static boolean JNIHasStatusImage(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasStatusImage", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static boolean JNIHasRichText(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasRichText", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static int JNIGetItemsCount(long viewID, int chapter) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetItemsCount", int.class, viewID, chapter));
    }

    @Implementation
    protected static int JNIGetChaptersCount(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetChaptersCount", int.class, viewID));
    }

    @Implementation
    protected static String JNIGetChapterTitle(long viewID, int chapter) {
        return (String) EngineStandIn.called(OWNER, "JNIGetChapterTitle", String.class, viewID, chapter);
    }

    @Implementation
    protected static boolean JNIGetSwitchButtonState(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetSwitchButtonState", boolean.class, viewID));
    }

    @Implementation
    protected static float JNIGetContentImageAspectRatio(long viewID, int chapter) {
        return EngineStandIn.asFloat(EngineStandIn.called(OWNER, "JNIGetContentImageAspectRatio", float.class, viewID, chapter));
    }

    @Implementation
    protected static int[] JNIGetContentImagePreferedSize(long viewID, int chapter, int item) {
        return (int[]) EngineStandIn.called(OWNER, "JNIGetContentImagePreferedSize", int[].class, viewID, chapter, item);
    }

    @Implementation
    protected static float JNIGetProgressValue(long viewID, int chapter, int item) {
        return EngineStandIn.asFloat(EngineStandIn.called(OWNER, "JNIGetProgressValue", float.class, viewID, chapter, item));
    }

    @Implementation
    protected static boolean JNIHasProgress(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasProgress", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static boolean JNIIsChecked(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsChecked", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static boolean JNIIsEnabled(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsEnabled", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static boolean JNIShowSelectionWhenPressed(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIShowSelectionWhenPressed", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static boolean JNISupportFastScroll(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNISupportFastScroll", boolean.class, viewID));
    }

    @Implementation
    protected static boolean JNIIsBounded(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsBounded", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static boolean JNISupportMoveAction(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNISupportMoveAction", boolean.class, viewID));
    }

    @Implementation
    protected static boolean JNICanMoveItems(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNICanMoveItems", boolean.class, viewID));
    }

    @Implementation
    protected static boolean JNIIsFastScrollEnabled(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsFastScrollEnabled", boolean.class, viewID));
    }

    @Implementation
    protected static boolean JNIAlwaysShowChapter(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIAlwaysShowChapter", boolean.class, viewID));
    }

    @Implementation
    protected static boolean JNIDimListWhenFiltering(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIDimListWhenFiltering", boolean.class, viewID));
    }

    @Implementation
    protected static boolean JNIDetailedTextHasCustomColor(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIDetailedTextHasCustomColor", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static void JNIOnTap(long viewID, int chapter, int item) {
        EngineStandIn.called(OWNER, "JNIOnTap", void.class, viewID, chapter, item);
    }

    @Implementation
    protected static void JNIDidChooseAction(long viewID, int chapter, int item, int index) {
        EngineStandIn.called(OWNER, "JNIDidChooseAction", void.class, viewID, chapter, item, index);
    }

    @Implementation
    protected static void JNIOnDelete(long viewID, int chapter, int item) {
        EngineStandIn.called(OWNER, "JNIOnDelete", void.class, viewID, chapter, item);
    }

    @Implementation
    protected static int JNIOnChangeFastScrollValue(long viewID, String value) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIOnChangeFastScrollValue", int.class, viewID, value));
    }

    @Implementation
    protected static void JNIDidChooseMoveAction(long viewID, int fromGroup, int fromItem, int toGroup, int toItem) {
        EngineStandIn.called(OWNER, "JNIDidChooseMoveAction", void.class, viewID, fromGroup, fromItem, toGroup, toItem);
    }

    @Implementation
    protected static boolean JNIOnPushKeyboardSubmitButton(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIOnPushKeyboardSubmitButton", boolean.class, viewID));
    }

    @Implementation
    protected static void JNIDidTapChapter(long viewID, int chapter) {
        EngineStandIn.called(OWNER, "JNIDidTapChapter", void.class, viewID, chapter);
    }

    @Implementation
    protected static int JNIGetChapterItemSize(long viewID, int chapter) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetChapterItemSize", int.class, viewID, chapter));
    }

    @Implementation
    protected static int JNIGetChapterType(long viewID, int chapter) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetChapterType", int.class, viewID, chapter));
    }

    @Implementation
    protected static int JNIGetStyleType(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetStyleType", int.class, viewID));
    }

    @Implementation
    protected static int JNIGetViewPosition(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetViewPosition", int.class, viewID));
    }

    @Implementation
    protected static int JNIGetViewOpenStyle(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetViewOpenStyle", int.class, viewID));
    }

    @Implementation
    protected static boolean JNIIsExpandable(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsExpandable", boolean.class, viewID));
    }

    @Implementation
    protected static boolean JNIItemHasProgress(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIItemHasProgress", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static String JNIGetTitle(long viewID) {
        return (String) EngineStandIn.called(OWNER, "JNIGetTitle", String.class, viewID);
    }

    @Implementation
    protected static boolean JNIGetViewStatusValueAsBoolean(long viewId, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetViewStatusValueAsBoolean", boolean.class, viewId, chapter, item));
    }

    @Implementation
    protected static int JNIGetViewStatusValueAsInt(long viewId, int chapter, int item) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetViewStatusValueAsInt", int.class, viewId, chapter, item));
    }

    @Implementation
    protected static String JNIGetViewStatusValueAsString(long viewId, int chapter, int item) {
        return (String) EngineStandIn.called(OWNER, "JNIGetViewStatusValueAsString", String.class, viewId, chapter, item);
    }

    @Implementation
    protected static String JNIGetSimpleText(long viewID, int chapter, int item) {
        return (String) EngineStandIn.called(OWNER, "JNIGetSimpleText", String.class, viewID, chapter, item);
    }

    @Implementation
    protected static String JNIGetSimpleStatusText(long viewID, int chapter, int item) {
        return (String) EngineStandIn.called(OWNER, "JNIGetSimpleStatusText", String.class, viewID, chapter, item);
    }

    @Implementation
    protected static String JNIGetDetailedStatusText(long viewID, int chapter, int item) {
        return (String) EngineStandIn.called(OWNER, "JNIGetDetailedStatusText", String.class, viewID, chapter, item);
    }

    @Implementation
    protected static String JNIGetDetailedText(long viewID, int chapter, int item) {
        return (String) EngineStandIn.called(OWNER, "JNIGetDetailedText", String.class, viewID, chapter, item);
    }

    @Implementation
    protected static String JNIGetDescriptionText(long viewID, int chapter, int item) {
        return (String) EngineStandIn.called(OWNER, "JNIGetDescriptionText", String.class, viewID, chapter, item);
    }

    @Implementation
    protected static int JNIGetDetailedTextCustomColor(long viewID, int chapter, int item) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetDetailedTextCustomColor", int.class, viewID, chapter, item));
    }

    @Implementation
    protected static String JNIGetNoDataSimpleText(long viewID) {
        return (String) EngineStandIn.called(OWNER, "JNIGetNoDataSimpleText", String.class, viewID);
    }

    @Implementation
    protected static String JNIGetNoDataDetailedText(long viewID) {
        return (String) EngineStandIn.called(OWNER, "JNIGetNoDataDetailedText", String.class, viewID);
    }

    @Implementation
    protected static byte[] JNIGetNoDataSectionImage(long viewID, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetNoDataSectionImage", byte[].class, viewID, width, height);
    }

    @Implementation
    protected static int JNIGetItemStyle(long viewID, int chapter, int item) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetItemStyle", int.class, viewID, chapter, item));
    }

    @Implementation
    protected static int JNIGetKeyboardType(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetKeyboardType", int.class, viewID));
    }

    @Implementation
    protected static String JNIGetFilterHint(long viewID) {
        return (String) EngineStandIn.called(OWNER, "JNIGetFilterHint", String.class, viewID);
    }

    @Implementation
    protected static String JNIGetFilter(long viewID) {
        return (String) EngineStandIn.called(OWNER, "JNIGetFilter", String.class, viewID);
    }

    @Implementation
    protected static int JNIGetFilterIconId(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetFilterIconId", int.class, viewID));
    }

    @Implementation
    protected static boolean JNISupportsFiltering(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNISupportsFiltering", boolean.class, viewID));
    }

    @Implementation
    protected static void JNIReleaseMVC(long viewID) {
        EngineStandIn.called(OWNER, "JNIReleaseMVC", void.class, viewID);
    }

    @Implementation
    protected static byte[] JNIGetStatusImage(long viewID, int chapter, int item, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetStatusImage", byte[].class, viewID, chapter, item, width, height);
    }

    @Implementation
    protected static int JNIGetItemActionsCount(long viewID, int chapter, int item) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetItemActionsCount", int.class, viewID, chapter, item));
    }

    @Implementation
    protected static String JNIGetItemActionLabel(long viewID, int chapter, int item, int index) {
        return (String) EngineStandIn.called(OWNER, "JNIGetItemActionLabel", String.class, viewID, chapter, item, index);
    }

    @Implementation
    protected static int JNIGetStatusValueType(long viewID, int chapter, int item) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetStatusValueType", int.class, viewID, chapter, item));
    }

    @Implementation
    protected static int JNIGetSimpleTextVerticalAlignment(long viewID, int chapter, int item) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetSimpleTextVerticalAlignment", int.class, viewID, chapter, item));
    }

    @Implementation
    protected static int JNIGetItemActionId(long viewID, int chapter, int item, int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetItemActionId", int.class, viewID, chapter, item, index));
    }

    @Implementation
    protected static boolean JNIAllowSimpleTextWrapping(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIAllowSimpleTextWrapping", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static boolean JNIAllowDetailedTextWrapping(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIAllowDetailedTextWrapping", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static boolean JNIAllowDescriptionTextWrapping(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIAllowDescriptionTextWrapping", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static boolean JNIHasReachedText(long viewID, int chapter, int item) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasReachedText", boolean.class, viewID, chapter, item));
    }

    @Implementation
    protected static boolean JNIHasSimpleText(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasSimpleText", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static boolean JNIHasDetailedText(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasDetailedText", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static boolean JNIHasSimpleStatusText(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasSimpleStatusText", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static boolean JNIHasDetailedStatusText(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasDetailedStatusText", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static boolean JNIHasDescriptionText(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasDescriptionText", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static byte[] JNIGetContentImage(long viewID, int chapter, int item, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetContentImage", byte[].class, viewID, chapter, item, width, height);
    }

    @Implementation
    protected static void JNIOnViewStatusBooleanValueChanged(long viewId, int chapter, int item, boolean newValue) {
        EngineStandIn.called(OWNER, "JNIOnViewStatusBooleanValueChanged", void.class, viewId, chapter, item, newValue);
    }

    @Implementation
    protected static void JNIOnViewStatusIntegerValueChanged(long viewId, int chapter, int item, int newValue) {
        EngineStandIn.called(OWNER, "JNIOnViewStatusIntegerValueChanged", void.class, viewId, chapter, item, newValue);
    }

    @Implementation
    protected static void JNIOnViewStatusStringValueChanged(long viewId, int chapter, int item, String newValue) {
        EngineStandIn.called(OWNER, "JNIOnViewStatusStringValueChanged", void.class, viewId, chapter, item, newValue);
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
    protected static void JniDidChangeValueAsInt(long viewId, int group, int row, int newValue) {
        EngineStandIn.called(OWNER, "JniDidChangeValueAsInt", void.class, viewId, group, row, newValue);
    }

    @Implementation
    protected static String JniGetFormattedValueAsInt(long viewId, int group, int row, int progress) {
        return (String) EngineStandIn.called(OWNER, "JniGetFormattedValueAsInt", String.class, viewId, group, row, progress);
    }

    @Implementation
    protected static int JNIGetUpperBoundValueAsInt(long ptr, int group, int row) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetUpperBoundValueAsInt", int.class, ptr, group, row));
    }

    @Implementation
    protected static int JNIGetLowerBoundValueAsInt(long ptr, int group, int row) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetLowerBoundValueAsInt", int.class, ptr, group, row));
    }

    @Implementation
    protected static void JniDidChangeValueAsReal(long viewId, int group, int row, double newValue) {
        EngineStandIn.called(OWNER, "JniDidChangeValueAsReal", void.class, viewId, group, row, newValue);
    }

    @Implementation
    protected static String JniGetFormattedValueAsReal(long viewId, int group, int row, double value) {
        return (String) EngineStandIn.called(OWNER, "JniGetFormattedValueAsReal", String.class, viewId, group, row, value);
    }

    @Implementation
    protected static String JniGetFormattedValue(long ptr, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "JniGetFormattedValue", String.class, ptr, group, row);
    }

    @Implementation
    protected static String JniGetFormattedUpperBoundValue(long ptr, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "JniGetFormattedUpperBoundValue", String.class, ptr, group, row);
    }

    @Implementation
    protected static String JniGetFormattedLowerBoundValue(long ptr, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "JniGetFormattedLowerBoundValue", String.class, ptr, group, row);
    }

    @Implementation
    protected static String JniGetUpperBoundValueAsString(long ptr, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "JniGetUpperBoundValueAsString", String.class, ptr, group, row);
    }

    @Implementation
    protected static String JniGetLowerBoundValueAsString(long ptr, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "JniGetLowerBoundValueAsString", String.class, ptr, group, row);
    }

    @Implementation
    protected static String JniGetIterationStepAsString(long ptr, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "JniGetIterationStepAsString", String.class, ptr, group, row);
    }

    @Implementation
    protected static String JniGetValueAsString(long ptr, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "JniGetValueAsString", String.class, ptr, group, row);
    }

    @Implementation
    protected static String JniGetValueDescription(long ptr, int group, int row) {
        return (String) EngineStandIn.called(OWNER, "JniGetValueDescription", String.class, ptr, group, row);
    }

    @Implementation
    protected static int JniGetValueType(long ptr, int group, int row) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JniGetValueType", int.class, ptr, group, row));
    }

    @Implementation
    protected static boolean JNIHasPTBar(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasPTBar", boolean.class, viewID));
    }

    @Implementation
    protected static boolean JNIHasHeader(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasHeader", boolean.class, viewID));
    }

    @Implementation
    protected static String JNIGetHeaderTitle(long viewID) {
        return (String) EngineStandIn.called(OWNER, "JNIGetHeaderTitle", String.class, viewID);
    }

    @Implementation
    protected static boolean JNIHeaderHasStatusImage(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHeaderHasStatusImage", boolean.class, viewID));
    }

    @Implementation
    protected static int JNIGetHeaderDescriptionLinesCount(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetHeaderDescriptionLinesCount", int.class, viewID));
    }

    @Implementation
    protected static String JNIGetHeaderDescriptionLine(long viewID, int index) {
        return (String) EngineStandIn.called(OWNER, "JNIGetHeaderDescriptionLine", String.class, viewID, index);
    }

    @Implementation
    protected static byte[] JNIGetPTBarLeftIcon(long viewID, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetPTBarLeftIcon", byte[].class, viewID, width, height);
    }

    @Implementation
    protected static byte[] JNIGetPTBarRightIcon(long viewID, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetPTBarRightIcon", byte[].class, viewID, width, height);
    }

    @Implementation
    protected static String JNIGetPTBarDescriptionText(long viewID) {
        return (String) EngineStandIn.called(OWNER, "JNIGetPTBarDescriptionText", String.class, viewID);
    }

    @Implementation
    protected static boolean JNIHeaderHasProgress(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHeaderHasProgress", boolean.class, viewID));
    }

    @Implementation
    protected static float JNIGetHeaderProgressValue(long viewID) {
        return EngineStandIn.asFloat(EngineStandIn.called(OWNER, "JNIGetHeaderProgressValue", float.class, viewID));
    }

    @Implementation
    protected static boolean JNIHeaderHasButtons(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHeaderHasButtons", boolean.class, viewID));
    }

    @Implementation
    protected static int JNIGetHeaderButtonsCount(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetHeaderButtonsCount", int.class, viewID));
    }

    @Implementation
    protected static String JNIGetHeaderButtonLabel(long viewID, int index) {
        return (String) EngineStandIn.called(OWNER, "JNIGetHeaderButtonLabel", String.class, viewID, index);
    }

    @Implementation
    protected static byte[] JNIGetHeaderButtonImage(long viewID, int index, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetHeaderButtonImage", byte[].class, viewID, index, width, height);
    }

    @Implementation
    protected static byte[] JNIGetHeaderStatusImg(long viewID, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetHeaderStatusImg", byte[].class, viewID, width, height);
    }

    @Implementation
    protected static String JNIGetHeaderSimpleText(long viewID) {
        return (String) EngineStandIn.called(OWNER, "JNIGetHeaderSimpleText", String.class, viewID);
    }

    @Implementation
    protected static String JNIGetHeaderDetailedTextLine(long viewID, int lineIndex) {
        return (String) EngineStandIn.called(OWNER, "JNIGetHeaderDetailedTextLine", String.class, viewID, lineIndex);
    }

    @Implementation
    protected static int JNIGetHeaderDetailedTextLinesCount(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetHeaderDetailedTextLinesCount", int.class, viewID));
    }

    @Implementation
    protected static byte[] JNIGetHeaderContentImage(long viewID, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetHeaderContentImage", byte[].class, viewID, width, height);
    }

    @Implementation
    protected static byte[] JNIGetHeaderStatusImage(long viewID, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetHeaderStatusImage", byte[].class, viewID, width, height);
    }

    @Implementation
    protected static boolean JNIIsChapterClickable(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsChapterClickable", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static boolean JNIChapterHasStatusIcon(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIChapterHasStatusIcon", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static boolean JNIIsChapterExpanded(long viewID, int chapter) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsChapterExpanded", boolean.class, viewID, chapter));
    }

    @Implementation
    protected static byte[] JNIGetChapterStatusImage(long viewID, int chapter, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetChapterStatusImage", byte[].class, viewID, chapter, width, height);
    }

    @Implementation
    protected static byte[] JNIGetFieldHintIcon(long viewID, int field, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetFieldHintIcon", byte[].class, viewID, field, width, height);
    }

    @Implementation
    protected static byte[] JNIGetExtraButtonIcon(long viewID, int field, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetExtraButtonIcon", byte[].class, viewID, field, width, height);
    }

    @Implementation
    protected static byte[] JNIGetButtonIcon(long viewID, int position, int buttonIndex, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetButtonIcon", byte[].class, viewID, position, buttonIndex, width, height);
    }

    @Implementation
    protected static int JNIGetButtonsCount(long viewID, int position) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetButtonsCount", int.class, viewID, position));
    }

    @Implementation
    protected static String JNIGetButtonLabel(long viewID, int position, int buttonIndex) {
        return (String) EngineStandIn.called(OWNER, "JNIGetButtonLabel", String.class, viewID, position, buttonIndex);
    }

    @Implementation
    protected static boolean JNIHasButtons(long viewID, int position) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasButtons", boolean.class, viewID, position));
    }

    @Implementation
    protected static boolean JNIIsButtonEnabled(long viewID, int position, int buttonIndex) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsButtonEnabled", boolean.class, viewID, position, buttonIndex));
    }

    @Implementation
    protected static boolean JNIIsButtonSelected(long viewID, int position, int buttonIndex) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsButtonSelected", boolean.class, viewID, position, buttonIndex));
    }

    @Implementation
    protected static byte[] JNIGetSwitchFieldsButtonIcon(long viewID, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetSwitchFieldsButtonIcon", byte[].class, viewID, width, height);
    }

    @Implementation
    protected static boolean JNIHasSwitchButton(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasSwitchButton", boolean.class, viewID));
    }

    @Implementation
    protected static boolean JNIHasItem(long viewID, int field) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasItem", boolean.class, viewID, field));
    }

    @Implementation
    protected static boolean JNIHasExtraButton(long viewID, int field) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIHasExtraButton", boolean.class, viewID, field));
    }

    @Implementation
    protected static boolean JNIIsDirectionsFieldEnabled(long viewID, int field) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsDirectionsFieldEnabled", boolean.class, viewID, field));
    }

    @Implementation
    protected static boolean JNIIsExtraButtonEnabled(long viewID, int field) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsExtraButtonEnabled", boolean.class, viewID, field));
    }

    @Implementation
    protected static byte[] JNIGetSwitchButtonIconForState(long viewID, boolean state, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetSwitchButtonIconForState", byte[].class, viewID, state, width, height);
    }

    @Implementation
    protected static String JNIGetFieldHint(long viewID, int field) {
        return (String) EngineStandIn.called(OWNER, "JNIGetFieldHint", String.class, viewID, field);
    }

    @Implementation
    protected static String JNIGetFieldText(long viewID, int field) {
        return (String) EngineStandIn.called(OWNER, "JNIGetFieldText", String.class, viewID, field);
    }

    @Implementation
    protected static String JNIGetCurrentLocationText(long viewID) {
        return (String) EngineStandIn.called(OWNER, "JNIGetCurrentLocationText", String.class, viewID);
    }

    @Implementation
    protected static int JNIGetFieldForCurrentLocation(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetFieldForCurrentLocation", int.class, viewID));
    }

    @Implementation
    protected static int JNIGetFocusedField(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetFocusedField", int.class, viewID));
    }

    @Implementation
    protected static void JNIDidChangeFilterValue(long viewID, String filterValue) {
        EngineStandIn.called(OWNER, "JNIDidChangeFilterValue", void.class, viewID, filterValue);
    }

    @Implementation
    protected static void JNIOnChangeFieldValue(long viewID, int field, String text) {
        EngineStandIn.called(OWNER, "JNIOnChangeFieldValue", void.class, viewID, field, text);
    }

    @Implementation
    protected static void JNIOnFocusField(long viewID, int field) {
        EngineStandIn.called(OWNER, "JNIOnFocusField", void.class, viewID, field);
    }

    @Implementation
    protected static void JNIOnPushButton(long viewID, int position, int id) {
        EngineStandIn.called(OWNER, "JNIOnPushButton", void.class, viewID, position, id);
    }

    @Implementation
    protected static void JNIOnPushSwitchFieldsButton(long viewID) {
        EngineStandIn.called(OWNER, "JNIOnPushSwitchFieldsButton", void.class, viewID);
    }

    @Implementation
    protected static void JNIOnPushSwitchButton(long viewID) {
        EngineStandIn.called(OWNER, "JNIOnPushSwitchButton", void.class, viewID);
    }

    @Implementation
    protected static void JNIOnPushExtraButton(long viewID, int field) {
        EngineStandIn.called(OWNER, "JNIOnPushExtraButton", void.class, viewID, field);
    }

    @Implementation
    protected static void JNIDidTapHeaderStatusImage(long viewID) {
        EngineStandIn.called(OWNER, "JNIDidTapHeaderStatusImage", void.class, viewID);
    }

    @Implementation
    protected static void JNIOnPushFilterBarButton(long viewID, int id) {
        EngineStandIn.called(OWNER, "JNIOnPushFilterBarButton", void.class, viewID, id);
    }

    @Implementation
    protected static boolean JNICanMoveToNextField(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNICanMoveToNextField", boolean.class, viewID));
    }

    @Implementation
    protected static String JNIGetFilterBarButtonLabel(long viewID, int buttonIndex) {
        return (String) EngineStandIn.called(OWNER, "JNIGetFilterBarButtonLabel", String.class, viewID, buttonIndex);
    }

    @Implementation
    protected static int JNIGetFilterBarButtonsCount(long viewID) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetFilterBarButtonsCount", int.class, viewID));
    }

    @Implementation
    protected static void JNIDidTapTapHeaderButton(long viewID, int index) {
        EngineStandIn.called(OWNER, "JNIDidTapTapHeaderButton", void.class, viewID, index);
    }

    @Implementation
    protected static boolean JNIIsGrid(long viewID) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsGrid", boolean.class, viewID));
    }

    @Implementation
    protected static void JNIOnPushPTBarLeftButton(long viewID) {
        EngineStandIn.called(OWNER, "JNIOnPushPTBarLeftButton", void.class, viewID);
    }

    @Implementation
    protected static void JNIOnPushPTBarRightButton(long viewID) {
        EngineStandIn.called(OWNER, "JNIOnPushPTBarRightButton", void.class, viewID);
    }
}
