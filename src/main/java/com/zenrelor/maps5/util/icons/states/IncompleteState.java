/*
 * Shop item state for an incomplete download. It builds its own pause-style composed icon with
 * zero progress and no badge, the same icon a paused state builds.
 */
package com.zenrelor.maps5.util.icons.states;

import com.zenrelor.maps5.util.icons.R66ComposedIcon;

public class IncompleteState extends ShopItemState {
	public IncompleteState() {
		super(new R66ComposedIcon(R66ComposedIcon.TDownloadType.EDownloadPause, 0, R66ComposedIcon.TBadgeType.EBadgeNone, 0), State.INCOMPLETE);
	}

	@Override
	public void accept(IStateVisitor visitor) {
		visitor.visit(this);
	}
}
