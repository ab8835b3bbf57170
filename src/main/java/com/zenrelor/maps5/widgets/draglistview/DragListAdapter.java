/*
 * Merged list adapter that, on a drag-and-drop, redraws its lists only when the item landed at a
 * different position.
 */
package com.zenrelor.maps5.widgets.draglistview;

import com.zenrelor.maps5.widgets.MergeAdapter;

public class DragListAdapter extends MergeAdapter implements DragListView.DropListener {

	@Override
	public void drop(int from, int to) {
		if (from != to) {
			notifyDataSetChanged();
		}
	}

}
