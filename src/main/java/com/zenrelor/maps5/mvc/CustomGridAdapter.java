/*
 * getCount and getItem read straight from the cached data, while getView recycles cells through a
 * ViewHolder whose setView fills the icon, label and enabled state for a position. Enablement
 * combines two nullable flags from the data, and null counts as permitting.
 */
package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.widgets.SimpleGridAdapter;

/**
 * Grid adapter showing an icon and a label for each item
 * of chapter 0 of a CachedViewData.
 */

public class CustomGridAdapter extends SimpleGridAdapter {

	private final int chapter = 0;
	public CachedViewData data;
	
	private Context context;
	private boolean nightColors;
	
	public CustomGridAdapter(Context context, CachedViewData data, int itemSize, boolean nightColors) {
		this.context = context;
		this.data = data;
		this.itemSize = itemSize;
		this.nightColors = nightColors;
	}
	
	@Override
	public int getCount() {
		return (data == null) ? 0 : data.getAllItemsCount();
	}

	@Override
	public Object getItem(int position) {
		return (data == null) ? null : data.getItem(chapter, position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		// A cell is enabled only when data exists, showSelectionWhenPressed is null or true, and
		// isEnabled is null or true. For example, showSelectionWhenPressed false disables the cell
		// whatever isEnabled says.
		return (data != null && (data.showSelectionWhenPressed(chapter, position) == null || data.showSelectionWhenPressed(chapter, position)) ) ? (data.isEnabled(chapter, position) != null ? data.isEnabled(chapter, position) : true) : false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the layout params are replaced by the square ones set
            // below.
            convertView = inflater.inflate(R.layout.generic_grid_item, null);
            
            holder = new ViewHolder();
            holder.mIcon = (ImageView) convertView.findViewById(R.id.generic_grid_item_icon);
            holder.mLabel = (TextView) convertView.findViewById(R.id.generic_grid_item_label);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        convertView.invalidate();
        
        holder.setView(position);

        return convertView;
	}

	class ViewHolder {
		
		public ImageView mIcon;
		public TextView mLabel;
		
		
		public void setView(int position) {
			
			if(data == null || context == null) {
				return;
			}
			
			// A null flag from the data counts as enabled, the same rule isEnabled uses.
			boolean isEnabled = (data.isEnabled(chapter, position) != null ? data.isEnabled(chapter, position) : true);
			
			if(mIcon != null) {
				// Same sizing as the car-mode grid: itemSize 200 gives (200 - 50) * 80 / 100 = 120
				// px.
				int iconSize = ((itemSize - itemSize/4) * 80)/100;
	            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
	            mIcon.setLayoutParams(iconParams); 
				// A bitmap is set only when the chapter has content images; otherwise the icon
				// keeps whatever image it already holds.
				if (data.hasContentImage(chapter)) {
		            mIcon.setImageBitmap(data.getContentImage(chapter, position));
				}
				mIcon.setEnabled(isEnabled); 
			}
			
			if(mLabel != null) {
				mLabel.setTextColor(nightColors ? Color.argb(255, 156, 168, 178) :  Color.argb(255, 101, 108, 115));
				// With wrapping allowed the label may take up to two lines; otherwise it is forced
				// onto one line.
				if(data.allowSimpleTextWrapping(chapter)) {
					mLabel.setSingleLine(false);
					mLabel.setMaxLines(2);
				} else {
					mLabel.setSingleLine(true);
				}
	            mLabel.setText(data.getSimpleText(chapter, position));
	            mLabel.setEnabled(isEnabled);
			}
	            
		}
	}
}
