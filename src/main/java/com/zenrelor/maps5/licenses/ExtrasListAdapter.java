/*
 * Shows ExtrasItem objects as single text rows in a list, using each item's name as the label. One
 * constructor flag marks the list as shown inside a dialog. When that flag is set, night colors
 * are active and the top activity is a themable R66Activity, the row text switches to the theme's
 * inverted primary text color.
 */
package com.zenrelor.maps5.licenses;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ThemeManager;

import java.util.List;

public class ExtrasListAdapter extends ArrayAdapter<ExtrasItem> {
	/**
	 * Set once at construction; the shorter constructor passes false.
	 */
	private final boolean isForDialog;

	public ExtrasListAdapter(Context ctx, int textViewResourceId,
			List<ExtrasItem> objects) {
		this(ctx, textViewResourceId, objects, false);
	}

	public ExtrasListAdapter(Context ctx, int textViewResourceId,
			List<ExtrasItem> objects, boolean isForDialog) {
		super(ctx, textViewResourceId, objects);

		this.isForDialog = isForDialog;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is, and a new row is inflated only when none is passed in.
		// The row is inflated with a null parent, so its layout parameters are not taken from the
		// list.
		View v = convertView;
        if (v == null) {
			final LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.list_item_simple, null);
        }
        
        // A null item leaves the row as inflated or recycled, keeping any text from an earlier
        // use.
        final ExtrasItem item = getItem(position);
        if (item != null) {
        	final TextView textView = (TextView)v.findViewById(R.id.list_item_text);
        	if(textView != null) {
				textView.setText(item.getName());
				
				// The top activity is checked with instanceof first, so a non-R66Activity or a
				// missing activity leaves activity null and skips the recolor.
				R66Activity activity = Native.getTopActivity() instanceof R66Activity ? (R66Activity)Native.getTopActivity() : null;
				
				if(isForDialog && ThemeManager.areNightColorsSet() && activity != null && activity.isThemable()) {
					R66Log.warn(ExtrasListAdapter.class, " Warning! Using primary text color inverted for text view!");
					// Any failure while resolving the attribute or loading its color is logged and
					// the row keeps its current text color. A recycled row that was recolored
					// earlier keeps that color when the condition no longer holds.
					try {

						TypedValue tv = new TypedValue();
						Context ctx = getContext();
					
					    ctx.getTheme().resolveAttribute(android.R.attr.textColorPrimaryInverse, tv, true);
					    textView.setTextColor(ctx.getResources().getColor(tv.resourceId));
					}catch (Throwable t){
						R66Log.error(ExtrasListAdapter.class, "Error while setting inverted primary text color!", t);
					}
						
				}
			}
		}
        
        return(v);
    }
	
}
