/*
 * Stores an int preference and shows it as the standard preference row with a SeekBar stacked
 * under it. The bar's progress is offset by minValue, so progress 0 stands for minValue and the
 * bar's maximum is maxValue minus minValue. setValue persists the value and triggers a rebind,
 * while a slider move persists the value directly without one.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * An int preference shown as its title with a slider below it (the volume on the General screen).
 * The slider runs from the minimum to the maximum value; each move is stored at once.
 */
public class SliderPreference extends Preference implements SeekBar.OnSeekBarChangeListener
{
	private int minValue = 0;
	private int maxValue = 10;
	private int value;

	public SliderPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMinValue(int minValue)
	{
		this.minValue = minValue;
		notifyChanged();
	}

	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
		notifyChanged();
	}

	public void setValue(int value)
	{
		this.value = value;
		persistInt(value);
		notifyChanged();
	}

	public int getValue()
	{
		return value;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// When restoring, the current field is the fallback if nothing is stored. Otherwise the
		// default read by onGetDefaultValue is used and written to storage at once.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restorePersistedValue)
		{
			persistInt(value);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		layout.addView(new SeekBar(getContext()));
		return layout;
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		// The listener is detached while max and progress are set, so this rebind does not come
		// back through onProgressChanged.
		seekBar.setOnSeekBarChangeListener(null);
		// With min 2, max 10 and value 7, the bar gets max 8 and progress 5.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		int newValue = minValue + progress;
		// A change refused by callChangeListener leaves the value and the store unchanged, even
		// though the bar has moved.
		if (newValue != value && callChangeListener(newValue))
		{
			value = newValue;
			persistInt(newValue);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
