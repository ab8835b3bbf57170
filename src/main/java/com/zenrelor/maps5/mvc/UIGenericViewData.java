/*
 * Bridges the Java UI layer to a native view model identified by a single long handle. Nearly
 * every public method builds an anonymous EngineCall whose callEngine body makes one static native
 * call keyed by viewId, then returns whatever execute() yields. Native int indices are turned into
 * the nested enums by ordinal, and native byte arrays are turned into Bitmaps through
 * UIUtils.createBitmap at sizes taken from UIUtils.IconSizes. Listener methods forward taps, edits
 * and value changes the same way, except didChangeFilterValue, didChooseAction and
 * didChooseMoveAction, which hand a Runnable to the engine handler or AppUtils.runOnEngineThread.
 * The only state is viewId, which is set in the constructor and passed to the instance native
 * JNIReleaseMVC by releaseMVC.
 */
package com.zenrelor.maps5.mvc;

import android.graphics.Bitmap;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;

import java.io.Serializable;

/**
 * The only instance field is the long viewId, so a serialized instance carries just that number.
 * Every method reads it when its engine call body runs.
 */
public class UIGenericViewData implements Serializable {

    //region native methods for activity specific data
    public static native boolean JNIHasContentImage(long viewId, int chapter);

    public static native boolean JNIHasStatusImage(long viewID, int chapter);

    /**
     * This one takes both chapter and item, unlike JNIHasContentImage and JNIHasStatusImage, which
     * are keyed by chapter alone.
     */
    public static native boolean JNIHasRichText(long viewID, int chapter, int item);

    /**
     * The count for one chapter. Callers walking a chapter's items get their upper bound from this
     * value through getItemsCount.
     */
    public static native int JNIGetItemsCount(long viewID, int chapter);

    /**
     * The chapter count reported by native code. getChaptersCount returns it boxed, with no
     * clamping.
     */
    public static native int JNIGetChaptersCount(long viewID);

    public static native String JNIGetChapterTitle(long viewID, int chapter);

    /**
     * Takes no chapter or item, so the switch state is a single value per view.
     */
    public static native boolean JNIGetSwitchButtonState(long viewID);

    /**
     * Read per chapter. Both getContentImage and getChapterStatusImage multiply an icon height by
     * this ratio to get the width they request.
     */
    public static native float JNIGetContentImageAspectRatio(long viewID, int chapter);

    /**
     * Returns a whole int array. getContentImagePreferedSize hands it back as is, with no check on
     * its length.
     */
    public static native int[] JNIGetContentImagePreferedSize(long viewID, int chapter, int item);

    public static native float JNIGetProgressValue(long viewID, int chapter, int item);

    public static native boolean JNIHasProgress(long viewID, int chapter);

    public static native boolean JNIIsChecked(long viewID, int chapter, int item);

    public static native boolean JNIIsEnabled(long viewID, int chapter, int item);

    public static native boolean JNIShowSelectionWhenPressed(long viewID, int chapter, int item);

    public static native boolean JNISupportFastScroll(long viewID);

    /**
     * Whether an item has bounds. The integer and string bound getters further down take the same
     * three coordinates, named group and row there.
     */
    public static native boolean JNIIsBounded(long viewID, int chapter, int item);

    public static native boolean JNISupportMoveAction(long viewID);

    public static native boolean JNICanMoveItems(long viewID);

    public static native boolean JNIIsFastScrollEnabled(long viewID);

    public static native boolean JNIAlwaysShowChapter(long viewID);

    public static native boolean JNIDimListWhenFiltering(long viewID);

    /**
     * Pairs with JNIGetDetailedTextCustomColor. The boolean and the colour value are fetched
     * through separate engine calls.
     */
    public static native boolean JNIDetailedTextHasCustomColor(long viewID, int chapter, int item);

    // listeners

    public static native void JNIOnTap(long viewID, int chapter, int item);

    /**
     * Reached through didChooseAction by way of AppUtils.runOnEngineThread, not through an
     * EngineCall, so no result flows back to the caller.
     */
    public static native void JNIDidChooseAction(long viewID, int chapter, int item, int index);

    public static native void JNIOnDelete(long viewID, int chapter, int item);

    /**
     * Takes the typed prefix string and returns an int, which onChangeFastScrollValue passes back
     * boxed without interpreting it.
     */
    public static native int JNIOnChangeFastScrollValue(long viewID, String value);

    /**
     * The four indices are a source chapter/row pair followed by a destination pair.
     * didChooseMoveAction forwards them in exactly this order.
     */
    public static native void JNIDidChooseMoveAction(long viewID, int fromGroup, int fromItem, int toGroup, int toItem);

    /**
     * Its boolean is read by onPushKeyboardSubmitButton, which substitutes true when execute
     * yields null.
     */
    public static native boolean JNIOnPushKeyboardSubmitButton(long viewID);

    /**
     * Chapter-level tap, separate from JNIOnTap, which carries an item index as well.
     */
    public static native void JNIDidTapChapter(long viewID, int chapter);

    // adapter types

    public static native int JNIGetChapterItemSize(long viewID, int chapter);

    /**
     * Returns an ordinal into ChapterType. getType maps anything outside the enum's range to its
     * first constant.
     */
    public static native int JNIGetChapterType(long viewID, int chapter);

    /**
     * Ordinal into TViewStyle. getStyleType logs it and bounds-checks it before converting.
     */
    public static native int JNIGetStyleType(long viewID);

    /**
     * Ordinal into TViewPosition, converted with the same fallback-to-first rule by
     * getViewPosition.
     */
    public static native int JNIGetViewPosition(long viewID);

    /**
     * Ordinal into TViewOpenStyle, converted by getViewOpenStyle.
     */
    public static native int JNIGetViewOpenStyle(long viewID);

    public static native boolean JNIIsExpandable(long viewID);

    /**
     * Per item, whereas JNIHasProgress is keyed by chapter only.
     */
    public static native boolean JNIItemHasProgress(long viewID, int chapter, int item);

    public static native String JNIGetTitle(long viewID);

    // activity specific data

    public static native boolean JNIGetViewStatusValueAsBoolean(long viewId, int chapter, int item);

    /**
     * One of three typed readers for the same chapter/item status value. JNIGetStatusValueType
     * returns a separate raw int for that same position.
     */
    public static native int JNIGetViewStatusValueAsInt(long viewId, int chapter, int item);

    public static native String JNIGetViewStatusValueAsString(long viewId, int chapter, int item);


    public static native String JNIGetSimpleText(long viewID, int chapter, int item);

    public static native String JNIGetSimpleStatusText(long viewID, int chapter, int item);

    public static native String JNIGetDetailedStatusText(long viewID, int chapter, int item);

    /**
     * Detailed text is fetched apart from simple text and description text. Each has its own
     * wrapping flag further down.
     */
    public static native String JNIGetDetailedText(long viewID, int chapter, int item);

    public static native String JNIGetDescriptionText(long viewID, int chapter, int item);

    public static native int JNIGetDetailedTextCustomColor(long viewID, int chapter, int item);

    /**
     * Takes only the view handle, so getNoDataSimpleText and getNoDataDetailedText return the same
     * text whatever chapter and item they are given.
     */
    public static native String JNIGetNoDataSimpleText(long viewID);

    public static native String JNIGetNoDataDetailedText(long viewID);

    /**
     * Receives the pixel size to render at. getNoDataSectionImage passes the noDataLogo size for
     * both dimensions.
     */
    public static native byte[] JNIGetNoDataSectionImage(long viewID, int width, int height);

