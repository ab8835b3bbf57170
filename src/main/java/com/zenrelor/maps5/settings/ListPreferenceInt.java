/*
 * Keeps an int array beside the string entry values, stores the value as an int, and passes the
 * chosen int to the change listener. setEntryValues(int[]) must run before the dialog is used,
 * since onDialogClosed indexes that array. One tap on a row both picks and confirms.
 */
package com.zenrelor.maps5.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose values are ints: it stores an int, and its change listener gets the
 * chosen value as an Integer (the traffic interval).
 */
public class ListPreferenceInt extends ListPreference
{
	private int[] intEntryValues;
	private int clickedIndex = -1;

	public ListPreferenceInt(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Both arrays share indices: {5, 10} becomes "5", "10", so findIndexOfValue on the string
	 * value gives the position in intEntryValues.
	 */
	public void setEntryValues(int[] entryValues)
	{
		intEntryValues = entryValues;
		CharSequence[] values = new CharSequence[entryValues.length];
		for (int i = 0; i < entryValues.length; i++)
		{
			values[i] = String.valueOf(entryValues[i]);
		}
		setEntryValues(values);
	}

	public int getIntValue()
	{
		return Integer.parseInt(getValue());
	}

	public void setValue(int value)
	{
		setValue(String.valueOf(value));
	}

	@Override
	protected boolean persistString(String value)
	{
		// Saved as an int, so getPersistedString reads it back with getPersistedInt and converts
		// it to text.
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue)
	{
		// A null default becomes 0 before the lookup.
		return String.valueOf(getPersistedInt(defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue)));
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
		// Preselects the current value's row; -1 means no row is checked.
		clickedIndex = findIndexOfValue(getValue());
		builder.setSingleChoiceItems(getEntries(), clickedIndex, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				clickedIndex = which;
				// Treats the tap as the positive button, so the dialog closes with positiveResult
				// true.
				ListPreferenceInt.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});
		// No OK button, because a tap already commits the choice.
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if (positiveResult && clickedIndex >= 0)
		{
			int value = intEntryValues[clickedIndex];
			// The listener gets an Integer, and the value is stored only if the listener accepts
			// it.
			if (callChangeListener(value))
			{
				setValue(value);
			}
		}
	}
}
