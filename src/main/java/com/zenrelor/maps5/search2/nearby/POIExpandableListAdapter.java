/*
 * Feeds an expandable list with landmark categories: the list passed to the constructor supplies
 * the top-level groups, and each group's subcategories come from the LandmarkStoreManager
 * singleton, looked up by the group's id. The subcategories are fetched the first time a group is
 * asked for and then kept in childrenMap. getChild, getChildId and getChildrenCount all go through
 * getChildren, so the first of these calls for a group may read from the store on the calling
 * thread. Child rows reuse a recycled view, while each group row is inflated afresh.
 */
package com.zenrelor.maps5.search2.nearby;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66LandmarkCategory;
import com.zenrelor.maps5.map.landmark.LandmarkStoreManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class POIExpandableListAdapter extends BaseExpandableListAdapter {

	protected Context context;
	protected LayoutInflater infl;
	private List<R66LandmarkCategory> generalCategoryList;
	/**
	 * Subcategory cache keyed by group category, so lookups rely on R66LandmarkCategory's equals
	 * and hashCode; an entry is added only after a successful fetch.
	 */
	private HashMap<R66LandmarkCategory,List<R66LandmarkCategory>> childrenMap=new HashMap<R66LandmarkCategory, List<R66LandmarkCategory>>();
	private Drawable groupDrawable;
	
	/**
	 * Constructor
	 * @param ctx
	 * @param categories
	 */
	public POIExpandableListAdapter(Context ctx, List<R66LandmarkCategory> categories) {
		super();
		context = ctx;
		// Kept by reference, not copied, so group positions index straight into the caller's list
		// and later changes to it show up here.
		generalCategoryList=categories;

		infl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * @return the groupDrawable
	 */
	public Drawable getGroupDrawable() {
		return groupDrawable;
	}

	/**
	 * @param groupDrawable the groupDrawable to set
	 */
	public void setGroupDrawable(Drawable groupDrawable) {
		this.groupDrawable = groupDrawable;
	}

	public R66LandmarkCategory getChild(int groupPosition, int childPosition) {
		return getChildren(getGroup(groupPosition)).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are category ids, which hasStableIds promises stay tied to the same item
		// across data changes.
		return getChildren(getGroup(groupPosition)).get(childPosition).id;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// Inflated only when there is no recycled row; the text and icon are then always
			// overwritten, so a reused row never shows the previous child.
			convertView = infl.inflate(R.layout.expandable_list_child_item, null);
		}
		R66LandmarkCategory c=getChild(groupPosition, childPosition);
		TextView t = (TextView) convertView.findViewById(R.id.child_text);
		t.setText(c.name);
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.child_icon);
		// A new bitmap is built from the category icon every time a row is bound.
		icon.setImageBitmap(c.icon.createBitmap());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getChildren(getGroup(groupPosition)).size();
	}

	@Override
	public R66LandmarkCategory getGroup(int groupPosition) {
		return generalCategoryList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return generalCategoryList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getGroup(groupPosition).id;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {		
		// convertView is ignored, so every call inflates a new group row.
		View view = infl.inflate(R.layout.expandable_list_group_item_icon, null);;
		ImageView i = (ImageView) view.findViewById(R.id.group_icon);
		i.setImageBitmap(getGroup(groupPosition).icon.createBitmap());
		
		TextView t=(TextView)view.findViewById(R.id.group_text);
		t.setText(getGroup(groupPosition).name);
		
		return view;
	}

	
	@Override
	public boolean hasStableIds() {
		// The list view uses the category ids from getGroupId and getChildId to keep expanded
		// groups and selection on the same categories when the data changes.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private List<R66LandmarkCategory> getChildren(
			R66LandmarkCategory globalCategory) {
		List<R66LandmarkCategory> result=childrenMap.get(globalCategory);
		if (null==result){
			try{
				result=LandmarkStoreManager.getInstance().getMapPOICategories(globalCategory.id);
				childrenMap.put(globalCategory, result);
			}catch(IOException e){
				R66Log.error(this, "Could not get the subcategories for "+globalCategory.name,e);
				// The empty list is returned without being cached, so the group shows no children
				// and the next call asks the store again.
				result=Collections.emptyList();
			}
		}

		return result;
	}

}
