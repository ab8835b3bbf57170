/*
 * Shop item state for a finished download. It reuses the static shared available composed icon
 * rather than building a new one.
 */
package com.zenrelor.maps5.util.icons.states;

import com.zenrelor.maps5.util.icons.R66ComposedIcon;

public class DownloadedState extends ShopItemState {
	public DownloadedState() {
		super(R66ComposedIcon.ciAvailable, State.DOWNLOADED);
	}

	@Override
	public void accept(IStateVisitor visitor) {
		visitor.visit(this);
	}
}
