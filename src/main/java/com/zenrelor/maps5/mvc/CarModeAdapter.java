/*
 * Serves a fixed grid of six shortcut cells, each pairing an icon, a label string and a URI that
 * getItemUri returns for a tapped position. The constructor builds the entries once through
 * initData, picking night or day icons by the flag. Home and work show a tap-to-set prompt when
 * their setting is missing or "false". getView recycles cells through a ViewHolder kept in the
 * view tag and sizes every cell to a square of itemSize.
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
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.widgets.SimpleGridAdapter;

import java.util.ArrayList;

public class CarModeAdapter extends SimpleGridAdapter {

	private Context context;
	private boolean nightColors;
	private ArrayList<CarModeItem> data;
	
	public CarModeAdapter(Context context, int itemSize, boolean nightColors) {
		data = new ArrayList<CarModeAdapter.CarModeItem>();
		
		this.context = context;
		this.itemSize = itemSize;
		// nightColors must be assigned before initData, which reads it to choose the icons.
		this.nightColors = nightColors;
		initData();
	}
	
	private void initData() {
		String homeSet= AppUtils.getSettingValue("HOME");
		int homeBtnId;
		// Any other value, including arbitrary text, counts as set; an absent HOME setting gives
		// the tap-to-set label.
		if(homeSet == null || homeSet.equals("false")) {
			homeBtnId = R.string.eStrTapToSet;
		} else {
			homeBtnId = R.string.eStrHome;
		}
		
		String workSet= AppUtils.getSettingValue("WORK");
		int workBtnId;
		if(workSet == null || workSet.equals("false")) {
			workBtnId = R.string.eStrTapToSet;
		} else {
			workBtnId =	R.string.eStrWork;
		}
		 
		
		
		// The order of additions fixes the positions 0 to 5: home, work, directions, search, map
		// and my position, which getItemUri and getView index into.
		data.add(new CarModeItem((nightColors ? R.drawable.grid_view_home_night : R.drawable.grid_view_home), homeBtnId, "magicearthpro://?navigate_home"));
		data.add(new CarModeItem((nightColors ? R.drawable.grid_view_office_night : R.drawable.grid_view_office), workBtnId, "magicearthpro://?navigate_work"));
		data.add(new CarModeItem((nightColors ? R.drawable.grid_view_directions_night : R.drawable.grid_view_directions), R.string.eStrTempDirections, "magicearthpro://?open_directions"));
		data.add(new CarModeItem((nightColors ? R.drawable.grid_view_search_night : R.drawable.grid_view_search), R.string.eStrSearch, "magicearthpro://?open_search"));
		data.add(new CarModeItem((nightColors ? R.drawable.grid_view_map_night : R.drawable.grid_view_map), R.string.eStrMap, "magicearthpro://?open_map"));
		data.add(new CarModeItem((nightColors ? R.drawable.grid_view_my_position_night : R.drawable.grid_view_my_position), R.string.eStrMyPosition, "magicearthpro://?open_my_position"));
	}
	

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public CarModeItem getItem(int position) {
		return (data != null && position >= 0 && position < data.size()) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every id is 0, so items are told apart only by position.
		return 0;
	}
	
	public String getItemUri(int position) {
		CarModeItem item = getItem(position);
		return item != null ? item.getUri() : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent but without attaching keeps the parent's layout params;
            // these are then replaced with square ones below.
            convertView = inflater.inflate(R.layout.generic_grid_item, parent, false);

            holder = new ViewHolder();
            holder.mIcon = (ImageView) convertView.findViewById(R.id.generic_grid_item_icon);
            holder.mLabel = (TextView) convertView.findViewById(R.id.generic_grid_item_label);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The size is applied on every bind, recycled or new, so reused cells also match the
        // current itemSize.
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        convertView.invalidate();

        holder.setView(position);
        return convertView;
    
	}
	
	
	class ViewHolder {
		public ImageView mIcon;
		public TextView mLabel;
		
		public void setView(int position) {
			CarModeItem item = getItem(position);
			
			// An out-of-range position yields a null item, and the holder's views are then left as
			// last bound.
			if(item == null || context == null) {
				return;
			}
			
			if(mIcon != null) {
				// The icon side is 80 percent of three quarters of the cell in integer math:
				// itemSize 200 gives (200 - 50) * 80 / 100 = 120 px.
				int iconSize = ((itemSize - itemSize/4) * 80)/100;
	            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
	            mIcon.setLayoutParams(iconParams); 
	            mIcon.setImageResource(item.getIconId());
			}
			
			if(mLabel != null) {
				// The label uses a fixed grey, lighter in night mode.
				mLabel.setTextColor(nightColors ? Color.argb(255, 156, 168, 178) :  Color.argb(255, 101, 108, 115));
				mLabel.setSingleLine(true);
	            mLabel.setText(context.getResources().getString(item.getLableId()));
			}
	            
		}
	}
	
	
	class CarModeItem {
		private int iconId;
		private int labelId;
		private String uri;
		
		public CarModeItem(int iconId, int labelId, String uri) {
			super();
			this.iconId = iconId;
			this.labelId = labelId;
			this.uri = uri;
		}
		public int getIconId() {
			return iconId;
		}
		public int getLableId() {
			return labelId;
		}
		public String getUri() {
			return uri;
		}
	}
}