    /**
     * Returns a raw style int, which getItemCellStyle does not convert to ItemCellStyle.
     */
    public static native int JNIGetItemStyle(long viewID, int chapter, int item);

    /**
     * Ordinal into TKeyboardType. getKeyboardType indexes the enum with it directly, with no range
     * check.
     */
    public static native int JNIGetKeyboardType(long viewID);

    public static native String JNIGetFilterHint(long viewID);

    public static native String JNIGetFilter(long viewID);

    public static native int JNIGetFilterIconId(long viewID);

    public static native boolean JNISupportsFiltering(long viewID);

    /**
     * The one instance native method here. Every other declaration is static and receives the
     * handle explicitly.
     */
    public native void JNIReleaseMVC(long viewID);

    /**
     * Returns image bytes rendered at the requested width and height. getStatusImage passes the
     * same two numbers on to UIUtils.createBitmap.
     */
    public static native byte[] JNIGetStatusImage(long viewID, int chapter, int item, int width, int height);

    public static native int JNIGetItemActionsCount(long viewID, int chapter, int item);

    /**
     * Action labels are addressed by chapter, item and a zero-based action index.
     * JNIGetItemActionId uses the same addressing for the action's id.
     */
    public static native String JNIGetItemActionLabel(long viewID, int chapter, int item, int index);

    public static native int JNIGetStatusValueType(long viewID, int chapter, int item);

    /**
     * Ordinal into VerticalAlignment, converted by getSimpleTextVerticalAlignment.
     */
    public static native int JNIGetSimpleTextVerticalAlignment(long viewID, int chapter, int item);

    public static native int JNIGetItemActionId(long viewID, int chapter, int item, int index);

    public static native boolean JNIAllowSimpleTextWrapping(long viewID, int chapter, int item);

    public static native boolean JNIAllowDetailedTextWrapping(long viewID, int chapter, int item);

    public static native boolean JNIAllowDescriptionTextWrapping(long viewID, int chapter, int item);

    public static native boolean JNIHasReachedText(long viewID, int chapter, int item);

    /**
     * The has-text queries in this group take only a chapter, so they describe every item of that
     * chapter at once.
     */
    public static native boolean JNIHasSimpleText(long viewID, int chapter);

    public static native boolean JNIHasDetailedText(long viewID, int chapter);

    public static native boolean JNIHasSimpleStatusText(long viewID, int chapter);

    public static native boolean JNIHasDetailedStatusText(long viewID, int chapter);

    public static native boolean JNIHasDescriptionText(long viewID, int chapter);

    //implementation

    public long getViewId() { return viewId; }

    /**
     * Native view handle passed as the first argument to every native call. The constructor sets
     * it, and no method in this class reassigns it.
     */
    private long viewId;

    /**
     * Public string constants for other classes. Nothing in this class reads them.
     */
    public static final String VIEW_ID = "r66.viewId";    
    public static final String ACTIVITY_ID = "r66.activityId";
    public static final String FEATURE_ID = "r66.feature_id";

    /**
     * Stores the handle without contacting native code. The first native access happens when a
     * getter or listener runs.
     */
    public UIGenericViewData(long viewID) {
        this.viewId = viewID;
    }

