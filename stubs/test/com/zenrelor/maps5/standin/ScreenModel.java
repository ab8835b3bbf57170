/*
 * Stand-in for the native engine (libR66Native), not the engine. The small plain model of one
 * engine screen that EngineStandIn serves to the screen's jni* reads: a title, sections of items
 * (list chapters, or form groups whose items are the form's fields), buttons and a message, and
 * for some screens a little more (a list header, a dialog's check box text, a search box hint, a
 * pager's pages, the alerts' bottom list). A test or the start host builds it and opens the screen
 * with EngineStandIn.open*.
 */
package com.zenrelor.maps5.standin;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public class ScreenModel {
    /** CachedViewData.StatusValueType ordinals: what a form field or list item holds. */
    public static final int VALUE_NONE = 0;
    public static final int VALUE_BOOLEAN = 1;
    public static final int VALUE_REAL = 3;
    public static final int VALUE_STRING = 4;

    /** UIGenericViewData.EButtonsPosition.EBPBottom: list screens show their buttons there. */
    private static final int BOTTOM = 2;
    /** UIGenericViewData.TItemActions.IAMove. */
    private static final int MOVE = 2;

    public String title = "";
    /** Text of a dialog. */
    public String message = "";
    /** Dialog: the text beside its check box (may hold html links); null for no check box. */
    public String checkBox;
    /** Search bar: the hint in its search box; the text the user typed there. */
    public String hint = "";
    public String filter = "";
    /** The header line above a list (GenericActivityWithHeader). */
    public String header = "";
    /** List: UIGenericViewData.TViewStyle ordinal (0 normal). Form: the form style. */
    public int style;
    public boolean expandable;
    public boolean grid;
    /** Form: a list whose rows the user reorders by dragging (each row offers the move action). */
    public boolean movable;
    public final List<Section> sections = new ArrayList<Section>();
    /**
     * Alerts: the list under the same view id (UIGenericViewData reads), shown below the form;
     * null when the list reads the sections too.
     */
    public ScreenModel bottomList;
    /** Pager: one list screen per page; EngineStandIn gives each its own view id on opening. */
    public final List<ScreenModel> pages = new ArrayList<ScreenModel>();
    public final List<Long> pageViewIds = new ArrayList<Long>();
    public final List<String> buttons = new ArrayList<String>();

    public ScreenModel(String title) {
        this.title = title;
    }

    public Section section(String title) {
        Section section = new Section(title);
        sections.add(section);
        return section;
    }

    public ScreenModel button(String label) {
        buttons.add(label);
        return this;
    }

    public ScreenModel page(ScreenModel page) {
        pages.add(page);
        return this;
    }

    public ScreenModel message(String message) {
        this.message = message;
        return this;
    }

    @DoNotInstrument
    public static class Section {
        public String title;
        public String footer = "";
        public final List<Item> items = new ArrayList<Item>();

        Section(String title) {
            this.title = title;
        }

        /** A list row. */
        public Section item(String text) {
            return item(text, "");
        }

        public Section item(String text, String detail) {
            Item item = new Item(text);
            item.detail = detail;
            items.add(item);
            return this;
        }

        /** A form field holding text. */
        public Section field(String label, String value) {
            Item item = new Item(label);
            item.value = value;
            item.valueType = VALUE_STRING;
            items.add(item);
            return this;
        }

        /** A form field with a value between lower and upper, in steps (a seek bar). */
        public Section slider(String label, String value, String lower, String upper, String step) {
            Item item = new Item(label);
            item.value = value;
            item.valueType = VALUE_REAL;
            item.lower = lower;
            item.upper = upper;
            item.step = step;
            items.add(item);
            return this;
        }

        /** A form field or list row with an on/off switch. */
        public Section toggle(String label, boolean checked) {
            Item item = new Item(label);
            item.checked = checked;
            item.valueType = VALUE_BOOLEAN;
            items.add(item);
            return this;
        }
    }

    @DoNotInstrument
    public static class Item {
        public String text;
        public String detail = "";
        public String value = "";
        public int valueType = VALUE_NONE;
        public boolean checked;
        public boolean enabled = true;
        /** Bounds and step of a slider; null for an unbounded value. */
        public String lower;
        public String upper;
        public String step;

        Item(String text) {
            this.text = text;
        }
    }

    private Section sectionAt(Object index) {
        int i = (Integer) index;
        return i >= 0 && i < sections.size() ? sections.get(i) : null;
    }

    private Item itemAt(Object section, Object index) {
        Section s = sectionAt(section);
        int i = (Integer) index;
        return s != null && i >= 0 && i < s.items.size() ? s.items.get(i) : null;
    }

    private String buttonAt(Object index) {
        int i = (Integer) index;
        return i >= 0 && i < buttons.size() ? buttons.get(i) : "";
    }

    /**
     * The engine's answer to native `name` of class `owner` for this screen (args[0] is the view
     * id), or null for the default. Text reads that the model does not hold answer "" (the Java
     * side dereferences texts once a count is above 0).
     */
    Object answer(String owner, String name, Class<?> returns, Object[] args) {
        Object value = null;
        if ("UIGenericViewData".equals(owner) && bottomList != null) {
            return bottomList.answer(owner, name, returns, args);
        }
        if ("UIGenericViewData".equals(owner)) {
            value = listAnswer(name, args);
        } else if ("GenericFormData".equals(owner)) {
            value = formAnswer(name, args);
        } else if ("SearchBarData".equals(owner)) {
            if (name.equals("jniGetFilterHint")) {
                value = hint;
            } else if (name.equals("jniGetFilterValue")) {
                value = filter;
            } else if (name.equals("jniDidChangeFilterValue")) {
                filter = (String) args[1];
            }
        } else if ("GenericPagerActivityData".equals(owner)) {
            if (name.equals("jniGetPagesCount")) {
                value = pages.size();
            } else if (name.equals("jniGetListViewId")) {
                int i = (Integer) args[1];
                value = i >= 0 && i < pageViewIds.size() ? pageViewIds.get(i) : -1L;
            }
        } else if ("GenericDialogData".equals(owner) || "ToolBarData".equals(owner)) {
            if (name.equals("jniGetMessage")) {
                value = message;
            } else if (name.equals("jniGetButtonsCount")) {
                value = buttons.size();
            } else if (name.equals("jniGetButtonLabel")) {
                value = buttonAt(args[1]);
            } else if (name.equals("jniButtonIsEnabled")) {
                value = true;
            } else if (name.equals("jniHasCheckBox")) {
                value = checkBox != null;
            } else if (name.equals("jniGetCheckBoxText")) {
                value = checkBox;
            }
        }
        if (value == null && name.equalsIgnoreCase("jniGetTitle")) {
            value = title;
        }
        if (value == null && name.equals("jniGetButtonLabel") && args.length == 1) {
            value = buttonAt(0);
        }
        if (value == null && returns == String.class) {
            value = "";
        }
        return value;
    }

    private Object listAnswer(String name, Object[] args) {
        Section section;
        Item item;
        switch (name) {
        case "JNIGetStyleType":
            return style;
        case "JNIIsExpandable":
            return expandable;
        case "JNIIsGrid":
            return grid;
        case "JNIGetHeaderSimpleText":
            return header;
        case "JNIGetChaptersCount":
            return sections.size();
        case "JNIGetChapterTitle":
            section = sectionAt(args[1]);
            return section != null ? section.title : null;
        case "JNIGetItemsCount":
            section = sectionAt(args[1]);
            return section != null ? section.items.size() : 0;
        case "JNIHasSimpleText":
            return sectionAt(args[1]) != null;
        case "JNIHasDetailedText":
            section = sectionAt(args[1]);
            if (section != null) {
                for (Item i : section.items) {
                    if (!i.detail.isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        case "JNIGetSimpleText":
            item = itemAt(args[1], args[2]);
            return item != null ? item.text : null;
        case "JNIGetDetailedText":
            item = itemAt(args[1], args[2]);
            return item != null ? item.detail : null;
        case "JNIGetViewStatusValueAsString":
            item = itemAt(args[1], args[2]);
            return item != null ? item.value : null;
        case "JNIGetStatusValueType":
            item = itemAt(args[1], args[2]);
            return item != null ? item.valueType : null;
        case "JNIGetViewStatusValueAsBoolean":
        case "JNIIsChecked":
            item = itemAt(args[1], args[2]);
            return item != null && item.checked;
        case "JNIIsEnabled":
        case "JNIShowSelectionWhenPressed":
            item = itemAt(args[1], args[2]);
            return item != null && item.enabled;
        case "JNIOnViewStatusBooleanValueChanged":
            item = itemAt(args[1], args[2]);
            if (item != null) {
                item.checked = (Boolean) args[3];
            }
            return null;
        case "JNIOnViewStatusStringValueChanged":
            item = itemAt(args[1], args[2]);
            if (item != null) {
                item.value = (String) args[3];
            }
            return null;
        case "JNIHasButtons":
            return (Integer) args[1] == BOTTOM && !buttons.isEmpty();
        case "JNIGetButtonsCount":
            return (Integer) args[1] == BOTTOM ? buttons.size() : 0;
        case "JNIGetButtonLabel":
            return (Integer) args[1] == BOTTOM ? buttonAt(args[2]) : null;
        case "JNIIsButtonEnabled":
            return true;
        default:
            return null;
        }
    }

    private Object formAnswer(String name, Object[] args) {
        Section section;
        Item item;
        switch (name) {
        case "jniGetFormStyleType":
            return style;
        case "jniIsGenericFormScrollListWithMoveAction":
            return movable;
        case "jniGetItemActionsCount":
            return movable && itemAt(args[1], args[2]) != null ? 1 : 0;
        case "jniGetItemAction":
            return MOVE;
        case "jniGetGroupsCount":
            return sections.size();
        case "jniGetRowsCount":
            section = sectionAt(args[1]);
            return section != null ? section.items.size() : 0;
        case "jniGetGroupHeader":
            section = sectionAt(args[1]);
            return section != null ? section.title : null;
        case "jniGetGroupFooter":
            section = sectionAt(args[1]);
            return section != null ? section.footer : null;
        case "jniGetLabel":
            item = itemAt(args[1], args[2]);
            return item != null ? item.text : null;
        case "jniGetDetailedText":
            item = itemAt(args[1], args[2]);
            return item != null ? item.detail : null;
        case "jniGetValueAsString":
        case "jniGetFormattedValue":
            item = itemAt(args[1], args[2]);
            return item != null ? item.value : null;
        case "jniGetValueType":
            item = itemAt(args[1], args[2]);
            return item != null ? item.valueType : null;
        case "jniGetViewStatusValueAsBoolean":
            item = itemAt(args[1], args[2]);
            return item != null && item.checked;
        case "jniIsRowEnabled":
            item = itemAt(args[1], args[2]);
            return item != null && item.enabled;
        case "jniCheckIsValueAllowed":
            return true;
        case "jniIsValueBounded":
            item = itemAt(args[1], args[2]);
            return item != null && item.lower != null;
        case "jniGetLowerBoundValueAsString":
        case "jniGetFormattedLowerBoundValue":
            item = itemAt(args[1], args[2]);
            return item != null ? item.lower : null;
        case "jniGetUpperBoundValueAsString":
        case "jniGetFormattedUpperBoundValue":
            item = itemAt(args[1], args[2]);
            return item != null ? item.upper : null;
        case "jniGetIterationStepAsString":
            item = itemAt(args[1], args[2]);
            return item != null ? item.step : null;
        case "jniGetButtonsCount":
            return buttons.size();
        case "jniGetButtonLabel":
            return buttonAt(args[1]);
        case "jniDidChangeValue":
            item = itemAt(args[1], args[2]);
            if (item != null) {
                item.value = (String) args[3];
            }
            return null;
        case "jniDidChangeValueAsReal":
            item = itemAt(args[1], args[2]);
            if (item != null) {
                item.value = String.valueOf(args[3]);
            }
            return null;
        case "jniOnViewStatusValueChanged":
            item = itemAt(args[1], args[2]);
            if (item != null) {
                item.checked = (Boolean) args[3];
            }
            return null;
        default:
            return null;
        }
    }
}
