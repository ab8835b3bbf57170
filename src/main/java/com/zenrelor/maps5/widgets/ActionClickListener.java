/*
 * Runs the action of a tapped row only when that row's option is enabled. The list's adapter must
 * be an ActionListAdapter, or the cast fails.
 */
package com.zenrelor.maps5.widgets;

import android.view.View;
import android.widget.AdapterView;

public class ActionClickListener implements AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView, int pos,
			long id) {
		ActionListAdapter adapter = (ActionListAdapter) parentView.getAdapter();
		final ActionListOption item = adapter.getItem(pos);
		if (item.isEnabled()) {
			item.execute();

		}
	}
}
