package com.zenrelor.maps5.mvc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.mvc.CachedViewData.StatusValueType;
import com.zenrelor.maps5.mvc.UIGenericViewData.TItemActions;
import com.zenrelor.maps5.mvc.UIGenericViewData.TViewStyle;
import com.zenrelor.maps5.mvc.genericformlist.GenericFormListActivity;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;

public class GenericFormData
{
    /**
     * Registry of live forms keyed by view id. Each constructor call adds an entry, and
     * releaseGenericForm and notifyCloseView remove it. The static update callbacks reach a form
     * only through this map, so a form missing from it receives no updates. HashMap is not
     * synchronized, so entries should be read and changed from one thread.
     */
    static HashMap<Long, GenericFormData>       mapCachedFormViews = new HashMap<Long, GenericFormData>();
    private long                viewId;
    private R66GenericFormActivity activity;

    public static native void jniDidChooseAction(long viewId, int sourceGroup, int sourceRow, final int destinationGroup, final int destinationRow, final int actionIndex);
    public static native int jniGetItemActionsCount(long viewId, int group, int row);
    public static native int jniGetItemAction(long viewId, int group, int row, int actionIndex);
    public static native String jniGetItemActionLabel(long viewId, int group, int row, int actionIndex);

    public static native byte[] jniGetContentImage(long viewId, int group, int row, int width, int height);
    public static native boolean jniHasContentImage(long viewId, int group, int row);
    public static native boolean jniHasStatusImage(long viewId, int group, int row);
    public static native byte[] jniGetStatusImage(long viewId, int group, int row, int width, int height);

    public static native int jniGetButtonsCount(long viewId);
    public static native String jniGetButtonLabel(long viewId, int index);

    public static native int jniGetGroupsCount(long viewId);
    public static native String jniGetGroupFooter(long viewId, int group);
    public static native String jniGetGroupHeader(long viewId, int group);

    public static native int jniGetHintType(long viewId, int group, int row);
    public static native String jniGetHintAsString(long viewId, int group, int row);
    public static native boolean jniHasHint(long viewId, int group, int row);

    public static native String jniGetValueAsString(long viewId, int group, int row);

    public static native int jniGetValueAsInt(long viewId, int group, int row);

    public static native double jniGetValueAsReal(long viewId, int group, int row, boolean considerIterationStep);

    public static native String jniGetFormattedValue(long viewId, int group, int row);

    public static native String jniGetFormattedLowerBoundValue(long viewId, int group, int row);

    public static native String jniGetFormattedUpperBoundValue(long viewId, int group, int row);

    public static native String jniGetIterationStepAsString(long viewId, int group, int row);

    public static native String jniGetLowerBoundValueAsString(long viewId, int group, int row);

    public static native String jniGetUpperBoundValueAsString(long viewId, int group, int row);

    public static native String jniGetLabel(long viewId, int group, int row);

    public static native String jniGetDetailedText(long viewId, int group, int row);
    public static native int jniGetRowsCount(long viewId, int group);

    public static native int jniGetKeyboardType(long viewId, int group, int row);

    public static native String jniGetTitle(long viewId);

    public static native int jniGetValueType(long viewId, int group, int row);

    public static native boolean jniIsValueBounded(long viewId, int group, int row);
    public static native boolean jniIsRowEnabled(long viewId, int group, int row);

    public static native void jniNotifyButtonPressed(long viewId, int index);
    public static native void jniNotifySubmitButtonPressed(long viewId);

    public static native void jniDidChangeValue(long viewId, int group, int row, String newValue);

    public static native void jniDidChangeValueAsReal(long viewId, int group, int row, double newValue);

    public static native void jniDidChangeValueAsInt(long viewId, int group, int row, int newValue);

    public static native boolean jniCheckIsValueAllowed(long viewId, int group, int row, String newValue);

    public static native void jniNotifyCloseView(long viewId);

    public static native boolean jniOnHardwareButtonPressed(long viewId, int button);

