/*
 * Binds landmark categories to rows of an icon list item. ArrayAdapter fills the text view from
 * each category's toString, and getView then sets or clears the icon. getItemId returns the
 * category id, so click listeners receive it as the row id.
 */
package com.zenrelor.maps5.search2.nearby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.data.R66LandmarkCategory;

import java.util.List;

public class SearchablePOIsCategoriesAdapter extends ArrayAdapter<R66LandmarkCategory> {
	private static final int LIST_ITEM_LAYOUT_RESOURCE_ID = R.layout.list_item_icon;
	private static final int TEXT_VIEW_ID  = R.id.bb_option_name; 
	private static final int ICON_VIEW_ID  = R.id.bb_option_img; 

	
	public SearchablePOIsCategoriesAdapter(Context context, R66LandmarkCategory[] modelData) {
		super(context, LIST_ITEM_LAYOUT_RESOURCE_ID, TEXT_VIEW_ID, modelData);
	}
	public SearchablePOIsCategoriesAdapter(Context context, List<R66LandmarkCategory> list) {
		super(context, LIST_ITEM_LAYOUT_RESOURCE_ID, TEXT_VIEW_ID, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	        R66LandmarkCategory model = getItem(position);
	        
	        View view = super.getView(position, convertView, parent);

	        if (view == null) {
	                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                view = inflater.inflate(LIST_ITEM_LAYOUT_RESOURCE_ID, null);
	                TextView tv = (TextView)view.findViewById(TEXT_VIEW_ID);
	                tv.setText(model.name);
	        }
	        // Without an icon, the image is cleared so that a recycled row does not keep the
	        // previous category's bitmap.
	        if (model.icon!=null){
	        	ImageView iv = ((ImageView)view.findViewById(ICON_VIEW_ID));
	        	iv.setImageBitmap(model.icon.createBitmap());
	        } else {
	        	((ImageView)view.findViewById(ICON_VIEW_ID)).setImageDrawable(null);
	        }
	        
	        return view;
	}
	
	@Override
	public long getItemId(int position) {
	        R66LandmarkCategory model = super.getItem(position);
	        // The category id replaces ArrayAdapter's default id, which is the row position;
	        // SearchPOIsActivity passes this value to the nearby search.
	        return model.id;
	}

}
