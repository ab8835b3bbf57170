/*
 * Lets the user pick the camera elevation with a seek bar in a preference dialog, and shows the
 * range and value in meters or yards depending on the metric setting. The constructor loads the
 * stored elevation from the settings manager and sets the summary. onBindDialogView wires up the
 * seek bar, whose user moves change only currentValue. onDialogClosed persists currentValue as a
 * float when the user confirms a change, then resets the working value to the saved one. Both
 * values are kept across instance-state saves through a Bundle.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;

public class CameraElevationDialogPreference extends DialogPreference {

	/**
	 * savedValue is the last value persisted and shown in the summary; currentValue is the working
	 * value while the dialog is open.
	 */
	private float savedValue;
	private float currentValue;
	/**
	 * Range bounds are in the display unit; in non-metric mode both are multiplied by 1.0936, so
	 * 0.5..4.0 becomes about 0.547..4.374.
	 */
	private float minValue;
	private float maxValue;
	private String unit;

	private SeekBar cameraElevationSeekBar;
	private TextView cameraElevationMinValue;
	private TextView cameraElevationCrtValue;
	private TextView cameraElevationMaxValue;

	public CameraElevationDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		savedValue = 1.2f;
		currentValue = savedValue;
		minValue = 0.5f;
		maxValue = 4.0f;

		setDialogLayoutResource(R.layout.camera_elevation_dialog_view);		

		SettingsManager s = R66Application.getInstance().getSettingsManger();
		// unit must be set before updateSummary runs at the end of the constructor, because the
		// summary appends it.
		if (!s.isMetric()) {
			minValue = 1.0936f * minValue;
			maxValue = 1.0936f * maxValue;
			unit = context.getString(R.string.eStrYd);
		} else {
			unit = context.getString(R.string.eStrMeter);
		}
		
		// The stored elevation replaces the 1.2 default set above.
		savedValue = s.navigation.getCameraElevation();
		currentValue = savedValue;
		updateSummary();
	}

	public CameraElevationDialogPreference(Context context) {
		this(context, null);
	}

	/**
	 * Maps a value linearly onto 0..70 steps and truncates; with the range 0.5..4.0, a value of
	 * 1.2 gives (0.7 / 3.5) * 70 = 14.
	 */
	private int makeValueForSeekBar(float value) {
		return (int) ((value - minValue) / (maxValue - minValue) * 70);
	}

	/**
	 * Inverse of makeValueForSeekBar: 0.014285714 is 1/70, so progress 14 gives 0.5 + 14/70 * 3.5
	 * = 1.2.
	 */
	private float getValueFromSeekBar(int seekValue) {
		return minValue + seekValue * 0.014285714f * (maxValue - minValue);
	}

	/**
	 * The field and summary change only when persistFloat succeeds, so a failed write leaves the
	 * old value shown.
	 */
	private void setSavedValue(float fValue) {
		boolean isSaved = persistFloat(fValue);
		if (isSaved) {
			savedValue = fValue;
			updateSummary();
		}
	}

	/**
	 * The label is null until the dialog view has been bound, so before that only the field
	 * changes.
	 */
	private void setCurrentValue(float fValue) {
		currentValue = fValue;
		if (cameraElevationCrtValue != null) {
			cameraElevationCrtValue
					.setText(trimFloatValue(currentValue, true) + " " + unit);
		}

		if (cameraElevationSeekBar != null) {
		}
	}

	/**
	 * Truncates rather than rounds, to at most two decimals; with bFixLength a one-decimal result
	 * is padded. For example 1.2f gives "1.2" and then "1.20", 0.5468f gives "0.54", and 1.239f
	 * gives "1.23".
	 */
	public static String trimFloatValue(float fValue, boolean bFixLength) {
		String sValue = Float.toString(fValue);
		int pos = sValue.indexOf('.');
		if (pos < 0) {
			pos = sValue.indexOf(',');
		}

		if (pos > 0) {
			pos = Math.min(pos + 3, sValue.length());
			sValue = sValue.substring(0, pos);
		} else {
			sValue += ".00";
		}
		
		if (bFixLength && sValue.length() == 3) {
			sValue += "0";
		}
		return sValue;
	}

	private void updateSummary() {
		setSummary(trimFloatValue(savedValue, false) + " " + unit);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Persists only when the user confirmed, the value changed, and any change listener
		// accepts it.
		if (positiveResult && savedValue != currentValue) {
			if (callChangeListener(currentValue)) {
				setSavedValue(currentValue);
			}
		}
		// Resetting discards an unconfirmed seek bar position, so the next dialog opens at the
		// saved value.
		currentValue = savedValue; // restore the current value
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		// get interface elements
		cameraElevationSeekBar = (SeekBar) view
				.findViewById(R.id.cameraElevationSeekBar);
		cameraElevationMinValue = (TextView) view
				.findViewById(R.id.cameraElevationMinValue);
		cameraElevationCrtValue = (TextView) view
				.findViewById(R.id.cameraElevationCrtValue);
		cameraElevationMaxValue = (TextView) view
				.findViewById(R.id.cameraElevationMaxValue);

		// set values of UI elements
		cameraElevationSeekBar.setMax(70);
		cameraElevationSeekBar.setProgress(makeValueForSeekBar(currentValue));

		cameraElevationMinValue.setText(trimFloatValue(minValue, false) + " "
				+ unit);
		cameraElevationCrtValue
				.setText(trimFloatValue(currentValue, true) + " " + unit);
		cameraElevationMaxValue.setText(trimFloatValue(maxValue, false) + " "
				+ unit);

		cameraElevationSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser) { // only respond to real user input
							currentValue = getValueFromSeekBar(progress);
							setCurrentValue(currentValue);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// keep the superclass state and both values in a bundle
		Bundle myState = new Bundle();
		// These keys must match the ones read in onRestoreInstanceState.
		myState.putParcelable("super", superState);
		myState.putFloat("savedValue", savedValue);
		myState.putFloat("currentValue", currentValue);
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The cast holds because onSaveInstanceState returns a Bundle.
		Bundle myState = (Bundle) state;
		savedValue = myState.getFloat("savedValue");
		currentValue = myState.getFloat("currentValue");

		Parcelable superState = (Parcelable) myState.getParcelable("super");
		super.onRestoreInstanceState(superState);
	}
}
