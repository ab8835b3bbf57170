/*
 * Shows each IconIDs.IconID item as its number and a bitmap made by R66Icon at the generic icon
 * size. Any other item shows its String.valueOf text and no image.
 */
package com.zenrelor.maps5.util.icons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.util.UIUtils;

/**
 * Lists icon ids (IconIDs.IconID items): each row shows the engine's icon and its id.
 * Items of other types show their text only.
 */
public class IconsAdapter<T> extends ArrayAdapter<T> {

	/**
	 * Resource 0 works because getView is overridden.
	 */
	public IconsAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it is. Text and image are both set on every call, so a row
		// that held an icon has it cleared when it is reused for a non-icon item.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.list_item_icon, null);
		}
		TextView name = (TextView) v.findViewById(R.id.bb_option_name);
		ImageView img = (ImageView) v.findViewById(R.id.bb_option_img);

		T item = getItem(position);
		if (item instanceof IconIDs.IconID) {
			int iconId = ((IconIDs.IconID) item).getIconId();
			int size = UIUtils.IconSizes.genericIcon.size;
			name.setText(String.valueOf(iconId));
			// A new square R66Icon is built each time the row is bound.
			img.setImageBitmap(new R66Icon(iconId, size, size).createBitmap());
		} else {
			name.setText(String.valueOf(item));
			img.setImageBitmap(null);
		}
		return v;
	}
}