    /**
     * Wraps the instance native JNIReleaseMVC. callEngine returns null because there is no result,
     * and the value from execute is discarded.
     */
    public void releaseMVC() {
        EngineCall<Integer> task = new EngineCall<Integer>() {

            @Override
            protected Integer callEngine() {
                JNIReleaseMVC(viewId);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Only chapter reaches the native call and item is captured but not forwarded, so every item
     * in a chapter gets the same answer.
     */
    public Boolean hasContentImage(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasContentImage(viewId, chapter);
            }
        };
        return task.execute();
    }

    /**
     * As with hasContentImage, item is not forwarded and the result is per chapter.
     */
    public Boolean hasStatusImage(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasStatusImage(viewId, chapter);
            }
        };
        return task.execute();
    }

    public Boolean hasRichText(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasRichText(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Unlike the other enum getters, this one uses the native int as an ordinal without a range
     * check, so it has to lie in 0..7 for the eight TKeyboardType constants. For example, 4 gives
     * KTSearch and 7 gives KTUri.
     */
    public TKeyboardType getKeyboardType() {
        EngineCall<TKeyboardType> task = new EngineCall<TKeyboardType>() {
            @Override
            protected TKeyboardType callEngine() {
                int keyboardId = JNIGetKeyboardType(viewId);
                return TKeyboardType.values()[keyboardId];
            }
        };
        return task.execute();
    }

    public String getTitle() {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetTitle(viewId);
            }
        };
        return task.execute();
    }

    /**
     * The position index is forwarded unchanged. No conversion to or from EButtonsPosition happens
     * here.
     */
    public Integer getButtonsCount(final int position) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetButtonsCount(viewId, position);
            }
        };
        return task.execute();
    }

    /**
     * Per-item action count. The index passed to getItemActionLabel and getItemActionId is
     * forwarded without a check, so callers take their range from this count.
     */
    public Integer getItemActionsCount(final int chapter, final int item) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetItemActionsCount(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Count for the filter bar's buttons, addressed by index only, with no position argument
     * unlike getButtonsCount.
     */
    public Integer getFilterBarButtonsCount() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetFilterBarButtonsCount(viewId);
            }
        };
        return task.execute();
    }

    /**
     * Label lookup by position and zero-based button index, both forwarded unchanged to native
     * code.
     */
    public String getButtonLabel(final int position, final int buttonIndex) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetButtonLabel(viewId, position, buttonIndex);
            }
        };
        return task.execute();
    }

    public String getItemActionLabel(final int chapter, final int item, final int index) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetItemActionLabel(viewId, chapter, item, index);
            }
        };
        return task.execute();
    }

    /**
     * Returns the native integer id of the action at index, boxed. It is not converted to
     * TItemActions here.
     */
    public Integer getItemActionId(final int chapter, final int item, final int index) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetItemActionId(viewId, chapter, item, index);
            }
        };
        return task.execute();
    }

    /**
     * Filter bar labels take only the button index. They are separate from the positioned buttons
     * read by getButtonLabel.
     */
    public String getFilterBarButtonLabel(final int buttonIndex) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFilterBarButtonLabel(viewId, buttonIndex);
            }
        };
        return task.execute();
    }

    /**
     * Boxed chapter count straight from native code, with no bounds applied.
     */
    public Integer getChaptersCount() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetChaptersCount(viewId);
            }
        };
        return task.execute();
    }

    /**
     * Title of one chapter. The chapter index is forwarded as given.
     */
    public String getChapterTitle(final int chapter) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetChapterTitle(viewId, chapter);
            }
        };
        return task.execute();
    }

    /**
     * Converts the native size index to ItemSize, falling back to the first constant for anything
     * out of range.
     */
    public ItemSize getChapterItemSize(final int chapter) {
        EngineCall<ItemSize> task = new EngineCall<ItemSize>() {
            @Override
            protected ItemSize callEngine() {
                int textSizeIndex = JNIGetChapterItemSize(viewId, chapter);
                // For example, 1 gives EISSmall, while -1 or 2 both give EISNormal, because only
                // 0..1 pass the check.
                return (textSizeIndex >= 0 && textSizeIndex <= ItemSize.values().length - 1)
                        ? ItemSize.values()[textSizeIndex]
                                : ItemSize.values()[0];
            }
        };
        return task.execute();
    }

    /**
     * Per-chapter item count, boxed.
     */
    public Integer getItemsCount(final int chapter) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetItemsCount(viewId, chapter);
            }
        };
        return task.execute();
    }

    /**
     * Simple, status, detailed and description texts each come through their own native getter
     * with the same chapter and item coordinates.
     */
    public String getSimpleText(final int chapter, final int item) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetSimpleText(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    public String getSimpleStatusText(final int chapter, final int item) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetSimpleStatusText(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    public String getDetailedStatusText(final int chapter, final int item) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetDetailedStatusText(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * chapter and item are captured but not forwarded, so every call returns the view-wide no-data
     * text.
     */
    public String getNoDataSimpleText(final int chapter, final int item) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetNoDataSimpleText(viewId);
            }
        };
        return task.execute();
    }

    public String getDetailedText(final int chapter, final int item) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetDetailedText(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    public String getDescriptionText(final int chapter, final int item) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetDescriptionText(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Like getNoDataSimpleText, chapter and item are ignored and the text is per view.
     */
    public String getNoDataDetailedText(final int chapter, final int item) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetNoDataDetailedText(viewId);
            }
        };
        return task.execute();
    }

    /**
     * Returns the native float boxed, with no clamping to any range.
     */
    public Float getProgressValue(final int chapter, final int item) {
        EngineCall<Float> task = new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return JNIGetProgressValue(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    public Boolean isChecked(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsChecked(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    public Boolean isEnabled(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsEnabled(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Per-item flag forwarded unchanged to the UI.
     */
    public Boolean showSelectionWhenPressed(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIShowSelectionWhenPressed(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * A separate native query from isFastScrollEnabled. Both take only the handle, so they
     * describe the whole view.
     */
    public Boolean supportFastScroll() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNISupportFastScroll(viewId);
            }
        };
        return task.execute();
    }

    /**
     * View-wide query, distinct from canMoveItems, which is also view-wide but backed by its own
     * native call.
     */
    public Boolean supportMoveAction() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNISupportMoveAction(viewId);
            }
        };
        return task.execute();
    }

    public Boolean canMoveItems() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNICanMoveItems(viewId);
            }
        };
        return task.execute();
    }

    /**
     * Whether the given position has buttons. The position int is forwarded unchanged.
     */
    public Boolean hasButtons(final int position) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasButtons(viewId, position);
            }
        };
        return task.execute();
    }

    /**
     * Enabled and selected states are read per button through separate engine calls, addressed by
     * position and index.
     */
    public Boolean isButtonEnabled(final int position, final int buttonIndex) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsButtonEnabled(viewId, position, buttonIndex);
            }
        };
        return task.execute();
    }

    public Boolean isButtonSelected(final int position, final int buttonIndex) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsButtonSelected(viewId, position, buttonIndex);
            }
        };
        return task.execute();
    }

    public Boolean isFastScrollEnabled() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsFastScrollEnabled(viewId);
            }
        };
        return task.execute();
    }

    public Boolean dimListWhenFiltering() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIDimListWhenFiltering(viewId);
            }
        };
        return task.execute();
    }

    /**
     * View-wide filter support. The filter text, hint and icon come from the separate getters
     * further down.
     */
    public Boolean supportsFiltering() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNISupportsFiltering(viewId);
            }
        };
        return task.execute();
    }

    //endregion activity specific data

    //region getters

    public int[] getContentImagePreferedSize(final int chapter, final int item) {
        // Passes the native int array straight through. Its length and contents are set by native
        // code.
        EngineCall<int[]> task = new EngineCall<int[]>() {
            @Override
            protected int[] callEngine() {
                return JNIGetContentImagePreferedSize(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Makes two engine round trips: first the chapter's aspect ratio, then the image bytes. Height
     * is fixed at the genericIcon size, and width is height times the ratio truncated toward zero.
     * With a height of 48 and a ratio of 1.5 the request is 72 by 48, and with 0.9 it is 43 by 48.
     */
    public Bitmap getContentImage(final int chapter, final int item) {
        // The ratio is read per chapter, so every item in one chapter is requested at the same
        // width.
        Float aspectRatio = getContentImageAspectRatio(chapter);
        final int height = UIUtils.IconSizes.genericIcon.size;
        // The int cast truncates: with a height of 48, any ratio below 1/48 gives a width of 0.
        final int width = (int) (height * aspectRatio);
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                // width and height are final locals so the anonymous class can capture them. The
                // same values are reused for createBitmap afterwards.
                return JNIGetContentImage(viewId, chapter, item, width, height);
            }
        };

        byte[] img = task.execute();
        // createBitmap gets the same width and height that were sent to native code, so the byte
        // array and the bitmap are described with one size.
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Declared here among the getters rather than in the native block at the top, and used only by
     * getContentImage.
     */
    public static native byte[] JNIGetContentImage(long viewID, int chapter, int item, int width, int height);

    /**
     * Square request at the noDataLogo size. chapter is unused and item is captured but not passed
     * to native code.
     */
    public Bitmap getNoDataSectionImage(int chapter, final int item) {
        final int height = UIUtils.IconSizes.noDataLogo.size;
        final int width = UIUtils.IconSizes.noDataLogo.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetNoDataSectionImage(viewId, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Scales the genericButtonIcon size and then truncates. With a size of 32, a scale of 1.5 asks
     * for 48 by 48, and a scale of 0.7 asks for 22 by 22 (22.4 truncated).
     */
    public Bitmap getSwitchFieldsButtonIcon(float scale) {
        final int height = (int)(UIUtils.IconSizes.genericButtonIcon.size * scale);
        final int width = (int)(UIUtils.IconSizes.genericButtonIcon.size * scale);

        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetSwitchFieldsButtonIcon(viewId, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * fieldId is forwarded as the native field argument. It is a raw int, not converted from
     * TField here.
     */
    public Bitmap getFieldHintIcon(final int fieldId) {
        final int height = UIUtils.IconSizes.genericIconSmall.size;
        final int width = UIUtils.IconSizes.genericIconSmall.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetFieldHintIcon(viewId, fieldId, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Same sizing as getFieldHintIcon, the square genericIconSmall size, but backed by the
     * extra-button native call.
     */
    public Bitmap getExtraButtonIcon(final int fieldId) {
        final int height = UIUtils.IconSizes.genericIconSmall.size;
        final int width = UIUtils.IconSizes.genericIconSmall.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetExtraButtonIcon(viewId, fieldId, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Button icons use the square actionBarIcon size. Position and index are forwarded unchanged.
     */
    public Bitmap getButtonIcon(final int position, final int buttonIndex) {
        final int height = UIUtils.IconSizes.actionBarIcon.size;
        final int width = UIUtils.IconSizes.actionBarIcon.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetButtonIcon(viewId, position, buttonIndex, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * View-wide query. The switch's state and icon are read by getSwitchButtonState and
     * getSwitchButtonIconForState.
     */
    public Boolean hasSwitchButton() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasSwitchButton(viewId);
            }
        };
        return task.execute();
    }

    /**
     * Field-keyed presence check. The same raw field int is used by the other field methods.
     */
    public Boolean hasItem(final int fieldId) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasItem(viewId, fieldId);
            }
        };
        return task.execute();
    }

    public Boolean hasExtraButton(final int fieldId) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasExtraButton(viewId, fieldId);
            }
        };
        return task.execute();
    }

    public Boolean isDirectionsFieldEnabled(final int fieldId) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsDirectionsFieldEnabled(viewId, fieldId);
            }
        };
        return task.execute();
    }

    public Boolean isExtraButtonEnabled(final int fieldId) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsExtraButtonEnabled(viewId, fieldId);
            }
        };
        return task.execute();
    }

    public Boolean getSwitchButtonState() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIGetSwitchButtonState(viewId);
            }
        };
        return task.execute();
    }

    /**
     * The state is a parameter rather than being read from getSwitchButtonState, so callers can
     * fetch the icon for either state. The size is the square actionBarIcon size.
     */
    public Bitmap getSwitchButtonIconForState(final boolean state) {
        final int height = UIUtils.IconSizes.actionBarIcon.size;
        final int width = UIUtils.IconSizes.actionBarIcon.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetSwitchButtonIconForState(viewId, state, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Status images use the square genericStatusIcon size, unlike content images, whose width
     * follows the aspect ratio.
     */
    public Bitmap getStatusImage(final int chapter, final int item) {
        final int width = UIUtils.IconSizes.genericStatusIcon.size;
        final int height = UIUtils.IconSizes.genericStatusIcon.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetStatusImage(viewId, chapter, item, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Indices outside 0..1 fall back to DefaultChapter, and 1 gives NoDataChapter.
     */
    public ChapterType getType(final int chapter) {
        EngineCall<ChapterType> task = new EngineCall<ChapterType>() {
            @Override
            protected ChapterType callEngine() {
                int typeIndex = JNIGetChapterType(viewId, chapter);
                return typeIndex >= 0 && typeIndex <= ChapterType.values().length - 1
                        ? ChapterType.values()[typeIndex]
                                : ChapterType.values()[0];
            }
        };
        return task.execute();
    }

    /**
     * Logs the raw index before mapping. Indices outside 0..5 become EVSNormal, so 3 gives
     * EVSDialog while 9 gives EVSNormal.
     */
    public TViewStyle getStyleType() {
        EngineCall<TViewStyle> task = new EngineCall<TViewStyle>() {
            @Override
            protected TViewStyle callEngine() {
                int typeIndex = JNIGetStyleType(viewId);
                // this here is the anonymous EngineCall instance, not the enclosing
                // UIGenericViewData, and it is what gets passed to the logger.
                R66Log.debug(this, "JNIGetStyleType: typeIndex = " + typeIndex);
                return typeIndex >= 0 && typeIndex <= TViewStyle.values().length - 1
                        ? TViewStyle.values()[typeIndex]
                                : TViewStyle.values()[0];
            }
        };
        return task.execute();
    }

    /**
     * Logs, then maps. Out-of-range indices become VPCenter, and 2 gives VPBottom.
     */
    public TViewPosition getViewPosition() {
        EngineCall<TViewPosition> task = new EngineCall<TViewPosition>() {
            @Override
            protected TViewPosition callEngine() {
                int positionIndex = JNIGetViewPosition(viewId);
                R66Log.debug(this, "JNIGetViewPosition: positionIndex = " + positionIndex);
                return positionIndex >= 0 && positionIndex <= TViewPosition.values().length - 1
                        ? TViewPosition.values()[positionIndex]
                                : TViewPosition.values()[0];
            }
        };
        return task.execute();
    }

    /**
     * The bound is written as strictly less than length, which is the same as the other getters'
     * check. Indices 0..2 map directly and anything else becomes KVOSFromRightToLeft.
     */
    public TViewOpenStyle getViewOpenStyle() {
        EngineCall<TViewOpenStyle> task = new EngineCall<TViewOpenStyle>() {
            @Override
            protected TViewOpenStyle callEngine() {
                int positionIndex = JNIGetViewOpenStyle(viewId);
                R66Log.debug(this, "UIGenericViewData.getViewOpenStyle(): openStyle = " + positionIndex);
                return positionIndex >= 0 && positionIndex < TViewOpenStyle.values().length
                        ? TViewOpenStyle.values()[positionIndex]
                                : TViewOpenStyle.values()[0];
            }
        };
        return task.execute();
    }

    /**
     * The ternary yields the shared Boolean.TRUE or Boolean.FALSE instance, which matches what
     * autoboxing would give.
     */
    public Boolean isExpandable() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsExpandable(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        return task.execute();
    }

    public Boolean itemHasProgress(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIItemHasProgress(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Shared by getContentImage and getChapterStatusImage, which each call it before their own
     * image request.
     */
    public Float getContentImageAspectRatio(final int chapter) {
        EngineCall<Float> task = new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return JNIGetContentImageAspectRatio(viewId, chapter);
            }
        };
        return task.execute();
    }

    /**
     * Returned as a raw Integer. getValueType, by contrast, converts its own native value to
     * CachedViewData.StatusValueType.
     */
    public Integer getStatusValueType(final int chapter, final int item) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetStatusValueType(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Three typed readers for one chapter/item status value. None of them consults
     * getStatusValueType before reading.
     */
    public Integer getViewStatusValueAsInt(final int chapter, final int item) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetViewStatusValueAsInt(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    public Boolean getViewStatusValueAsBoolean(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIGetViewStatusValueAsBoolean(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    public String getViewStatusValueAsString(final int chapter, final int item) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetViewStatusValueAsString(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Field hint text keyed by the raw field int. getFieldHintIcon fetches the matching icon
     * separately.
     */
    public String getFieldHint(final int fieldId) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFieldHint(viewId, fieldId);
            }
        };
        return task.execute();
    }

    public String getFieldText(final int fieldId) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFieldText(viewId, fieldId);
            }
        };
        return task.execute();
    }

    /**
     * View-wide text. getFieldForCurrentLocation reports, as a TField, which field it relates to.
     */
    public String getCurrentLocationText() {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetCurrentLocationText(viewId);
            }
        };
        return task.execute();
    }

    /**
     * Indices outside 0..4 map to EFNone, and 2 gives EFDestination.
     */
    public TField getFieldForCurrentLocation() {
        EngineCall<TField> task = new EngineCall<TField>() {
            @Override
            protected TField callEngine() {
                int typeIndex = JNIGetFieldForCurrentLocation(viewId);
                return typeIndex >= 0 && typeIndex <= TField.values().length - 1
                        ? TField.values()[typeIndex]
                                : TField.values()[0];
            }
        };
        return task.execute();
    }

    /**
     * Same mapping as getFieldForCurrentLocation. A native value of 3 gives EFVia1, and -1 gives
     * EFNone.
     */
    public TField getFocusedField() {
        EngineCall<TField> task = new EngineCall<TField>() {
            @Override
            protected TField callEngine() {
                int typeIndex = JNIGetFocusedField(viewId);
                return typeIndex >= 0 && typeIndex <= TField.values().length - 1
                        ? TField.values()[typeIndex]
                                : TField.values()[0];
            }
        };
        return task.execute();
    }

    /**
     * Only chapter is forwarded, so the answer is per chapter and item is ignored.
     */
    public Boolean hasSimpleStatusText(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasSimpleStatusText(viewId, chapter);

            }
        };
        return task.execute();
    }

    /**
     * Like hasSimpleStatusText, item is captured but the native query is per chapter.
     */
    public Boolean hasDetailedStatusText(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasDetailedStatusText(viewId, chapter);

            }
        };
        return task.execute();
    }

    //endregion getters

    //LISTENERS

    public Integer onChangeFastScrollValue(final String prefix) {
        // The prefix goes to native code, and its int reply is returned boxed without
        // interpretation.
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIOnChangeFastScrollValue(viewId, prefix);
            }
        };
        return task.execute();
    }

    /**
     * Typed change notifications matching the three status value readers. The
     * onViewStatus...ValueChanged methods choose among them.
     */
    public static native void JNIOnViewStatusBooleanValueChanged(long viewId, int chapter, int item, boolean newValue);

    public static native void JNIOnViewStatusIntegerValueChanged(long viewId, int chapter, int item, int newValue);

    public static native void JNIOnViewStatusStringValueChanged(long viewId, int chapter, int item, String newValue);

    /**
     * Hands a Runnable to the engine handler's post method instead of building an EngineCall. The
     * method returns nothing and reads no result.
     */
    public void didChangeFilterValue(final String filterValue) {

        // Each call posts its own Runnable capturing that call's filterValue, so successive edits
        // become separate native calls.
        R66Application.getInstance().getEngineHandler().post(new Runnable() {
            @Override
            public void run() {
                JNIDidChangeFilterValue(viewId, filterValue);
            }
        });

    }

    /**
     * Forwards the new text for one field and discards the result. callEngine returns null for the
     * Integer type.
     */
    public void onChangeFieldValue(final int fieldId, final String fieldValue) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnChangeFieldValue(viewId, fieldId, fieldValue);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Field focus notification, keyed by the same raw field int as the other field methods.
     */
    public void onFocusField(final int fieldId) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnFocusField(viewId, fieldId);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Bounds flag per item. The integer and string bound getters below take the same coordinates
     * under the names group and row.
     */
    public Boolean isBounded(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsBounded(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Uses group and row where the rest of the class says chapter and item. Both pairs sit in the
     * same argument positions of the native calls.
     */
    public Integer getLowerBoundValueAsInt(final int group, final int row) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetLowerBoundValueAsInt(viewId, group, row);
            }
        };
        return task.execute();
    }

    public Integer getUpperBoundValueAsInt(final int group, final int row) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetUpperBoundValueAsInt(viewId, group, row);
            }
        };
        return task.execute();
    }

    /**
     * Formatted bound strings come from the Jni-prefixed natives declared further down, not from
     * the JNI-prefixed block above.
     */
    public String getFormattedLowerBoundValue(final int group, final int row) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedLowerBoundValue(viewId, group, row);
            }
        };
        return task.execute();
    }

    /**
     * One of three overloads. This one calls JniGetFormattedValue with no progress argument.
     */
    public String getFormattedValue(final int group, final int row) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedValue(viewId, group, row);
            }
        };
        return task.execute();
    }

    /**
     * Java picks the overload from the argument's static type: an int such as 5 selects this one
     * and calls JniGetFormattedValueAsInt.
     */
    public String getFormattedValue(final int group, final int row, final int progress) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedValueAsInt(viewId, group, row, progress);
            }
        };
        return task.execute();
    }

    /**
     * A double, a float or a long argument lands here, because each widens to double but not to
     * int. It calls JniGetFormattedValueAsReal.
     */
    public String getFormattedValue(final int group, final int row, final double progress) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedValueAsReal(viewId, group, row, progress);
            }
        };
        return task.execute();
    }

    public String getFormattedUpperBoundValue(final int group, final int row) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetFormattedUpperBoundValue(viewId, group, row);
            }
        };
        return task.execute();
    }

    /**
     * The string-form bounds, step, value and description readers all follow the same pattern with
     * group and row forwarded unchanged.
     */
    public String getLowerBoundValueAsString(final int group, final int row) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetLowerBoundValueAsString(viewId, group, row);
            }
        };
        return task.execute();
    }

    public String getUpperBoundValueAsString(final int group, final int row) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetUpperBoundValueAsString(viewId, group, row);
            }
        };
        return task.execute();
    }

    public String getIterationStepAsString(final int group, final int row) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetIterationStepAsString(viewId, group, row);
            }
        };
        return task.execute();
    }

    public String getValueAsString(final int group, final int row) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetValueAsString(viewId, group, row);
            }
        };
        return task.execute();
    }

    public String getValueDescription(final int group, final int row) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JniGetValueDescription(viewId, group, row);
            }
        };
        return task.execute();
    }

    /**
     * Indices outside the enum's range fall back to its first constant. The enum is declared in
     * CachedViewData, so its size and order are set there.
     */
    public CachedViewData.StatusValueType getValueType(final int group, final int row) {
        EngineCall<CachedViewData.StatusValueType> task = new EngineCall<CachedViewData.StatusValueType>() {

            @Override
            protected CachedViewData.StatusValueType callEngine() {
                int type = JniGetValueType(viewId, group, row);
                return type >= 0 && type <= CachedViewData.StatusValueType.values().length - 1
                        ? CachedViewData.StatusValueType.values()[type]
                                : CachedViewData.StatusValueType.values()[0];
            }
        };
        return task.execute();
    }

    /**
     * callEngine returns true after forwarding the value, and the method returns the unboxed
     * result of execute.
     */
    public boolean didChangeValue(final int group, final int row, final int newValue) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                JniDidChangeValueAsInt(viewId, group, row, newValue);
                return true;
            }
        };
        return task.execute();
    }

    /**
     * The double counterpart, used for real-valued items. Overload choice again follows the static
     * type of newValue.
     */
    public boolean didChangeValue(final int group, final int row, final double newValue) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                JniDidChangeValueAsReal(viewId, group, row, newValue);
                return true;
            }
        };
        return task.execute();
    }

    /**
     * Forwards a tap on one item and discards the result.
     */
    public void onTap(final int chapter, final int item) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnTap(viewId, chapter, item);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Forwards position and id unchanged. The button is named by id here, while the label and icon
     * getters address it by index.
     */
    public void onPushButton(final int position, final int id) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushButton(viewId, position, id);
                return null;
            }
        };
        task.execute();
    }

    public void onPushSwitchFieldsButton() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushSwitchFieldsButton(viewId);
                return null;
            }
        };
        task.execute();
    }

    public void onPushSwitchButton() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushSwitchButton(viewId);
                return null;
            }
        };
        task.execute();
    }

    public void onPushExtraButton(final int fieldId) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushExtraButton(viewId, fieldId);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Chapter-level tap, forwarded with no item index.
     */
    public void didTapChapter(final int chapter) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapChapter(viewId, chapter);
                return null;
            }
        };
        task.execute();
    }

    public void didTapHeaderStatusImage() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapHeaderStatusImage(viewId);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Uses AppUtils.runOnEngineThread with a Runnable rather than an EngineCall, so no result is
     * read and the method returns nothing.
     */
    public void didChooseAction(final int chapter, final int item, final int actionIndex) {

        // Copies the handle into a final local, so the Runnable captures the value at call time
        // rather than going through the outer instance.
        final long viewId = this.viewId;

        Runnable didChooseAction = new Runnable() {
            @Override
            public void run() {
                JNIDidChooseAction(viewId, chapter, item, actionIndex);
            }
        };

        AppUtils.runOnEngineThread(didChooseAction);

    }

    /**
     * Same Runnable pattern as didChooseAction. The arguments are the source chapter and row, then
     * the destination chapter and row.
     */
    public void didChooseMoveAction(final int sourceGroup, final int sourceRow, final int destinationGroup, final int destinationRow) {

        final long viewId = this.viewId;

        Runnable didChooseMoveAction = new Runnable() {
            @Override
            public void run() {
                JNIDidChooseMoveAction(viewId, sourceGroup, sourceRow, destinationGroup, destinationRow);
            }
        };

        AppUtils.runOnEngineThread(didChooseMoveAction);

    }

    /**
     * Filter bar button press by id, forwarded unchanged.
     */
    public void onPushFilterBarButton(final int id) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushFilterBarButton(viewId, id);
                return null;
            }
        };
        task.execute();
    }

    /**
     * A false native reply returns false. A null result from execute is treated as true.
     */
    public boolean onPushKeyboardSubmitButton() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIOnPushKeyboardSubmitButton(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        Boolean result = task.execute();
        // The explicit null check avoids unboxing null and turns a missing result into true.
        return result != null ? result.booleanValue() : true;
    }

    /**
     * Same null-to-true rule as onPushKeyboardSubmitButton, applied to the next-field query.
     */
    public boolean canMoveToNextField() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNICanMoveToNextField(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        Boolean result = task.execute();
        return result != null ? result.booleanValue() : true;
    }

    public void onDelete(final int chapter, final int item) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnDelete(viewId, chapter, item);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Boolean variant of the three typed change notifications. Each forwards chapter, item and the
     * new value, then discards the result.
     */
    public void onViewStatusBooleanValueChanged(final int chapter, final int item, final boolean value) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnViewStatusBooleanValueChanged(viewId, chapter, item, value);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Integer variant. The value is passed as a primitive int with no range check.
     */
    public void onViewStatusIntegerValueChanged(final int chapter, final int item, final int value) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnViewStatusIntegerValueChanged(viewId, chapter, item, value);
                return null;
            }
        };
        task.execute();
    }

    /**
     * String variant. The value is captured and forwarded unchanged.
     */
    public void onViewStatusStringValueChanged(final int chapter, final int item, final String value) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnViewStatusStringValueChanged(viewId, chapter, item, value);
                return null;
            }
        };
        task.execute();
    }

    /**
     * These two natives use a lowercase jni prefix. The Java-side name must still match the native
     * binding exactly.
     */
    public static native void jniNotifyCloseView(long viewId);

    public static native boolean jniOnHardwareButtonPressed(long viewId, int button);

    /**
     * Uses EngineCall<Void>, so callEngine can only return null.
     */
    public void notifyCloseView() {
        EngineCall<Void> task = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                jniNotifyCloseView(viewId);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Returns execute's Boolean directly, so, unlike onPushKeyboardSubmitButton, no default is
     * substituted here.
     */
    public Boolean onHardwareButtonPressed(final int button) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return jniOnHardwareButtonPressed(viewId, button) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        return task.execute();
    }

    public Boolean hasReachedText(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {

            @Override
            protected Boolean callEngine() {
                return JNIHasReachedText(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * Values outside 0..2 fall back to ESTVATop. For example, 1 gives ESTVACenter and 5 gives
     * ESTVATop.
     */
    public VerticalAlignment getSimpleTextVerticalAlignment(final int chapter,
            final int item) {
        EngineCall<VerticalAlignment> task = new EngineCall<VerticalAlignment>() {
            @Override
            protected VerticalAlignment callEngine() {
                int textVerticalAlignment = JNIGetSimpleTextVerticalAlignment(
                        viewId, chapter, item);
                return textVerticalAlignment >= 0
                        && textVerticalAlignment <= VerticalAlignment.values().length - 1 ? VerticalAlignment
                                .values()[textVerticalAlignment]
                                        : VerticalAlignment.values()[0];
            }
        };
        return task.execute();
    }

    /**
     * The three wrapping flags (simple, detailed and description text) are separate per-item
     * natives, each fetched with its own engine call.
     */
    public Boolean allowSimpleTextWrapping(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {

            @Override
            protected Boolean callEngine() {
                return JNIAllowSimpleTextWrapping(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    public Boolean allowDetailedTextWrapping(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIAllowDetailedTextWrapping(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * The flag and the colour are read through separate calls. The shown code does not tie
     * getDetailedTextCustomColor to this flag.
     */
    public Boolean detailedTextHasCustomColor(final int chapter, final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIDetailedTextHasCustomColor(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * The colour comes back as a plain int from native code, boxed, with no conversion.
     */
    public Integer getDetailedTextCustomColor(final int chapter, final int item) {
        EngineCall<Integer> task = new EngineCall<Integer>() {

            @Override
            protected Integer callEngine() {
                return JNIGetDetailedTextCustomColor(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    public Boolean allowDescriptionTextWrapping(final int chapter,
            final int item) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIAllowDescriptionTextWrapping(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * The has-text checks here take a chapter only, so one answer covers every item in it.
     */
    public Boolean hasSimpleText(final int chapter) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {

            @Override
            protected Boolean callEngine() {
                return JNIHasSimpleText(viewId, chapter);
            }
        };
        return task.execute();
    }

    public Boolean hasDetailedText(final int chapter) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {

            @Override
            protected Boolean callEngine() {
                return JNIHasDetailedText(viewId, chapter);
            }
        };
        return task.execute();
    }

    public Boolean hasDescriptionText(final int chapter) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {

            @Override
            protected Boolean callEngine() {
                return JNIHasDescriptionText(viewId, chapter);
            }
        };
        return task.execute();
    }

    /**
     * Chapter-level progress flag. itemHasProgress answers the same question per item.
     */
    public Boolean hasProgress(final int chapter) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {

            @Override
            protected Boolean callEngine() {
                return JNIHasProgress(viewId, chapter);
            }
        };
        return task.execute();
    }

    /**
     * Expansion state per chapter. isExpandable is the view-wide counterpart.
     */
    public Boolean isChapterExpanded(final int chapter) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {

            @Override
            protected Boolean callEngine() {
                return JNIIsChapterExpanded(viewId, chapter);
            }
        };
        return task.execute();
    }

    public String getHeaderSimpleText() {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderSimpleText(viewId);
            }
        };
        return task.execute();
    }

    /**
     * lineIndex is forwarded unchecked. getHeaderDetailedTextLinesCount gives the count reported
     * by native code.
     */
    public String getHeaderDetailedTextLine(final int lineIndex) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderDetailedTextLine(viewId, lineIndex);
            }
        };
        return task.execute();
    }

    /**
     * Square request at the headerContentImage size.
     */
    public Bitmap getHeaderContentImage() {
        final int height = UIUtils.IconSizes.headerContentImage.size;
        final int width = UIUtils.IconSizes.headerContentImage.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetHeaderContentImage(viewId, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Calls JNIGetHeaderStatusImage, a different native from the one behind getHeaderStatusImg.
     * Both request the square genericIcon size.
     */
    public Bitmap getHeaderStatusImage() {
        final int width = UIUtils.IconSizes.genericIcon.size;
        final int height = UIUtils.IconSizes.genericIcon.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetHeaderStatusImage(viewId, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    public Integer getHeaderDetailedTextLinesCount() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderDetailedTextLinesCount(viewId);
            }
        };
        return task.execute();
    }

    public String getFilterHint() {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFilterHint(viewId);
            }
        };
        return task.execute();
    }

    public String getFilter() {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetFilter(viewId);
            }
        };
        return task.execute();
    }

    /**
     * Declared int, so the Integer from execute is unboxed with intValue() before returning.
     */
    public int getFilterIconId() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetFilterIconId(viewId);
            }
        };
        return task.execute().intValue();
    }

    /**
     * Returns the raw native style int. It is not mapped to the ItemCellStyle enum.
     */
    public Integer getItemCellStyle(final int chapter, final int item) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetItemStyle(viewId, chapter, item);
            }
        };
        return task.execute();
    }

    /**
     * View-wide flag, converted to the shared Boolean instances like the other ternary-based
     * getters.
     */
    public Boolean isGrid() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsGrid(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        return task.execute();
    }

    // PTBar

    public Boolean hasPTBar() {
        // Converts the native boolean to the shared Boolean instances, matching the other
        // view-wide flags.
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasPTBar(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        return task.execute();
    }

    /**
     * The left and right icons both use the square genericIcon size and come from separate
     * natives.
     */
    public Bitmap getPTBarLeftIcon() {
        final int width = UIUtils.IconSizes.genericIcon.size;
        final int height = UIUtils.IconSizes.genericIcon.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetPTBarLeftIcon(viewId, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    public Bitmap getPTBarRightIcon() {
        final int width = UIUtils.IconSizes.genericIcon.size;
        final int height = UIUtils.IconSizes.genericIcon.size;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetPTBarRightIcon(viewId, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    public String getPTBarDescriptionText() {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetPTBarDescriptionText(viewId);
            }
        };
        return task.execute();
    }

    /**
     * The left and right button presses are separate natives, and each discards its result.
     */
    public void onPushPTBarLeftButton() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushPTBarLeftButton(viewId);
                return null;
            }
        };
        task.execute();
    }

    public void onPushPTBarRightButton() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIOnPushPTBarRightButton(viewId);
                return null;
            }
        };
        task.execute();
    }

    // Chapter

    public Boolean isChapterClickable(final int chapter) {
        // Chapter-level clickability, converted to a shared Boolean instance.
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIIsChapterClickable(viewId, chapter) ? Boolean.TRUE
                        : Boolean.FALSE;
            }
        };
        return task.execute();
    }

    /**
     * Presence of a chapter status icon. getChapterStatusImage fetches the image itself.
     */
    public Boolean chapterHasStatusIcon(final int chapter) {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIChapterHasStatusIcon(viewId, chapter) ? Boolean.TRUE
                        : Boolean.FALSE;
            }
        };
        return task.execute();
    }

    /**
     * Sizes the chapter status image from the same chapter's content-image aspect ratio, as
     * getContentImage does. With a height of 48 and a ratio of 2.0 it requests 96 by 48.
     */
    public Bitmap getChapterStatusImage(final int chapter) {
        Float aspectRatio = getContentImageAspectRatio(chapter);
        final int height = UIUtils.IconSizes.genericIcon.size;
        final int width = (int) (height * aspectRatio);

        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetChapterStatusImage(viewId, chapter, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Natives behind the group/row value methods. Some name the handle ptr, but it is the same
     * viewId the wrappers pass.
     */
    public static native void JniDidChangeValueAsInt(long viewId, int group, int row, int newValue);

    public static native String JniGetFormattedValueAsInt(long viewId, int group, int row, int progress);

    public static native int JNIGetUpperBoundValueAsInt(long ptr, int group, int row);

    public static native int JNIGetLowerBoundValueAsInt(long ptr, int group, int row);

    public static native void JniDidChangeValueAsReal(long viewId, int group, int row, double newValue);

    public static native String JniGetFormattedValueAsReal(long viewId, int group, int row, double value);

    public static native String JniGetFormattedValue(long ptr, int group, int row);

    public static native String JniGetFormattedUpperBoundValue(long ptr, int group, int row);

    public static native String JniGetFormattedLowerBoundValue(long ptr, int group, int row);

    public static native String JniGetUpperBoundValueAsString(long ptr, int group, int row);

    public static native String JniGetLowerBoundValueAsString(long ptr, int group, int row);

    public static native String JniGetIterationStepAsString(long ptr, int group, int row);

    public static native String JniGetValueAsString(long ptr, int group, int row);

    public static native String JniGetValueDescription(long ptr, int group, int row);

    public static native int JniGetValueType(long ptr, int group, int row);



    /**
     * Declared boolean, so the Boolean from execute is auto-unboxed at return.
     */
    public boolean hasHeader() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHasHeader(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
            
        };
        return task.execute();
    }

    public String getHeaderTitle() {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderTitle(viewId);
            }
            
        };
        return task.execute();
    }

    /**
     * Header status image presence, separate from hasHeader and also unboxed at return.
     */
    public boolean headerHasStatusImage() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderHasStatusImage(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
            
        };
        return task.execute();
    }

    /**
     * Calls JNIGetHeaderStatusImg, not the JNIGetHeaderStatusImage used by getHeaderStatusImage.
     * Width is set equal to height for a square request.
     */
    public Bitmap getHeaderStatusImg() {
        final int height = UIUtils.IconSizes.genericIcon.size;
        final int width = height;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetHeaderStatusImg(viewId, width, height);
            }
        };
        
        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Returns a primitive int by calling intValue() on execute's result.
     */
    public int getHeaderDescriptionLinesCount() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderDescriptionLinesCount(viewId);
            }
        };
        return task.execute().intValue();
    }

    /**
     * The line index is forwarded unchecked. getHeaderDescriptionLinesCount supplies the count
     * from native code.
     */
    public String getHeaderDescriptionLine(final int index) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderDescriptionLine(viewId, index);
            }
            
        };
        return task.execute();
    }

    public boolean headerHasProgress() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderHasProgress(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        return task.execute();
    }

    /**
     * index is captured but not forwarded, because JNIGetHeaderProgressValue takes only the
     * handle. Every index therefore gives the same value.
     */
    public float getHeaderProgressValue(final int index) {
        EngineCall<Float> task = new EngineCall<Float>() {
            @Override
            protected Float callEngine() {
                return JNIGetHeaderProgressValue(viewId);
            }
        };
        return task.execute().floatValue();
    }

    public boolean headerHasButtons() {
        EngineCall<Boolean> task = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIHeaderHasButtons(viewId) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        return task.execute();
    }


    /**
     * Declared int, so the Integer from execute is auto-unboxed at return.
     */
    public int getHeaderButtonsCount() {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                return JNIGetHeaderButtonsCount(viewId);
            }
        };
        return task.execute();
    }

    public String getHeaderButtonLabel(final int index) {
        EngineCall<String> task = new EngineCall<String>() {
            @Override
            protected String callEngine() {
                return JNIGetHeaderButtonLabel(viewId, index);
            }

        };
        return task.execute();
    }

    /**
     * Header button images use the square genericIcon size, and the index is forwarded unchanged.
     */
    public Bitmap getHeaderButtonImage(final int index) {
        final int height = UIUtils.IconSizes.genericIcon.size;
        final int width = height;
        EngineCall<byte[]> task = new EngineCall<byte[]>() {
            @Override
            protected byte[] callEngine() {
                return JNIGetHeaderButtonImage(viewId, index, width, height);
            }
        };

        byte[] img = task.execute();
        return UIUtils.createBitmap(img, width, height);
    }

    /**
     * Forwards to the native named JNIDidTapTapHeaderButton. A rename on either side has to be
     * matched on the other.
     */
    public void didTapHeaderButton(final int index) {
        EngineCall<Integer> task = new EngineCall<Integer>() {
            @Override
            protected Integer callEngine() {
                JNIDidTapTapHeaderButton(viewId, index);
                return null;
            }
        };
        task.execute();
    }

    /**
     * Header, PTBar and chapter natives used by the wrappers above. Each takes the view handle
     * first.
     */
    public static native boolean JNIHasPTBar(long viewID);

    public static native boolean JNIHasHeader(long viewID);

    public static native String JNIGetHeaderTitle(long viewID);

    public static native boolean JNIHeaderHasStatusImage(long viewID);

    public static native int JNIGetHeaderDescriptionLinesCount(long viewID);

    public static native String JNIGetHeaderDescriptionLine(long viewID, int index);


    public static native byte[] JNIGetPTBarLeftIcon(long viewID, int width, int height);

    public static native byte[] JNIGetPTBarRightIcon(long viewID, int width, int height);

    public static native String JNIGetPTBarDescriptionText(long viewID);

    public static native boolean JNIHeaderHasProgress(long viewID);

    public static native float JNIGetHeaderProgressValue(long viewID);

    public static native boolean JNIHeaderHasButtons(long viewID);

    public static native int JNIGetHeaderButtonsCount(long viewID);

    public static native String JNIGetHeaderButtonLabel(long viewID, int index);

    public static native byte[] JNIGetHeaderButtonImage(long viewID, int index, int width, int height);

    public static native byte[] JNIGetHeaderStatusImg(long viewID, int width, int height);

    public static native String JNIGetHeaderSimpleText(long viewID);

    public static native String JNIGetHeaderDetailedTextLine(long viewID, int lineIndex);

    public static native int JNIGetHeaderDetailedTextLinesCount(long viewID);

    public static native byte[] JNIGetHeaderContentImage(long viewID, int width, int height);

    public static native byte[] JNIGetHeaderStatusImage(long viewID, int width, int height);

    public static native boolean JNIIsChapterClickable(long viewID, int chapter);

    public static native boolean JNIChapterHasStatusIcon(long viewID, int chapter);

    public static native boolean JNIIsChapterExpanded(long viewID, int chapter);

    /**
     * Receives the width that getChapterStatusImage derives from the aspect ratio, so it may
     * differ from the height.
     */
    public static native byte[] JNIGetChapterStatusImage(long viewID, int chapter, int width, int height);
    
    /**
     * The field argument carries the raw int that the Java wrappers call fieldId.
     */
    public static native byte[] JNIGetFieldHintIcon(long viewID, int field, int width, int height);

    public static native byte[] JNIGetExtraButtonIcon(long viewID, int field, int width, int height);

    public static native byte[] JNIGetButtonIcon(long viewID, int position,
            int buttonIndex, int width, int height);

    /**
     * Button natives are addressed by a position int, plus a button index where a single button is
     * meant.
     */
    public static native int JNIGetButtonsCount(long viewID, int position);

    public static native String JNIGetButtonLabel(long viewID, int position, int buttonIndex);

    public static native boolean JNIHasButtons(long viewID, int position);

    public static native boolean JNIIsButtonEnabled(long viewID, int position, int buttonIndex);

    public static native boolean JNIIsButtonSelected(long viewID, int position, int buttonIndex);

    public static native byte[] JNIGetSwitchFieldsButtonIcon(long viewID, int width, int height);
    
    public static native boolean JNIHasSwitchButton(long viewID);

    public static native boolean JNIHasItem(long viewID, int field);

    public static native boolean JNIHasExtraButton(long viewID, int field);

    public static native boolean JNIIsDirectionsFieldEnabled(long viewID, int field);

    public static native boolean JNIIsExtraButtonEnabled(long viewID, int field);
    
    /**
     * The switch state is passed as a boolean ahead of the size arguments.
     */
    public static native byte[] JNIGetSwitchButtonIconForState(long viewID, boolean state,
            int width, int height);

    public static native String JNIGetFieldHint(long viewID, int field);

    public static native String JNIGetFieldText(long viewID, int field);

    public static native String JNIGetCurrentLocationText(long viewID);

    public static native int JNIGetFieldForCurrentLocation(long viewID);

    public static native int JNIGetFocusedField(long viewID);
    
    /**
     * Called from the Runnable posted by didChangeFilterValue, not from an EngineCall.
     */
    public static native void JNIDidChangeFilterValue(long viewID, String filterValue);

    public static native void JNIOnChangeFieldValue(long viewID, int field, String text);

    public static native void JNIOnFocusField(long viewID, int field);

    public static native void JNIOnPushButton(long viewID, int position, int id);

    public static native void JNIOnPushSwitchFieldsButton(long viewID);

    public static native void JNIOnPushSwitchButton(long viewID);

    public static native void JNIOnPushExtraButton(long viewID, int field);

    public static native void JNIDidTapHeaderStatusImage(long viewID);

    public static native void JNIOnPushFilterBarButton(long viewID, int id);

    /**
     * Read by canMoveToNextField, which substitutes true when execute yields null.
     */
    public static native boolean JNICanMoveToNextField(long viewID);
    
    public static native String JNIGetFilterBarButtonLabel(long viewID, int buttonIndex);

    public static native int JNIGetFilterBarButtonsCount(long viewID);

    public static native void JNIDidTapTapHeaderButton(long viewID, int index);

    public static native boolean JNIIsGrid(long viewID);

    public static native void JNIOnPushPTBarLeftButton(long viewID);
    
    public static native void JNIOnPushPTBarRightButton(long viewID);

    /**
     * Twenty-one constants, with ordinals 0 (Maps) to 20 (TrafficLicenses). Inserting one in the
     * middle shifts every later ordinal.
     */
    public enum FeatureID {
        Maps, 
        Voices, 
        Cars,
        Licenses, 
        ColourSchemes, 
        SearchAddress,
        Help, 
        Show,
        Menu, 
        Shortcuts, 
        RouteDescription, 
        Search,
        LocationDetails,
        Directions,
        SearchCoordinates, 
        SearchPOIs, 
        History,
        SearchAlongRoute,
        TrafficEvents, 
        TrafficInfo,
        TrafficLicenses, 
    }

    // enums (order and values should be identical with corresponding C++
    // enums, otherwise unpredictable results would occur!!)

    public enum ChapterType {
        /**
         * Ordinal 0 is the fallback in getType, so DefaultChapter has to stay first.
         */
        DefaultChapter, NoDataChapter
    }

    /**
     * Six constants cover indices 0..5. EVSNormal is the fallback in getStyleType, so it has to
     * stay at ordinal 0.
     */
    public enum TViewStyle {
        EVSNormal, EVSMenu, EVSGrouped, EVSDialog, EVSPopover, EVSFilter
    }

    /**
     * Five constants cover 0..4. getViewPosition falls back to VPCenter, so it has to stay first.
     */
    public enum TViewPosition {
        VPCenter, VPTop, VPBottom, VPLeft, VPRight
    }

    /**
     * Three constants cover 0..2. getViewOpenStyle falls back to KVOSFromRightToLeft at ordinal 0.
     */
    public enum TViewOpenStyle {
        KVOSFromRightToLeft,
        KVOSFromBottomToTop,
        KVOSFromLeftToRight
    }

    /**
     * Two constants. getChapterItemSize falls back to EISNormal for any other index.
     */
    public enum ItemSize {
        EISNormal, EISSmall
    }

    /**
     * Eight constants cover 0..7. getKeyboardType indexes this enum without a fallback, so any
     * change to its size changes which native values are accepted.
     */
    public enum TKeyboardType {
        KTNormal, KTIntNumber, KTFPNumber, KTEMail, KTSearch, KTSearchCoordinates, KTPhoneNumber, KTUri 
    }

    /**
     * Three constants. getItemCellStyle returns the raw int rather than converting to this enum.
     */
    public enum ItemCellStyle {
        EICSNone, EICSVariableHeight, EICSButton
    }

    /**
     * Five constants cover 0..4. Both TField getters fall back to EFNone for other values.
     */
    public enum TField {
        EFNone, EFDeparture, EFDestination, EFVia1, EFVia2 
    }

    /**
     * Four constants. The button methods in this class take a raw position int and do not convert
     * it to this enum.
     */
    public enum EButtonsPosition {
        EBPTop, EBPRight, EBPBottom, EBPLeft 
    }

    /**
     * Three constants. getSimpleTextVerticalAlignment falls back to ESTVATop at ordinal 0.
     */
    public enum VerticalAlignment {
        ESTVATop, ESTVACenter, ESTVABottom 
    }

    /**
     * Five constants, with IANoAction last at ordinal 4. getItemActionId returns a raw int rather
     * than one of these.
     */
    public enum TItemActions {
        IAEdit, IADelete, IAMove, IAInsert, IANoAction
    }
}