    public static native int jniGetFormStyleType(long viewId);
    public static native boolean jniGetViewStatusValueAsBoolean(long viewId, int group, int row);
    public static native void jniOnViewStatusValueChanged(long viewId, int group, int row, boolean value);
    public static native boolean jniIsGenericFormScrollListWithMoveAction(long viewId);

    /**
     * Chooses the activity class for the view and shows it on the UI thread. When this is already
     * called on the UI thread, the display happens before this method returns; from any other
     * thread it is posted and happens later.
     */
    private static void createView(final long activityId, final long viewId)
    {
        Runnable r = new Runnable(){
            @Override
            public void run()
            {
                Intent intent;
                // Constructing a GenericFormData here also registers it in mapCachedFormViews
                // under viewId. Any instance already stored for that id is replaced.
                if (new GenericFormData(viewId).isGenericFormScrollListWithMoveAction(viewId))
                    intent = new Intent(Native.getTopActivity(), GenericFormListActivity.class);
                else
                    intent = new Intent(Native.getTopActivity(), GenericFormActivity.class);

                // Both activity classes are started with the same extra keys, so the names must
                // match on the reading side.
                intent.putExtra("r66.viewId", viewId);
                intent.putExtra("r66.activityId", activityId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                GenericViewsManager.getInstance().display(intent);
            }
        };
        Handler uiHandler = R66Application.getInstance().getUIHandler();
        // Compares the current thread with the looper thread of the UI handler. Running directly
        // when they are the same avoids an extra round through the message queue.
        if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId())
            r.run();
        else
            uiHandler.post(r);

    }



    /**
     * Keyboard type of a form item
     *
     */
    public enum TKeyboardType
    {
        /**
         * getKeyboardType returns an int that is used as an index into these constants. Reordering
         * or inserting constants changes which keyboard a given engine value selects.
         */
        KTNormal,
        KTIntNumber,
        KTFPNumber,
        KTEMail,
        KTSearch,
        KTSearchCoordinates,
        KTPhoneNumber,
        KTUri
    }

    /**
     * Registering in the constructor makes the form reachable by the static callbacks from the
     * start. It can still not forward updates until setActivity is called.
     */
    public GenericFormData(long _viewId)
    {
        viewId = _viewId;
        // put replaces an existing entry, so the last instance created for an id is the one that
        // receives callbacks.
        mapCachedFormViews.put(viewId, this);
    }

    public long getViewId()
    {
        return viewId;
    }

    /**
     * Sets the activity displaying this form
     * @param activity
     */

    public void setActivity(R66GenericFormActivity activity)
    {
        // Until this is called, or after it is called with null, didUpdateValue and
        // didUpdateAllValues for this form are dropped silently.
        this.activity = activity;
    }

    /**
     * Finishes the attached activity first and then drops the map entry. An unknown id does
     * nothing. If no activity is attached, only the entry is removed. The engine is not notified
     * here, unlike in notifyCloseView.
     */
    public static void releaseGenericForm(long aViewId)
    {
        GenericFormData data = mapCachedFormViews.get(aViewId);
        if (data != null)
        {
            if (data.activity != null)
            {
                data.activity.finish();
            }
            mapCachedFormViews.remove(aViewId);
        }
    }

    public static void didUpdateValue(long aViewId, int aGroup, int aRow)
    {
        GenericFormData data = mapCachedFormViews.get(aViewId);
        // Updates are ignored when the form is not registered or has no activity attached yet.
        if (data != null && data.activity != null)
            data.activity.didUpdateValue(aGroup, aRow);
    }

    public static void didUpdateAllValues(long aViewId)
    {
        GenericFormData data = mapCachedFormViews.get(aViewId);
        if (data != null && data.activity != null)
            data.activity.didUpdateAllValues();
    }

    /**
     * Returns number of actions that can be activated on the item at given section and item indexes
     * @param section
     * @param item
     */
    public Integer getItemActionsCount(final int section, final int item)
    {
        EngineCall<Integer> call = new EngineCall<Integer>(){
            @Override
            protected Integer callEngine()
            {
                return jniGetItemActionsCount(viewId, section, item);

            }
        };
        return call.execute();
    }


