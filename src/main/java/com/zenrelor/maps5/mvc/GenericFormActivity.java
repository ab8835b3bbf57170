/*
 * Builds an Android form screen from a GenericFormData model, with one view per row: a switch, a
 * seek bar, a labelled text field or a plain text field. onCreate reads the view id from the
 * launching intent and picks a dialog or full-screen layout from the form style. setFormView then
 * walks groups and rows and adds the buttons. Switches and seek bars write to the model at once,
 * but typed text is only cached in editTextValues and pushed by updateValues before back, button
 * clicks and search submit. The model is linked through data.setActivity, and it asks for
 * refreshes through didUpdateValue and didUpdateAllValues.
 */
package com.zenrelor.maps5.mvc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;

/**
 * Most behaviour comes from the inherited base activity. This class builds the views, keeps
 * per-row ids consistent between building and refreshing, and forwards user actions to the model.
 */
public class GenericFormActivity extends R66GenericFormActivity{
    /**
     * Latest accepted text of each edit field, keyed by offset*group+row, so group 2, row 3 gives
     * 203. The watcher is attached before getEditField sets the initial text, so each created
     * field stores an entry as soon as it is built.
     */
    private HashMap<Integer, String> editTextValues = new HashMap<Integer, String>();
    /**
     * Multiplier for edit text ids and cache keys. Ids stay distinct only while every group has
     * fewer than 100 rows.
     */
    private int offset = 100;
    /**
     * These four fields are scratch state shared by all seek bars. setSeekBarFormView overwrites
     * them for each row, and each listener restores its own row's copies before converting
     * progress to a value.
     */
    private float minValue = 0.5f;
    private float maxValue = 4.0f;
    private float iterationStep = 0.05f;
    private int stepsNumber = 0;
    /**
     * Seek bar ids are these bases plus group*10+row. For group 1, row 2 the current-value label
     * gets 12+103 = 115.
     */
    private final int SEEK_BAR_VALUES_ID = 101;
    private final int SEEK_BAR_ID = 102;
    private final int CURRENT_VALUE_ID = 103;
    /**
     * Switch rows use base + group*100 + row. Group 2, row 1 gives container 50201, label 20201
     * and switch 30201, so updateSwitchItemFormView can find them again.
     */
    private final int SWITCH_FIELD_ID = 50001;
    private final int SWITCH_LABEL_ID = 20001;
    private final int SWITCH_VIEW_ID = 30001;
    /**
     * Group containers get GROUP_ID - group, so group 0 is -100 and group 3 is -103. These are
     * negative, unlike the other ids assigned here.
     */
    private final int GROUP_ID = -100;

    /**
     * Holds every group view plus the button row. It stays null when onCreate skips the form
     * branch, which is why several callbacks check it.
     */
    private LinearLayout mGroupsContainer;

    /**
     * When true, setFormView adds no in-form buttons and hands all buttons to
     * addButtonsToActionBar. It is false unless a subclass changes it.
     */
    protected boolean hasButtonsInActionBar = false;
    /**
     * Form model, left null when the SD card is missing or the engine is not initialised; most
     * methods check for that.
     */
    protected GenericFormData data;
    /**
     * EVSDialog selects the popover layout, turns theming off, uses the dialog button bar and
     * gives seek bars larger padding.
     */
    private UIGenericViewData.TViewStyle viewStyle;
    private UIGenericViewData.TKeyboardType currentKeyboardType;
    private boolean isThemable;

