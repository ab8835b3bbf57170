/*
 * Shows a dialog where the camera field of view is either left automatic or set by hand with
 * horizontal and vertical sliders. The values are read from and written to the native engine, not
 * Android's preference storage. Two FieldOfViewPreference snapshots drive it: savedPreference
 * mirrors the engine and updatedPreference is the dialog's working copy. onCreateDialogView binds
 * the widgets and fills them from the working copy, and the setters update the model but touch
 * widgets only while viewCreated is true. onDialogClosed either commits the working copy to the
 * engine or resets it from the saved copy, then drops the widget references.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;

public class FieldOfViewDialogPreference extends DialogPreference {

    @Override
    protected void onBindDialogView(View view) {

        super.onBindDialogView(view);
    }

    @Override
    protected View onCreateDialogView() {
        View dialogView = super.onCreateDialogView();
        
        fovModeCheckBox = (CheckBox) dialogView.findViewById(R.id.fov_mode_checkbox);
        
        horizontalFovValueLabel = (TextView) dialogView.findViewById(R.id.fov_horizontal_value_label);
        verticalFovValueLabel = (TextView) dialogView.findViewById(R.id.fov_vertical_value_label);
        
        horizontalFovSeekBar = (SeekBar) dialogView.findViewById(R.id.fov_horizontal_slider);
        verticalFovSeekBar = (SeekBar) dialogView.findViewById(R.id.fov_vertical_slider);

        minHorizontalFovLabel = (TextView) dialogView.findViewById(R.id.fov_horizontal_min_label);
        maxHorizontalFovLabel = (TextView) dialogView.findViewById(R.id.fov_horizontal_max_label);
        minVerticalFovLabel = (TextView) dialogView.findViewById(R.id.fov_vertical_min_label);
        maxVerticalFovLabel = (TextView) dialogView.findViewById(R.id.fov_vertical_max_label);
        
        horizontalFovValueSpacer = (TextView) dialogView.findViewById(R.id.fov_horizontal_spacer_view);
        verticalFovValueSpacer = (TextView) dialogView.findViewById(R.id.fov_vertical_spacer_view);

        // Must be set before the setAutomatic, setHorizontalFov and setVerticalFov calls below,
        // otherwise they would change only the model and leave the new widgets at their layout
        // defaults.
        viewCreated = true;

        String MIN_FOV_VALUE_STR = String.valueOf(MIN_FOV_VALUE) + DEGREE_CHAR;
        String MAX_FOV_VALUE_STR = String.valueOf(MAX_FOV_VALUE) + DEGREE_CHAR;

        minHorizontalFovLabel.setText(MIN_FOV_VALUE_STR);
        maxHorizontalFovLabel.setText(MAX_FOV_VALUE_STR);

        minVerticalFovLabel.setText(MIN_FOV_VALUE_STR);
        maxVerticalFovLabel.setText(MAX_FOV_VALUE_STR);

        horizontalFovValueSpacer.setText(minHorizontalFovLabel.getText());
        verticalFovValueSpacer.setText(minVerticalFovLabel.getText());

        // Slider progress is an offset from MIN_FOV_VALUE, so the range 0 to 50 covers 30° to 80°;
        // for example, progress 15 means 45°.
        horizontalFovSeekBar.setMax(MAX_FOV_VALUE - MIN_FOV_VALUE);
        verticalFovSeekBar.setMax(MAX_FOV_VALUE - MIN_FOV_VALUE);

        // Fills the widgets from the working copy rather than savedPreference, so uncommitted
        // edits held in updatedPreference appear in the dialog.
        setAutomatic(updatedPreference.automatic);
        setHorizontalFov(updatedPreference.horizontalFov);
        setVerticalFov(updatedPreference.verticalFov);

        // The setChecked call inside setAutomatic does not notify this listener again, because
        // CompoundButton ignores a setChecked that leaves its state unchanged.
        CompoundButton.OnCheckedChangeListener modeChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setAutomatic(checked);
            }
        };

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled: the setters call setProgress themselves, which
                // reports fromUser false, so this check keeps that update from looping back.
                if (fromUser) {
                    if (seekBar == horizontalFovSeekBar) {
                        setHorizontalFov(MIN_FOV_VALUE + progress);
                    }
                    else if (seekBar == verticalFovSeekBar) {
                        setVerticalFov(MIN_FOV_VALUE + progress);
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // not interested
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // not interested
            }
        };

        // Listeners are attached only after the initial values are applied, so the setup above
        // does not pass through them.
        fovModeCheckBox.setOnCheckedChangeListener(modeChangeListener);

        horizontalFovSeekBar.setOnSeekBarChangeListener(seekBarListener);
        verticalFovSeekBar.setOnSeekBarChangeListener(seekBarListener);
        
        return dialogView;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // equals ignores the angles when both sides are automatic, so moving the sliders and
            // then switching back to automatic counts as no change and nothing is written.
            boolean isChanged = !savedPreference.equals(updatedPreference);
            if (isChanged) {
                // Runs while savedPreference still holds the previous state, which savePreference
                // compares against to decide whether to send the automatic flag; the copy that
                // follows makes the new values the baseline.
                savePreference();
                savedPreference = new FieldOfViewPreference(updatedPreference);
                updateSummary();
            }
        }
        else {
            // Cancelling discards the edits, so the next opening starts from the engine-backed
            // values.
            updatedPreference = new FieldOfViewPreference(savedPreference);
        }

        // Clearing the widget references and viewCreated makes later setter calls touch only the
        // model until the next onCreateDialogView.
        fovModeCheckBox = null;

        horizontalFovValueLabel = null;
        horizontalFovValueSpacer = null;
        minHorizontalFovLabel = null;
        maxHorizontalFovLabel = null;
        horizontalFovSeekBar = null;
        verticalFovValueLabel = null;
        verticalFovValueSpacer = null;
        minVerticalFovLabel = null;
        maxVerticalFovLabel = null;
        verticalFovSeekBar = null;

        viewCreated = false;

        super.onDialogClosed(positiveResult);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final Bundle instanceState = new Bundle();

        // Both snapshots are stored next to the superclass state so an edit in progress survives
        // recreation; onRestoreInstanceState reads back the same keys.
        instanceState.putParcelable("super", superState);
        instanceState.putParcelable("savedPreference", savedPreference);
        instanceState.putParcelable("updatedPreference", updatedPreference);

        return instanceState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState; the superclass state is unwrapped from
        // it and passed on last.
        final Bundle instanceState = (Bundle) state;

        savedPreference = instanceState.getParcelable("savedPreference");
        updatedPreference = instanceState.getParcelable("updatedPreference");

        final Parcelable superState = instanceState.getParcelable("super");

        super.onRestoreInstanceState(superState);
    }

    public FieldOfViewDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FieldOfViewDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private final void initialize(Context context) {

        setDialogLayoutResource(LAYOUT_RESOURCE_ID);
        // Persistence is off; the values come from and go to the engine through the Native calls
        // in loadPreference and savePreference.
        setPersistent(false);

        viewCreated = false;

        horizontalStr = context.getString(R.string.eStrHorizontal);
        verticalStr = context.getString(R.string.eStrVertical);

        // The default snapshot (automatic, 0, 0) is overwritten at once by loadPreference, and the
        // working copy is cloned from it so both start out equal.
        savedPreference = new FieldOfViewPreference();

        loadPreference();

        updatedPreference = new FieldOfViewPreference(savedPreference);

        updateSummary();
    }

    private final void updateSummary() {
        // The summary reflects only the committed state, never unconfirmed edits in the dialog.
        setSummary(savedPreference.automatic ? R.string.eStrAutomatic : R.string.eStrManual);
    }

    private final void setAutomatic(boolean isAutomatic) {
        updatedPreference.automatic = isAutomatic;

        if (viewCreated) {
            fovModeCheckBox.setChecked(isAutomatic);

            horizontalFovSeekBar.setEnabled(!isAutomatic);
            verticalFovSeekBar.setEnabled(!isAutomatic);
        }
    }

    private final void setHorizontalFov(int horizontalFov) {
        updatedPreference.horizontalFov = horizontalFov;

        if (viewCreated) {
            // The label joins the localized direction string with the value and a degree sign, for
            // example the prefix followed by " ( 45° )".
            horizontalFovValueLabel.setText(horizontalStr + " ( " + updatedPreference.horizontalFov + DEGREE_CHAR + " )");
            horizontalFovSeekBar.setProgress(updatedPreference.horizontalFov - MIN_FOV_VALUE);
        }
    }

    private final void setVerticalFov(int verticalFov) {
        updatedPreference.verticalFov = verticalFov;

        if (viewCreated) {
            verticalFovValueLabel.setText(verticalStr + " ( " + updatedPreference.verticalFov + DEGREE_CHAR + " )");
            verticalFovSeekBar.setProgress(updatedPreference.verticalFov - MIN_FOV_VALUE);
        }
    }

    /**
     * Reads the automatic flag and both angles in one engine call; the angles arrive as doubles
     * and are rounded to the nearest whole degree, so 45.6 becomes 46.
     */
    private final void loadPreference() {
        EngineCall<Object[]> call = new EngineCall<Object[]>() {
            @Override
            protected Object[] callEngine() {
                return new Object[] { new Boolean(Native.JNISettingsIsCameraFieldOfViewAutomatic()),
                        new Double(Native.JNISettingsGetCameraHorizontalFieldOfView()),
                        new Double(Native.JNISettingsGetCameraVerticalFieldOfView()) };
            }
        };

        Object[] callResult = call.execute();

        savedPreference.automatic = ((Boolean) callResult[0]);
        savedPreference.horizontalFov = (int) Math.round(((Double) callResult[1]));
        savedPreference.verticalFov = (int) Math.round(((Double) callResult[2]));
    }

    private final void savePreference() {
        EngineCall<Void> engineCall = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
                // The automatic flag is sent only when it differs from the stored one, while the
                // angles are sent whenever the result is manual, even if only the flag changed.
                if (savedPreference.automatic != updatedPreference.automatic) {
                    Native.JNISettingsSetCameraFieldOfViewAutomatic(updatedPreference.automatic);
                }

                if (!updatedPreference.automatic) {
                    Native.JNISettingsSetCameraFieldsOfView(updatedPreference.horizontalFov, updatedPreference.verticalFov);
                }

                return null;
            }
        };

        engineCall.execute();
    }

    private static final int LAYOUT_RESOURCE_ID = R.layout.field_of_view_preference_dialog;

    private static final char DEGREE_CHAR = '\u00B0';

    /**
     * Slider bounds in degrees, also shown in the min and max labels of both sliders.
     */
    private static final byte MIN_FOV_VALUE = 30;
    private static final byte MAX_FOV_VALUE = 80;

    /**
     * True only between onCreateDialogView and onDialogClosed; it guards every widget access in
     * the setters.
     */
    private boolean viewCreated = false;

    private CheckBox fovModeCheckBox = null;

    private TextView horizontalFovValueLabel = null;
    private TextView horizontalFovValueSpacer = null;
    private TextView minHorizontalFovLabel = null;
    private TextView maxHorizontalFovLabel = null;
    private SeekBar horizontalFovSeekBar = null;

    private TextView verticalFovValueLabel = null;
    private TextView verticalFovValueSpacer = null;
    private TextView minVerticalFovLabel = null;
    private TextView maxVerticalFovLabel = null;
    private SeekBar verticalFovSeekBar = null;

    private String horizontalStr = null;
    private String verticalStr = null;

    /**
     * savedPreference mirrors the engine's values; updatedPreference is the editable copy the
     * dialog changes.
     */
    private FieldOfViewPreference savedPreference = null;
    private FieldOfViewPreference updatedPreference = null;

    /**
     * Value holder for one field-of-view state; every assignment here makes a new instance, so the
     * two snapshots never share one object.
     */
    private static final class FieldOfViewPreference implements Parcelable {
        boolean automatic;
        int horizontalFov;
        int verticalFov;

        FieldOfViewPreference() {
            this(true, 0, 0);
        }

        FieldOfViewPreference(FieldOfViewPreference preference) {
            this(preference.automatic, preference.horizontalFov, preference.verticalFov);
        }

        FieldOfViewPreference(boolean automatic, int horizontalFov, int verticalFov) {
            this.automatic = automatic;
            this.horizontalFov = horizontalFov;
            this.verticalFov = verticalFov;
        }

        /**
         * Two automatic states are equal whatever their angles, while manual states must match
         * both angles: (true, 30, 30) equals (true, 80, 80), but (false, 30, 30) does not equal
         * (false, 30, 31).
         */
        @Override
        public boolean equals(Object obj) {
            final boolean result;

            if ((obj != null) && (obj instanceof FieldOfViewPreference)) {
                FieldOfViewPreference fovObj = (FieldOfViewPreference) obj;

                if (automatic == fovObj.automatic) {
                    if (automatic) {
                        result = true;
                    }
                    else {
                        result = (horizontalFov == fovObj.horizontalFov) && (verticalFov == fovObj.verticalFov);
                    }
                }
                else {
                    result = false;
                }
            }
            else {
                result = false;
            }

            return result;
        }

        public static final Creator<FieldOfViewPreference> CREATOR = new Creator<FieldOfViewPreference>() {

            public FieldOfViewPreference createFromParcel(Parcel in) {
                return new FieldOfViewPreference(in);
            }

            public FieldOfViewPreference[] newArray(int size) {
                return new FieldOfViewPreference[size];
            }
        };

        FieldOfViewPreference(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The layout is one byte for the flag, then the horizontal and vertical ints;
            // readFromParcel must read them in this same order.
            dest.writeByte((byte) (automatic ? 1 : 0));
            dest.writeInt(horizontalFov);
            dest.writeInt(verticalFov);
        }

        public void readFromParcel(Parcel src) {
            automatic = (src.readByte() == 1);

            horizontalFov = src.readInt();
            verticalFov = src.readInt();
        }
    }
}