    public TItemActions getItemAction(final int section, final int item, final int actionIndex)
    {
        EngineCall<TItemActions> call = new EngineCall<TItemActions>(){
            @Override
            protected TItemActions callEngine()
            {
                int actionIndex_ = jniGetItemAction(viewId, section, item, actionIndex);
                // An engine index outside the enum range maps to IANoAction instead of throwing
                // ArrayIndexOutOfBoundsException.
                return actionIndex_ >= 0 && actionIndex_ < TItemActions.values().length ? TItemActions.values()[actionIndex_] :  TItemActions.IANoAction;

            }
        };
        return call.execute();
    }
    public String getItemActionLabel(final int section, final int item, final int actionIndex)
    {
        EngineCall<String> call = new EngineCall<String>(){
            @Override
            protected String callEngine()
            {
                return jniGetItemActionLabel(viewId, section, item, actionIndex);

            }
        };

        return call.execute();
    }
    /**
     * Indicates that generic view's action for source (sourceGroup, sourceRow) should be performed for destination (destinationGroup, destinationRow) indexes
     * @param sourceGroup
     * @param sourceRow
     * @param destinationGroup
     * @param destinationRow
     * @param actionIndex
     */
    public void didChooseAction(final int sourceGroup, final int sourceRow, final int destinationGroup, final int destinationRow, final int actionIndex)
    {
        EngineCall<Void> call = new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                jniDidChooseAction(viewId, sourceGroup, sourceRow, destinationGroup, destinationRow, actionIndex);
                return null;
            }
        };
        call.execute();
    }

    /**
     * Returns icon bitmap for cell located in generic view by group and row parameters
     * @param group
     * @param row
     */
    public Bitmap getContentImage(final int group, final int row)
    {
        // The same size is passed as both width and height, so the engine is asked for a square
        // image. createBitmap is given the same dimensions, so the two values must stay equal.
        final int size = UIUtils.IconSizes.genericIcon.size;
        EngineCall<byte[]> call = new EngineCall<byte[]>()
        {
            @Override
            protected byte[] callEngine()
            {
                return jniGetContentImage(viewId, group, row, size, size);
            }
        };
        byte[] img = call.execute();
        return UIUtils.createBitmap(img, size, size);
    }

    /**
     * @param group
     * @param row
     * @return TRUE, when genericForm has contentImage for requires element with indexes [group, row], otherwise FALSE
     */
    public boolean hasContentImage(final int group, final int row)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return jniHasContentImage(viewId, group, row);
            }
        };
        Boolean value = call.execute();
        // A null result from execute is treated as "no image" rather than being unboxed.
        return value != null ? value.booleanValue() : false;
    }

    public Bitmap getStatusImage(final int group, final int row)
    {
        final int size = UIUtils.IconSizes.genericIcon.size;
        EngineCall<byte[]> call = new EngineCall<byte[]>()
        {
            @Override
            protected byte[] callEngine()
            {
                return jniGetStatusImage(viewId, group, row, size, size);
            }
        };
        byte[] img = call.execute();
        return UIUtils.createBitmap(img, size, size);
    }

    public boolean hasStatusImage(final int group, final int row)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return jniHasStatusImage(viewId, group, row);
            }
        };
        Boolean value = call.execute();
        return value != null ? value.booleanValue() : false;
    }

    /**
     *
     * @param buttonIndex - index of the pressed button
     */
    public void notifyButtonPressed(final int buttonIndex)
    {
        EngineCall<Void> call = new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                jniNotifyButtonPressed(viewId, buttonIndex);
                return null;
            }
        };
        call.execute();
    }

    public void notifySubmitButtonPressed()
    {
        EngineCall<Void> call = new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                jniNotifySubmitButtonPressed(viewId);
                return null;
            }
        };
        call.execute();
    }

    /**
     * Returns number of buttons defined for generic view
     */
    public int getButtonsCount()
    {
        EngineCall<Integer> call = new EngineCall<Integer>()
        {
            @Override
            protected Integer callEngine()
            {
                return jniGetButtonsCount(viewId);
            }
        };
        // The result is unboxed without a null check, so a null from execute throws
        // NullPointerException here. The same holds for the other methods that call intValue or
        // booleanValue directly.
        return call.execute().intValue();
    }

    /**
     * Indicates, whether hint for target item is available
     * @param group
     * @param row
     * @return true as hint available, otherwise false
     */
    public boolean hasHint(final int group, final int row)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return jniHasHint(viewId, group, row);
            }
        };
        return call.execute().booleanValue();
    }

    /**
     * Indicates, whether is target item in enabled state
     * @param group
     * @param row
     * @return true as target item is in enabled state, otherwise false
     */
    public boolean isRowEnabled(final int group, final int row)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return jniIsRowEnabled(viewId, group, row);
            }
        };
        return call.execute().booleanValue();
    }

    /**
     * Returns label for button under buttonIndex
     * @param buttonIndex - index of the button
     */
    public String getButtonLabel(final int buttonIndex)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetButtonLabel(viewId, buttonIndex);
            }
        };
        return call.execute();
    }

    /**
     * Returns number of view's groups
     */
    public int getGroupsCount()
    {
        EngineCall<Integer> call = new EngineCall<Integer>()
        {
            @Override
            protected Integer callEngine()
            {
                return jniGetGroupsCount(viewId);
            }
        };
        return call.execute().intValue();
    }

    /**
     * Returns footer title  for group with given group index (group index are 0-based)
     * @param group
     */
    public String getGroupFooter(final int group)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetGroupFooter(viewId, group);
            }
        };
        return call.execute();
    }

    /**
     * Returns header title  for group with given group index (group index are 0-based)
     * @param group
     */
    public String getGroupHeader(final int group)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetGroupHeader(viewId, group);
            }
        };
        return call.execute();
    }

    /**
     * Returns hint type for specific cell in group (numbered from 0) and row (numbered from 0)
     * @param group 0-numbered index groups (numbered from 0)
     * @param row 0-numbered index target cell
     * @return hint type
     */
    public int getHintType(final int group, final int row)
    {
        EngineCall<Integer> call = new EngineCall<Integer>()
        {
            @Override
            protected Integer callEngine()
            {
                return jniGetHintType(viewId, group, row);
            }
        };
        return call.execute().intValue();
    }

    /**
     * Returns a hint defined for target cell with indexes (group, row)
     * @param group 0-numbered group index (0-based index)
     * @param row 0-numbered row index (0-based index)
     */
    public String getHint(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetHintAsString(viewId, group, row);
            }
        };
        return call.execute();
    }

    /**
     * Returns string value for cell of given group and row indexes (group and row indexes are 0-based)
     * @param group
     * @param row
     */

    public String getValueAsString(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetValueAsString(viewId, group, row);
            }
        };
        return call.execute();
    }

    /**
     * Returns integer value for cell of given group and row indexes (group and row indexes are 0-based)
     * @param group
     * @param row
     */
    public Integer getValueAsInt(final int group, final int row)
    {
        EngineCall<Integer> call = new EngineCall<Integer>()
        {
            @Override
            protected Integer callEngine()
            {
                return jniGetValueAsInt(viewId, group, row);
            }
        };
        return call.execute();
    }

    /**
     * Returns float-point value for cell of given group and row indexes (group and row indexes are 0-based)
     * @param group 0-numbered group index
     * @param row 0-numbered row index
     * @param considerIterationStep
     */
    public Double getValueAsReal(final int group, final int row, final boolean considerIterationStep)
    {
        EngineCall<Double> call = new EngineCall<Double>()
        {
            @Override
            protected Double callEngine()
            {
                return jniGetValueAsReal(viewId, group, row, considerIterationStep);
            }
        };
        return call.execute();
    }

    /**
     * Returns formatted representation of string value for cell of given group and row indexes (group and row indexes are 0-based)
     * @param group
     * @param row
     */
    public String getFormattedValue(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetFormattedValue(viewId, group, row);
            }
        };
        return call.execute();
    }

    public String getFormattedLowerBoundValue(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetFormattedLowerBoundValue(viewId, group, row);
            }
        };
        return call.execute();
    }
    public String getFormattedUpperBoundValue(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetFormattedUpperBoundValue(viewId, group, row);
            }
        };
        return call.execute();
    }

    public String getIterationStepAsString(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetIterationStepAsString(viewId, group, row);
            }
        };
        return call.execute();
    }

    public String getLowerBoundValueAsString(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetLowerBoundValueAsString(viewId, group, row);
            }
        };
        return call.execute();
    }

    public String getUpperBoundValueAsString(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetUpperBoundValueAsString(viewId, group, row);
            }
        };
        return call.execute();


    }

    /**
     * Returns label for cell of given group and row indexes (group and row indexes are 0-based)
     * @param group 0-numbered group index
     * @param row 0-numbered row index (0-based index)
     * @return String
     */
    public String getLabel(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetLabel(viewId, group, row);
            }
        };
        return call.execute();
    }

    /**
     * Returns detailed description for given cell
     * @param group 0-numbered group index
     * @param row 0-numbered row index (0-based index)
     */
    public String getDetailedText(final int group, final int row)
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetDetailedText(viewId, group, row);
            }
        };
        return call.execute();
    }

    /**
     * Returns number of rows defined for group in parameter group (0-based)
     * @param group 0-numbered group index (0-based index)
     * @return int Number of rows defined for the group
     */
    public int getRowsCount(final int group)
    {
        EngineCall<Integer> call = new EngineCall<Integer>()
        {
            @Override
            protected Integer callEngine()
            {
                return jniGetRowsCount(viewId, group);
            }
        };
        return call.execute().intValue();
    }

    /**
     * Returns keyboard type represented by TKeyboardType enum values
     * @param group 0-numbered index groups (numbered from 0)
     * @param row 0-numbered index target cell
     * @return index of TKeyboardType value
     */
    public int getKeyboardType(final int group, final int row)
    {
        EngineCall<Integer> call = new EngineCall<Integer>()
        {
            @Override
            protected Integer callEngine()
            {
                return jniGetKeyboardType(viewId, group, row);
            }
        };
        return call.execute().intValue();
    }

    /**
     * Returns view title
     * @return String
     */
    public String getTitle()
    {
        EngineCall<String> call = new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return jniGetTitle(viewId);
            }
        };
        return call.execute();
    }

    /**
     * lookup value type for target item
     * @param group
     * @param row
     */
    public StatusValueType getValueType(final int group, final int row)
    {
        EngineCall<StatusValueType> call = new EngineCall<StatusValueType>()
        {
            @Override
            protected StatusValueType callEngine()
            {
                int type = jniGetValueType(viewId, group, row);
                // An out-of-range engine value falls back to the first constant. For example, with
                // three constants, both 3 and -1 yield values()[0].
                return type >= 0 && type <= StatusValueType.values().length - 1 ?  StatusValueType.values()[type] : StatusValueType.values()[0];
            }
        };
        return call.execute();
    }

    /**
     * Indicates whether the value of target group and row cell is bounded
     * @param group
     * @param row
     */
    public Boolean isValueBounded(final int group, final int row)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return jniIsValueBounded(viewId, group, row);
            }
        };
        return call.execute();
    }

    /**
     * Notifies Engine, that item's value at group and row cell was changed by user
     * @param group
     * @param row
     * @param newValue
     * @return true after the engine was notified
     */
    public boolean didChangeValue(final int group, final int row, final String newValue)
    {
        // The returned TRUE only means the native call returned. It does not say whether the
        // engine accepted the value; use checkIsValueAllowed for that.
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                jniDidChangeValue(viewId, group, row, newValue);
                return Boolean.TRUE;
            }
        };
        return call.execute().booleanValue();
    }

    /**
     * Notifies engine, that new double value for item with target row and group was selected
     * @param group
     * @param row
     * @param newValue
     */
    public boolean didChangeValue(final int group, final int row, final double newValue)
    {
        // Overload resolution picks this version for double arguments and also for float or long
        // arguments, which widen to double. An int argument selects the int overload instead.
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                jniDidChangeValueAsReal(viewId, group, row, newValue);
                return Boolean.TRUE;
            }
        };
        return call.execute().booleanValue();
    }

    /**
     * Notifies engine, that new integer value for item with target row and group was selected
     * @param group
     * @param row
     * @param newValue
     */
    public boolean didChangeValue(final int group, final int row, final int newValue)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                jniDidChangeValueAsInt(viewId, group, row, newValue);
                return Boolean.TRUE;
            }
        };
        return call.execute().booleanValue();
    }

    /**
     * Indicates whether new value is allowed for item at target [group][row] indexes
     * @param group
     * @param row
     * @param newValue
     */
    public boolean checkIsValueAllowed(final int group, final int row, final String newValue)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return jniCheckIsValueAllowed(viewId, group, row, newValue);
            }
        };
        return call.execute().booleanValue();
    }

    /**
     * Notifies engine, that target view was closed
     */
    public void notifyCloseView()
    {
        // The entry is removed before the engine is told, so any release or update callback for
        // this id that runs afterwards finds nothing and is ignored. The attached activity is not
        // finished here.
        mapCachedFormViews.remove(viewId);

        EngineCall<Void> call = new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                jniNotifyCloseView(viewId);
                return null;
            }
        };
        call.execute();
    }

    public Boolean onHardwareButtonPressed(final int button)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>(){
            @Override
            protected Boolean callEngine()
            {
                // Converts the native boolean into one of the two shared Boolean instances.
                return jniOnHardwareButtonPressed(viewId, button) ? Boolean.TRUE : Boolean.FALSE;
            }
        };
        return call.execute();
    }

    public TViewStyle getFormStyleType()
    {
        EngineCall<TViewStyle> call = new EngineCall<TViewStyle>()
        {
            @Override
            protected TViewStyle callEngine()
            {
                int type = jniGetFormStyleType(viewId);
                // Out-of-range style values fall back to the first TViewStyle constant, as in
                // getValueType.
                return type >= 0 && type <= TViewStyle.values().length -1 ? TViewStyle.values()[type] : TViewStyle.values()[0];
            }
        };
        return call.execute();
    }

    public boolean getViewStatusValueAsBoolean(final int group, final int row)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return jniGetViewStatusValueAsBoolean(viewId, group, row);
            }
        };
        Boolean value =  call.execute();
        // A null result is read as false.
        return value != null ? value.booleanValue() : false;
    }

    public void onViewStatusValueChanged(final int group, final int row, final boolean value)
    {
        EngineCall<Void> call = new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                jniOnViewStatusValueChanged(viewId, group, row, value);
                return null;
            }
        };
        call.execute();
    }

    // Callbacks
    private static void JNICallback_releaseGenericForm(final long viewIdBasic)
    {
        // Always posted, even when already on the UI thread. The release therefore runs later, in
        // the order of posting relative to the update callbacks, and touches the map only on the
        // UI thread.
        R66Application.getInstance().getUIHandler().post(new Runnable(){
            @Override
            public void run()
            {
                releaseGenericForm(viewIdBasic);
            }});
    }
    private static void JNICallback_didUpdateValue(final long viewIdBasic, final int groupBasic, final int rowBasic)
    {
        // Runs on the UI thread via post. If the form has been released or closed by the time it
        // runs, the update is dropped.
        R66Application.getInstance().getUIHandler().post(new Runnable(){
            @Override
            public void run()
            {
                didUpdateValue(viewIdBasic, groupBasic, rowBasic);
            }});
    }

    private static void JNICallback_didUpdateAllValues(final long viewIdBasic)
    {
        // Posted like the other callbacks. It is a no-op when no activity is attached to the form
        // yet.
        R66Application.getInstance().getUIHandler().post(new Runnable(){
            @Override
            public void run()
            {
                didUpdateAllValues(viewIdBasic);
            }});
    }

    /**
     * The parameter viewId shadows the field, so the engine is queried for the id passed in and
     * not for this instance's id. In createView the two are the same.
     */
    public boolean isGenericFormScrollListWithMoveAction(final long viewId)
    {
        EngineCall<Boolean> call = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return jniIsGenericFormScrollListWithMoveAction(viewId);
            }
        };

        Boolean value = call.execute();
        return value != null ? value.booleanValue() : false;
    }
}