    /**
     * The form is built only when the SD card is present and the engine is initialised. Otherwise
     * the activity is created bare, with data null and isThemable false.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized()) {
            Bundle extras = getIntent().getExtras();
            // -1 is used when the intent carries no activity id. The value is passed on to
            // addActivityToStack.
            long activityId = getIntent().getLongExtra("r66.activityId", -1l);

			// Theming is on by default; only dialog style turns it off.
			isThemable = true;

			data = new GenericFormData(extras.getLong("r66.viewId"));
            if (data == null) {
                super.onCreate(savedInstanceState);
            } else {
                viewStyle = data.getFormStyleType();
                if (UIGenericViewData.TViewStyle.EVSDialog == viewStyle) isThemable = false;

                // The style ordinal must be in the bundle before super.onCreate, because that call
                // receives it. An empty bundle is created when there is no saved state.
                if (savedInstanceState == null) savedInstanceState = new Bundle();
                savedInstanceState.putInt("r66.activity.type", viewStyle.ordinal());
                super.onCreate(savedInstanceState);

                // Registered only after super.onCreate; onDestroy removes it again.
                addActivityToStack(activityId, this);

                if (viewStyle == UIGenericViewData.TViewStyle.EVSDialog) {
                    setTitle(UIUtils.getResizedText(data.getTitle(), R.fraction.r66_dialog_text_size_scale));
                    setContentView(R.layout.generic_popover_form);
                } else {
                    addTitleToActionBar(data.getTitle());
                    setContentView(R.layout.generic_form_activity);
                    // The root view may be absent from the layout. When present, its background
                    // follows the night-colour setting.
                    if (findViewById(R.id.generic_form_activity_root) != null) {
                        findViewById(R.id.generic_form_activity_root).setBackgroundResource(
                                ThemeManager.areNightColorsSet() ? R.color.generic_form_view_root_night : R.color.generic_form_view_root);
                    }
                }
                // Forces the window to full width for both styles.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

                // Both layouts must contain form_groups_container, because setFormView adds to it
                // without a null check.
                mGroupsContainer = (LinearLayout) findViewById(R.id.form_groups_container);

                currentKeyboardType = UIGenericViewData.TKeyboardType.KTNormal;

                // The views are built before the model receives this activity, and onDestroy hands
                // the model null again.
                setFormView();
                data.setActivity(this);
            }
        } else {
            super.onCreate(savedInstanceState);
        }
    }


	/**
	 * Returns false for dialog style, and also when onCreate skipped form building, because the
	 * field then keeps its default.
	 */
	@Override
	public boolean isThemable()
	{
		return isThemable;
	}


	/**
	 * Reapplies keyboard visibility for the focused view, but only while the engine is ready.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        if(R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized())
            setKeyboardVisibilityState(getCurrentFocus());
    }

    /**
     * The model is unlinked first, so nothing it does on close reaches this activity. It is only
     * told about the close when the inherited notifyCloseView() check agrees. Stack removal
     * happens in every case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (data != null) {
            data.setActivity(null);
			if (notifyCloseView())
			{
				data.notifyCloseView();
			}
        }
        removeActivityFromStack(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Unhandled hardware buttons fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Typed text is flushed into the model first, so the model's back handling sees the
            // current field values.
            updateValues();
            // When the model consumes the key, true is returned and the default back handling is
            // skipped.
            if (onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal())) return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal())) return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal())) return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns false when there is no model, so the key falls through to the default handling.
     */
    private boolean onHardwareButtonPressed(int buttonId) {
        return (data == null) ? false : data.onHardwareButtonPressed(buttonId).booleanValue();
    }

    /**
     * Reapplies keyboard visibility for the new configuration, for example after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setKeyboardVisibilityState(getCurrentFocus(), newConfig);
    }

    /**
     * A boolean row only refreshes its own switch label and state. For any other row the whole
     * group is rebuilt, unless the group's first row is of the real type, in which case nothing is
     * redrawn. Empty groups are ignored.
     */
    @Override
    public void didUpdateValue(int group, int row) {
        if (data.getRowsCount(group) > 0 && data.getValueType(group, row) == CachedViewData.StatusValueType.ESVTBoolean) updateSwitchItemFormView(group, row);
        else if (data.getRowsCount(group) > 0 && data.getValueType(group, 0) != CachedViewData.StatusValueType.ESVTReal) updateItemFormView(group, row);
    }

