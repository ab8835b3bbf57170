/*
 * A LinearLayout that inserts a one-pixel-wide vertical divider between children added through
 * addView(View), so n views get n-1 dividers.
 */
package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.UIUtils;

public class R66DialogButtonsBar extends LinearLayout {
	
	private Context context;

	public R66DialogButtonsBar(Context context) {
		super(context);
		this.context = context;
	}
	
	public R66DialogButtonsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

    @Override
    public void addView(View v) {
    	// Only this overload is overridden, so children added through other addView overloads get
    	// no divider.
    	if (getChildCount() > 0) {
    		super.addView(getDividerView());
    	}
    	super.addView(v);
    }
    
    private View getDividerView() {
    	// Inflated without a parent, so layout params are set explicitly afterwards.
    	View divider = LayoutInflater.from(context).inflate(R.layout.generic_divider_vertical, null);
    	divider.setLayoutParams(new LinearLayout.LayoutParams(UIUtils.getSizeInPixels(1), LayoutParams.MATCH_PARENT));
    	return divider;
    }

}
