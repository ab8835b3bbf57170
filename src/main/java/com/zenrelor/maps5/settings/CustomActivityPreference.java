/*
 * A list preference that, when tapped, starts one of three activities instead of opening the list
 * dialog. The activity is chosen by matching the simple class name given in its XML attribute.
 */
package com.zenrelor.maps5.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.licenses.extras.augmented.ExtrasARCarsActivity;
import com.zenrelor.maps5.settings.colorschemes.ColorSchemesActivity;
import com.zenrelor.maps5.settings.voices.VoicesActivity;

/**
 * Custom list preference that starts another activity on click.
 * It receives the activity to start in "activityToStart" param in xml
 */
public class CustomActivityPreference extends ListPreference {
	/**
	 * Set only by the attribute constructor, from the first attribute of the CustomListPreference
	 * styleable.
	 */
	String activityToStart;

	public CustomActivityPreference(Context context) {
		super(context);
	}
	
	public CustomActivityPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomListPreference, 0, 0);
        activityToStart = a.getString(0);
        a.recycle();
	}
	
	@Override
	protected void onClick() {
		
		// Compared with simple class names; a name that matches none of the three starts nothing.
		if(activityToStart.equals(VoicesActivity.class.getSimpleName())){
			getContext().startActivity(new Intent(getContext(),VoicesActivity.class));
		}
		else if(activityToStart.equals(ColorSchemesActivity.class.getSimpleName())){
			getContext().startActivity(new Intent(getContext(),ColorSchemesActivity.class));
		}
		else if(activityToStart.equals(ExtrasARCarsActivity.class.getSimpleName())){
			getContext().startActivity(new Intent(getContext(),ExtrasARCarsActivity.class));
		}
			
	}
	

    /**
     * Overridden as empty so the list dialog is never shown.
     */
    @Override
    protected void showDialog(Bundle state) {
    	//do nothing, we don't want dialog
    }
}
