/*
 * List adapter that shows each entry as a text label beside an image resource, pairing the texts
 * and icons arrays by index.
 */
package com.zenrelor.maps5.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;

public class IconListAdapter extends ArrayAdapter<String> {

	private String[] texts;
	private int[]    icons;
	
	public IconListAdapter(Context context, String[] texts, int[] icons) {
		// getView below inflates its own row layout, so the row the base class would build from
		// this id argument is never used.
		super(context, R.id.bb_option_name, texts);
		this.texts = texts;
		this.icons = icons;
		
		// The arrays are checked after the super call but before any row is drawn. Equal lengths
		// keep every text paired with exactly one icon.
		if ((null == texts) || (null == icons) || (texts.length != icons.length))
			throw new IllegalArgumentException("Icon list adapter requires a String array and an int array which are not null and have the same lengths!");
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View loRowV = convertView;
		// Rows are recycled. A new row is inflated only when the list passes none to reuse.
		if (null == loRowV) {
			LayoutInflater loInflater = (LayoutInflater) this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			loRowV = loInflater.inflate(R.layout.list_item_icon, null);
		}	
		// For an out-of-range position the row is returned unchanged, so a recycled row keeps its
		// previous text and image.
		if (position >= 0 && position < texts.length) {
			((TextView) loRowV.findViewById(R.id.bb_option_name)).setText(texts[position]);
			((ImageView) loRowV.findViewById(R.id.bb_option_img)).setImageResource(icons[position]);	  
		}
		return loRowV;
	}
}
