package com.zenrelor.maps5.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int preference chosen with a slider in a dialog (the navigation bar transparency). The slider
 * runs from 0 to the maximum value; the value is stored when the dialog is confirmed.
 */
public class SliderDialogPreference extends DialogPreference
{
	private int maxValue = 100;
	private int value;
	private SeekBar seekBar;

	public SliderDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restorePersistedValue)
		{
			persistInt(value);
		}
	}

	@Override
	protected View onCreateDialogView()
	{
		seekBar = new SeekBar(getContext());
		seekBar.setMax(maxValue);
		seekBar.setProgress(value);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult)
		{
			int newValue = seekBar.getProgress();
			if (callChangeListener(newValue))
			{
				value = newValue;
				persistInt(newValue);
			}
		}
	}
}
