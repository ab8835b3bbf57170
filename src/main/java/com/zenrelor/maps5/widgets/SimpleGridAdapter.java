package com.zenrelor.maps5.widgets;

import android.widget.BaseAdapter;

/**
 * Base of the fixed-cell grid adapters shown in CustomR66GridView. Subclasses size every cell
 * as an itemSize square; the grid pushes a new size on layout or rotation through setItemSize.
 */
public abstract class SimpleGridAdapter extends BaseAdapter {

	/**
	 * Side of a square cell, in pixels.
	 */
	protected int itemSize;

	public SimpleGridAdapter() {
		super();
	}

	/**
	 * CustomR66GridView calls this from every invalidate(), so the cells are rebuilt only when the
	 * size really changes; otherwise each redraw would start a new layout pass.
	 */
	public void setItemSize(int itemSize) {
		if (this.itemSize != itemSize) {
			this.itemSize = itemSize;
			notifyDataSetChanged();
		}
	}
}