    /**
     * Hides the keyboard using the first group's window token. It then posts a full rebuild 100 ms
     * later on the UI handler. The rebuild clears the container and reruns setFormView, which also
     * recreates the buttons.
     */
    @Override
    public void didUpdateAllValues() {
        if (mGroupsContainer != null && mGroupsContainer.getChildAt(0) != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mGroupsContainer.getChildAt(0).getWindowToken(), 0);
        }
        R66Application.getInstance().getUIHandler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                if (mGroupsContainer != null) {
                    mGroupsContainer.removeAllViews();
                    setFormView();
                }
            }
        }, 100);
    }

    /**
     * For each group, an item layout is inflated, tagged with GROUP_ID - group, and its header and
     * footer are hidden when empty. Each row's view type is chosen in a fixed order. Boolean
     * values become switches, bounded values become seek bars, rows with a non-empty label become
     * label plus field, and all others become a full-width field.
     */
    private void setFormView() {
        if (data != null) {
            int groupCount = data.getGroupsCount();
            boolean noButtons = false;

            for (int group = 0; group < groupCount; group++) {
				LinearLayout li = (LinearLayout) getLayoutInflater().inflate(R.layout.generic_form_item, null);
                li.setId(GROUP_ID - group);
                TextView header = (TextView)li.findViewById(R.id.form_list_item_header);
                TextView footer = (TextView)li.findViewById(R.id.form_list_item_footer);
                LinearLayout rows = (LinearLayout)li.findViewById(R.id.form_list_item_rows_container);
                if (data.getGroupHeader(group).length() > 0) header.setText(data.getGroupHeader(group));
                else header.setVisibility(View.GONE);
                if (data.getGroupFooter(group).length() > 0) footer.setText(data.getGroupFooter(group));
                else footer.setVisibility(View.GONE);
                int rowsCount = data.getRowsCount(group);

                for (int row = 0; row < rowsCount; row++) {
                    if (data.getValueType(group, row) == CachedViewData.StatusValueType.ESVTBoolean){
                        rows.addView(setSwitchItemFormView(group, row));
                    }
                    else if (data.isValueBounded(group, row)) {
                        LinearLayout rowContainerLayout = setSeekBarFormView(group, row);
                        if (rowContainerLayout != null) {
                            rows.addView(rowContainerLayout);
                        }
                    }
                    else if (data.getLabel(group, row).length() > 0) {
                        rows.addView(getLabeledField(group, row));
                    }
                    else {
                        rows.addView(getEditField(group, row, true));
                    }
                }

                // Margins are set only after addView, because the inflated layout has no layout
                // params until its parent assigns them. Only the last group gets a bottom margin:
                // with three groups, groups 0 and 1 get 0 and group 2 gets the margin.
                mGroupsContainer.addView(li);
                    if (viewStyle != UIGenericViewData.TViewStyle.EVSDialog && li.getLayoutParams() != null &&
                        (li.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                    int margin = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding);
                    LinearLayout.LayoutParams rl = (LinearLayout.LayoutParams) li.getLayoutParams();
                    rl.setMargins(margin, margin, margin, (group == (groupCount - 1))? margin : 0);
                    li.requestLayout();
                }
            }

            // Button placement depends on style. Dialog style always shows a divider and a button
            // bar. Otherwise, no buttons means none are shown, exactly one goes to the action bar,
            // and two or more share a horizontal row.
            int buttonsCount = data.getButtonsCount();
            if (!hasButtonsInActionBar) {
                LinearLayout mButtonsContainer = new LinearLayout(this);
                if (viewStyle == UIGenericViewData.TViewStyle.EVSDialog) {
                    if (!noButtons) {
                        mButtonsContainer.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout buttonsBar = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.generic_dialog_style_buttons_bar, null);
                        mButtonsContainer.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        if (buttonsBar != null) {
                            buttonsBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                            View divider = LayoutInflater.from(this).inflate(R.layout.generic_divider_vertical, null);
                            if (divider != null) {
                                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.getSizeInPixels(1)));
                                mButtonsContainer.addView(divider);
                            }

                            mButtonsContainer.addView(buttonsBar);
                            if (buttonsCount == 0) {
                                // With no model buttons, a single OK button with id 0 is added, so
                                // clicking it reports button 0 to the model.
                                addButton(true, buttonsBar, 0, 1, getResources().getString(R.string.eStrOk));
                            } else {
                                for (int i = 0; i < buttonsCount; i++) {
                                    addButton(true, buttonsBar, i, buttonsCount, data.getButtonLabel(i));
                                }
                            }
                        }
                    }
                } else if (buttonsCount > 0) {
					if (buttonsCount == 1)
					{
						addButtonsToActionBar(data, mOnButtonClickListener);
					}
					else
					{
						mButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
						for (int i = 0; i < buttonsCount; i++)
						{
							addButton(false, mButtonsContainer, i, buttonsCount, data.getButtonLabel(i));
						}
					}
				}
                // The container is added even when it stays empty, for example in full-screen
                // style with one button.
                mGroupsContainer.addView(mButtonsContainer);
            } else {
                addButtonsToActionBar(data, mOnButtonClickListener);
            }
        }
    }

    /**
     * Rebuilds every row of the group with the same view types as setFormView. Old views and
     * their watchers are discarded.
     */
    private void updateItemFormView(int group, int row) {
        // The group is found by the same GROUP_ID - group id that setFormView assigned. If the
        // group or its rows container is missing, nothing happens.
        View v = mGroupsContainer.findViewById(GROUP_ID - group);
        if (v != null) {
            View vRows = v.findViewById(R.id.form_list_item_rows_container);
            if (vRows != null && vRows instanceof LinearLayout) {
                LinearLayout rows = (LinearLayout) vRows;
                // editTextValues keeps its entries. The new fields overwrite them when their
                // initial text is set.
                rows.removeAllViews();
                int rowsCount = data.getRowsCount(group);

                for (int j = 0; j < rowsCount; j++) {
                    if (data.getValueType(group, j) == CachedViewData.StatusValueType.ESVTBoolean) rows.addView(setSwitchItemFormView(group, j));
                    else if (data.isValueBounded(group, j)) {
                        LinearLayout rowContainerLayout = setSeekBarFormView(group, j);
                        if (rowContainerLayout != null) rows.addView(rowContainerLayout);
                    }
                    else if (data.getLabel(group, j).length() > 0) rows.addView(getLabeledField(group, j));
                    else rows.addView(getEditField(group, j, true));
                }

            }
        }
    }

    /**
     * Builds one text field whose id and cache key is offset*group+row; group 1, row 4 gives 104.
     * The watcher keeps only text the model accepts, and the latest accepted text is stored in
     * editTextValues for updateValues.
     */
    private EditText getEditField(int group, int row, boolean addMargin) {
        AppCompatEditText editText = new AppCompatEditText(this);
        editText.setLayoutParams(getEditFieldLayoutParams(addMargin));
        editText.setSingleLine(true);
        final int etId = offset*group+row;
        editText.setId(etId);
		final int groupIndex = group;
		final int rowIndex = row;

		// Rejected input is replaced with the last accepted text.
		editText.addTextChangedListener(new TextWatcher()
		{
			// Text before the current edit. It starts empty, so a rejected initial value leaves
			// the field blank.
			String currentString = "";
			boolean isValid = false;
			// Set while the watcher itself restores text. The change caused by the restore then
			// skips validation and is not cached twice.
			boolean replace = false;

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{
				// Captures the old text before each user edit so it can be restored on rejection.
				if (!replace) currentString = charSequence.toString();
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
				// Validation runs on the full new text. Without a model, every change counts as
				// invalid and is reverted.
				if (!replace) isValid = (data != null)?
						data.checkIsValueAllowed(groupIndex, rowIndex, charSequence.toString()) : false;
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				if (replace)
				{
					replace = false;
				}
				else
				{
					// Example: the field holds "12" and the user types "x". The model rejects
					// "12x", so the field is reset to "12", and "12" is what gets cached below.
					if (!isValid)
					{
						replace = true;
						int length = editable.length();
						editable.replace(0, length, currentString);
					}
					// Runs after any restore, so the cache always holds the text now shown in the
					// field.
					editTextValues.put(etId, editable.toString());
				}
			}
		});

		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Puts the cursor at the end of the text whenever the field gains focus.
                if (hasFocus)
					((EditText) v).setSelection(((EditText) v).getText().length());
            }
        });
        // The input type is set before the initial text is written.
        setRowInputType(editText, group, row);

        if (data != null) {
            if (data.hasHint(group, row)) editText.setHint(data.getHint(group, row));
            // Integer-keyboard rows show the value cut at the first '.', so "12.75" is shown as
            // "12".
            if (data.getKeyboardType(group, row) == UIGenericViewData.TKeyboardType.KTIntNumber.ordinal()) {
                editText.setText(getTextAsIntValue(data.getValueAsString(group, row)));
            } else {
                editText.setText(data.getValueAsString(group, row));
            }
        }

        // Only the first row of the first group asks for focus; every other field clears it.
        if(group == 0 && row == 0){
            editText.requestFocus();
        }else{
            editText.clearFocus();
        }
        // Disabled rows cannot be edited or focused. They still keep their watcher and cache
        // entry, so updateValues still sends their value.
        if (data != null && !data.isRowEnabled(group, row)) {
			editText.setEnabled(false);
			editText.setFocusable(false);
			editText.setClickable(false);
        }

        return editText;
    }

	/**
	 * A standalone field spans the full width with a bottom margin. Beside a label, the field has
	 * zero width and weight 5 against the label's weight 3, so it takes 5/8 of the row.
	 */
	protected LinearLayout.LayoutParams getEditFieldLayoutParams(boolean addMargin)
	{
        LinearLayout.LayoutParams params;
        if (addMargin) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            params.bottomMargin = (int)getResources().getDimension(R.dimen.defaultPadding);
        } else {
            params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 5);
        }
        return params;

	}

    private String getTextAsIntValue(String text){
        // Keeps everything before the first '.'. For example, "3" stays "3" and "-0.5" becomes
        // "-0".
        return text.contains(".") ? text.substring(0, text.indexOf(".")) : text;
    }

	/**
	 * The label takes weight 3 of the row. It is single-line, and an end ellipsis is used only for
	 * left-to-right scripts.
	 */
	protected TextView getFieldLabel(int group, int row)
	{
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
        params.gravity=Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(params);
        tv.setSingleLine();
        tv.setTextAppearance(this, R.style.Text);
        tv.setText(data != null ? data.getLabel(group, row): "");
        tv.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
        tv.setClickable(false);
        tv.setFocusable(false);
        return tv;
    }

    /**
     * The row container carries the bottom margin, so the field inside is built without one. For
     * right-to-left scripts the order is swapped so the label stays on the reading-start side.
     */
    private LinearLayout getLabeledField(int group, int row) {
        LinearLayout ll = new LinearLayout(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int)getResources().getDimension(R.dimen.defaultPadding);

        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        if (UIUtils.IS_LTR_SCRIPT) {
            ll.addView(getFieldLabel(group, row));
            ll.addView(getEditField(group, row, false));
        }
        else {
            ll.addView(getEditField(group, row, false));
            ll.addView(getFieldLabel(group, row));
        }

        return ll;
    }

    /**
     * Maps the row's keyboard type ordinal to an InputType. Types with no branch here, such as
     * KTNormal, keep the EditText default. For example, KTFPNumber gives TYPE_CLASS_NUMBER |
     * TYPE_NUMBER_FLAG_DECIMAL.
     */
    private void setRowInputType(EditText editText, int group, int row) {
         if (data != null) {
            // -1 marks "not chosen", so no input type is set when it stays -1.
            int input = -1;
            int inputFlag = -1;
            int kType = data.getKeyboardType(group, row);

            // Only the last row of the last group, with a search-coordinates keyboard, gets the
            // search action. Pressing it submits the form through mOnEditorActionListener.
            if (group == (data.getGroupsCount() - 1) && row == (data.getRowsCount(group) - 1) &&
                    kType == UIGenericViewData.TKeyboardType.KTSearchCoordinates.ordinal()) {
                editText.setOnEditorActionListener(mOnEditorActionListener);
                editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            }

            setFieldImeOptions(editText);

            if (kType == UIGenericViewData.TKeyboardType.KTPhoneNumber.ordinal()) {
                input =  InputType.TYPE_CLASS_PHONE;

            } else if(kType == UIGenericViewData.TKeyboardType.KTUri.ordinal()) {
                input = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;

            } else if(kType == UIGenericViewData.TKeyboardType.KTIntNumber.ordinal()) {
                input = InputType.TYPE_CLASS_NUMBER;

            } else if(kType == UIGenericViewData.TKeyboardType.KTFPNumber.ordinal()) {
                input = InputType.TYPE_CLASS_NUMBER;
                inputFlag = InputType.TYPE_NUMBER_FLAG_DECIMAL;

            }	else if (kType == UIGenericViewData.TKeyboardType.KTEMail.ordinal()) {
                input = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

            } else if (kType == UIGenericViewData.TKeyboardType.KTSearchCoordinates.ordinal()) {
                input = InputType.TYPE_CLASS_TEXT;
            }

            if (input != -1) {
                if (inputFlag != -1) editText.setInputType(input | inputFlag);
                else editText.setInputType(input);
            }

        }
    }

    /**
     * Submits on the search action or on an Enter key-down; a null event counts as a soft-keyboard
     * action. A hardware Enter key-up is ignored, so one press submits only once. Values are
     * flushed before notifySubmitButtonPressed, and returning true consumes the event.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (data != null) {
                if ((event == null || event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (actionId == EditorInfo.IME_ACTION_SEARCH || event == null ||
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    updateValues();
                    data.notifySubmitButtonPressed();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Flushes the typed text and reports the button's view id, which is its index as set in
     * addButton. It then hides the keyboard. Nothing happens without a model.
     */
    private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (data != null) {
                updateValues();
                if (view != null) data.notifyButtonPressed(view.getId());
                if (mGroupsContainer != null && mGroupsContainer.getChildAt(0) != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mGroupsContainer.getChildAt(0).getWindowToken(), 0);
                }
            }
        }
    };

    /**
     * Dialog buttons are inflated from a layout, and other buttons are created directly. Every
     * button gets zero width and weight 1, so three buttons each take a third. The id is the
     * button's index. In the non-dialog case the parent is also stretched to full width each time.
     */
    private void addButton(boolean dialogStyle, LinearLayout parent, int id, int count, String label) {
        Button button;
        if (dialogStyle) {
            button = (Button)LayoutInflater.from(this).inflate(R.layout.r66_alert_dialog_button, null);
        } else {
            button = new Button(this);
        }

        if (button != null) {
            button.setText(label);
            button.setId(id);
            button.setOnClickListener(mOnButtonClickListener);

            if (dialogStyle) {
                button.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            } else {
                button.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                parent.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
            }
            parent.addView(button);
        }
    }

    /**
     * Builds a row with three labels (lower bound, current value, upper bound) above a seek bar
     * whose progress runs from 0 to stepsNumber. Example: bounds 0 and 10 with step 0.5 give 20
     * steps, and a value of 2.5 starts at progress (2.5/10)*20 = 5.
     */
    protected LinearLayout setSeekBarFormView(int group, int row) {
        LinearLayout seekBarRowContainer = null;
        if (data == null) {
            return null;
        }
        else {
            boolean isSeekBarEnabled = data.isRowEnabled(group, row);
            int xxPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.xxPadding);
            int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.defaultPadding);
            int smallPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.smallPadding);
            // Base for this row's ids; group 1, row 2 gives 12.
            final int addID = group * 10 + row;
            RelativeLayout seekBarValues = new RelativeLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            seekBarValues.setLayoutParams(params);
            if (UIGenericViewData.TViewStyle.EVSDialog == viewStyle) {
                seekBarValues.setPadding(xxPadding, xxPadding, xxPadding, padding);
            } else {
                seekBarValues.setPadding(smallPadding, 0, padding, 0);
            }
            seekBarValues.setId(addID + SEEK_BAR_VALUES_ID);

            for(int i=0; i<3; i++) {
                TextView tv = new TextView(this);
                tv.setLayoutParams(getSeekBarTvParams(i));
                tv.setText(getSeekBarTvText(group, row, i));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigDetailedTextSize));
                if (i == 1) tv.setId(addID + CURRENT_VALUE_ID);
                tv.setEnabled(isSeekBarEnabled);
                seekBarValues.addView(tv);
            }
            // The bounds and step are parsed from the model's strings into the shared fields,
            // which the next seek bar row will overwrite.
            minValue = Float.parseFloat(data.getLowerBoundValueAsString(group, row));
            maxValue = Float.parseFloat(data.getUpperBoundValueAsString(group, row));
            iterationStep = Float.parseFloat(data.getIterationStepAsString(group, row));
            stepsNumber = getStepsNumber();
            // These per-row copies let the listener restore its own range, since a later row may
            // have changed the shared fields.
            final float rowMinValue = minValue;
            final float rowMaxValue = maxValue;
            final int rowStepsNumber = stepsNumber;

            AppCompatSeekBar seekBarView = new AppCompatSeekBar(this);
            seekBarView.setIndeterminate(false);
            seekBarView.setMax(stepsNumber);
            // Uses the range just set for this row, so this call must stay after the fields are
            // assigned.
            seekBarView.setProgress(makeValueForSeekBar(data.getValueAsString(group, row)));
            seekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onStartTrackingTouch(SeekBar seekBar) {}
                public void onStopTrackingTouch(SeekBar seekBar) {}
                public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                    // Only user drags write to the model, so the initial setProgress does not
                    // report a change.
                    if (fromUser) {
                        minValue = rowMinValue;
                        maxValue = rowMaxValue;
                        stepsNumber = rowStepsNumber;
                        // Int rows are rounded. For example, on the 0–10 range with 20 steps,
                        // progress 3 maps to 1.5 and is stored as 2. Other rows get the raw value.
                        if (data.getValueType(group, row) == CachedViewData.StatusValueType.ESVTInt) {
                            data.didChangeValue(group, row, getValueFromSeekBarAsInt(progress));
                        } else {
                            data.didChangeValue(group, row, getValueFromSeekBarAsReal(progress));
                        }
                        // The current-value label is found by its id across the whole container
                        // and refreshed with the model's formatting.
                        TextView tv = (TextView)mGroupsContainer.findViewById(addID + CURRENT_VALUE_ID);
                        if (tv != null) {
                            tv.setText(data.getFormattedValue(group, row));
                        }
                    }
                }
            });
            seekBarView.setEnabled(isSeekBarEnabled);
            seekBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            seekBarView.setPadding(xxPadding, (UIGenericViewData.TViewStyle.EVSDialog == viewStyle)? padding : 0, xxPadding, xxPadding);
            seekBarView.setId(addID + SEEK_BAR_ID);

            seekBarRowContainer = new LinearLayout(this);
            seekBarRowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            seekBarRowContainer.setOrientation(LinearLayout.VERTICAL);
            seekBarRowContainer.addView(seekBarValues);
            seekBarRowContainer.addView(seekBarView);
        }

        return seekBarRowContainer;
    }

    /**
     * Builds a row with a label and a toggle: a CheckBox below Ice Cream Sandwich, otherwise a
     * SwitchCompat. Each toggle reports changes to the model immediately. The toggle sits on the
     * reading-end side, and the label is anchored beside it so the two do not overlap.
     */
    @SuppressLint("NewApi")
    private RelativeLayout setSwitchItemFormView(final int group, final int row) {
        RelativeLayout switchItem = null;
        if (data == null) {
            return null;
        }
        else {
            switchItem = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            switchItem.setLayoutParams(params);
            switchItem.setPadding(0, UIUtils.getSizeInPixelsFromRes(R.dimen.extraPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding));
            switchItem.setId(SWITCH_FIELD_ID + group*100 + row);

            TextView switchLabel = new TextView(this);
            switchLabel.setTextAppearance(this, R.style.Text);
            switchLabel.setId(group*100 + SWITCH_LABEL_ID + row);
            switchLabel.setText(data.getLabel(group, row));

            RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            sParams.addRule(RelativeLayout.CENTER_VERTICAL);
			sParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            // The toggle id must be known before the label's LEFT_OF or RIGHT_OF rule can refer to
            // it.
            final int swViewId = group*100 + SWITCH_VIEW_ID + row;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                CheckBox statusCheck = new CheckBox(this);
                statusCheck.setId(swViewId);
                statusCheck.setChecked(data.getViewStatusValueAsBoolean(group, row));
                statusCheck.setLayoutParams(sParams);
                statusCheck.setEnabled(data.isRowEnabled(group, row));
                statusCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        data.onViewStatusValueChanged(group, row, isChecked);
                    }
                });
                switchItem.addView(statusCheck);
            } else {
                SwitchCompat statusSwitch = new SwitchCompat(this);
                statusSwitch.setId(swViewId);
                statusSwitch.setChecked(data.getViewStatusValueAsBoolean(group, row));
                statusSwitch.setLayoutParams(sParams);
                statusSwitch.setEnabled(data.isRowEnabled(group, row));
                statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        data.onViewStatusValueChanged(group, row, isChecked);
                    }
                });
                switchItem.addView(statusSwitch);
            }

            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lParams.addRule(RelativeLayout.CENTER_VERTICAL);
			lParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			lParams.addRule(UIUtils.IS_LTR_SCRIPT ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, swViewId);

            switchLabel.setLayoutParams(lParams);
            switchItem.addView(switchLabel);
        }
        return switchItem;
    }

    private void updateSwitchItemFormView(final int group, final int row) {

        // Looks up the views with the same id formulas used in setSwitchItemFormView. setChecked
        // fires the change listener only when the state actually changes, and then reports the new
        // value back to the model.
        View v = mGroupsContainer.findViewById(SWITCH_FIELD_ID + group*100 + row);
        if (v != null) {
            View iLabel = v.findViewById(group*100 + SWITCH_LABEL_ID + row);
            if (iLabel != null && iLabel instanceof TextView) {
                ((TextView)iLabel).setText(data.getLabel(group, row));
            }
            View iValue = v.findViewById(group*100 + SWITCH_VIEW_ID + row);
            if (iValue != null) {
                // The type checks follow the same SDK split that decided which widget was created.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (iValue instanceof CheckBox) ((CheckBox)iValue).setChecked(data.getViewStatusValueAsBoolean(group, row));
                } else {
                    if (iValue instanceof SwitchCompat) ((SwitchCompat)iValue).setChecked(data.getViewStatusValueAsBoolean(group, row));
                }
            }
        }
    }

    private int getStepsNumber() {
        // The result is truncated. Bounds 0 and 10 with step 0.5 give 20, while a step of 3 gives
        // 3, not 3.33.
        return (int)((maxValue - minValue) / iterationStep);
    }


    /*-----------seekbar-----------*/
    private RelativeLayout.LayoutParams getSeekBarTvParams(int index){
        // Index 0 is anchored left, 1 centred and 2 right, all along the top edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (index == 0){
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else if (index == 1){
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }else if (index == 2){
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    private String getSeekBarTvText(int group, int row, int index){
        String s;
        // Index 0 gives the lower bound, 1 the current value and 2 the upper bound. Any other
        // index, or a missing model, gives an empty string.
        if (data == null) s = "";
        else {
            switch (index){
                case 0: s = data.getFormattedLowerBoundValue(group, row);
                    break;
                case 1: s = data.getFormattedValue(group, row);
                    break;
                case 2: s = data.getFormattedUpperBoundValue(group, row);
                    break;
                default: s = "";
            }
        }
        return s;
    }

    /**
     * Maps a value onto 0..stepsNumber using the shared range fields, truncating the result.
     * SeekBar clamps any result outside its range.
     */
    private int makeValueForSeekBar(String value) {
        float fVal = Float.valueOf(value).floatValue();

        return (int)(((fVal - minValue) / (maxValue - minValue)) * (stepsNumber));
    }

    /**
     * Inverse of makeValueForSeekBar. On the range 0–10 with 20 steps, progress 5 gives 0 +
     * 5*(1/20)*10 = 2.5.
     */
    private float getValueFromSeekBar(int seekValue) {
        float fVal = minValue + (seekValue * (1f / stepsNumber)) * (maxValue - minValue);

        return fVal;
    }

    private int getValueFromSeekBarAsInt(int seekBarValue) {
        float fSeekBarValue = getValueFromSeekBar(seekBarValue);
        return Math.round(fSeekBarValue);
    }

    private double getValueFromSeekBarAsReal(int seekBarValue) {
        return getValueFromSeekBar(seekBarValue);
    }

    /**
     * Keeps at most two digits after the first '.' or ','. A string with no separator gets ".00"
     * appended. With bFixLength, only a 3-character result is padded. Examples: "3.14159" gives
     * "3.14", "7" gives "7.00", and "2.5" gives "2.50", while "12.5" stays "12.5".
     */
    public static String trimFloatValue(String sValue, boolean bFixLength)
    {
        int pos = sValue.indexOf('.');
        if (pos < 0) pos = sValue.indexOf(',');

        String s;
        if (pos>0)
        {
            pos = Math.min(pos+3, sValue.length());
            s = sValue.substring(0,pos);
        }
        else
        {
            s = sValue + ".00";
        }
        if (bFixLength && s.length() == 3)
            s += '0';
        return s;
    }

    /**
     * Sends the cached text of every row that is neither boolean nor bounded, using the key
     * offset*group+row. Switch and seek bar rows are skipped because they already wrote their
     * values when changed.
     */
    protected void updateValues() {
        if (data != null) {
            for (int group = 0; group < data.getGroupsCount(); group++) {
                for (int row = 0; row < data.getRowsCount(group); row++) {
                    CachedViewData.StatusValueType valueType = data.getValueType(group, row);
                    if (valueType != CachedViewData.StatusValueType.ESVTBoolean &&
						!data.isValueBounded(group, row)) {
                        int etIndex = offset * group + row;
                        data.didChangeValue(group, row, editTextValues.get(etIndex));
                    }
                }
            }
        }
    }
}
