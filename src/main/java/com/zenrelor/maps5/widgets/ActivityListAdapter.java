/*
 * Lists ActivityListOption rows, each showing a text resource and an icon resource, in an
 * array-backed adapter. getView inflates list_item_icon on each call. Disabled options get light
 * gray text and a grayscale icon, and are reported as not enabled.
 */
package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.UIUtils;

import java.util.ArrayList;

public class ActivityListAdapter extends ArrayAdapter<ActivityListOption> {

	public ActivityListAdapter(Context context) {
		super(context, 0, new ArrayList<ActivityListOption>());
	}

	public ActivityListOption addSearchOption(int textId, int iconId, Intent intent)
	{
		ActivityListOption option = new ActivityListOption(textId, iconId, intent);
		add(option);
		return option;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_item_icon, null);
		// Adds four pixels to the layout's left padding and sets the top, right and bottom padding
		// to 0.
		v.setPadding(v.getPaddingLeft() + 4, 0, 0, 0);
		
		ActivityListOption activityItem = getItem(position);

		TextView optionName = (TextView) v.findViewById(R.id.bb_option_name);
		optionName.setText(activityItem.getTextId());

		ImageView optionImg = (ImageView) v.findViewById(R.id.bb_option_img);

		if (!activityItem.isEnabled()) {
			optionName.setTextColor(Color.LTGRAY);
			// Disabled icons are converted to grayscale from the resource id; enabled icons are
			// set directly from the resource.
			optionImg.setImageBitmap(UIUtils.getGrayscaleBitmap(getContext(), activityItem.getIconId()));
		} else {
			optionImg.setImageResource(activityItem.getIconId());
		}
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}
}
