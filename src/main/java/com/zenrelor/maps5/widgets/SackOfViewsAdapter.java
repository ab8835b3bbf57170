package com.zenrelor.maps5.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a fixed list of views (MergeAdapter.addView/addViews). Each row is one of the
 * given views, returned as it is; the rows are disabled.
 */
public class SackOfViewsAdapter extends BaseAdapter implements MergeableAdapter {

	/**
	 * Key shared by every sack row in getViewId. A recycled sack row handed back as convertView
	 * is never reused, since getView always returns the view of its own position.
	 */
	private static final int SACK_VIEW_ID = -1;

	private List<View> views = null;

	public SackOfViewsAdapter(List<View> views) {
		super();
		this.views = new ArrayList<View>(views);
	}

	public boolean hasView(View v) {
		return views.contains(v);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return views.get(position);
	}

	@Override
	public void clearCachedViewData() {
		// The views are owned by the caller; nothing is cached here.
	}

	@Override
	public int getViewId(int position) {
		return SACK_VIEW_ID;
	}
}
