/*
 * Shop item state for a paused download. It builds its own pause-style composed icon with zero
 * progress and no badge.
 */
package com.zenrelor.maps5.util.icons.states;

import com.zenrelor.maps5.util.icons.R66ComposedIcon;

public class PausedState extends ShopItemState {
	public PausedState() {
		super(new R66ComposedIcon(R66ComposedIcon.TDownloadType.EDownloadPause, 0, R66ComposedIcon.TBadgeType.EBadgeNone, 0), State.PAUSED);
	}

	@Override
	public void accept(IStateVisitor visitor) {
		visitor.visit(this);
	}
}
