package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.widgets.MergeableAdapter;

/**
 * Single-row adapter showing a chapter title above the chapter's rows in a merged list. The row
 * layout holds a TextView with id list_header_title (the layout's root may be that TextView).
 */
public class HeaderAdapter extends BaseAdapter implements MergeableAdapter {

	private Context context;
	private int layoutResId;
	private String title;
	/**
	 * Grouped lists draw their headers on the list background, like CustomHeaderAdapter's
	 * transparent background.
	 */
	private boolean groupedStyle;

	public HeaderAdapter(Context context, int layoutResId, String title, boolean groupedStyle) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.title = title;
		this.groupedStyle = groupedStyle;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return title;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// a header row cannot be selected
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Rows of one layout share a view type, so a recycled convertView is always this layout.
	 */
	@Override
	public int getViewId(int position) {
		return layoutResId;
	}

	@Override
	public void clearCachedViewData() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
		}
		TextView titleView = (TextView) view.findViewById(R.id.list_header_title);
		if (titleView != null) {
			titleView.setText(title);
		}
		view.setBackgroundResource(groupedStyle ? 0 : R.color.headerBackgroundTransparent);
		return view;
	}
}
