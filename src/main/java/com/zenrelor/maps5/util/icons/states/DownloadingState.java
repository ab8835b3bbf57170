/*
 * Shop item state for an active download. Each instance builds its own composed icon with a
 * downloading marker, zero progress and no badge.
 */
package com.zenrelor.maps5.util.icons.states;

import com.zenrelor.maps5.util.icons.R66ComposedIcon;

public class DownloadingState extends ShopItemState {
	public DownloadingState() {
		super(new R66ComposedIcon(R66ComposedIcon.TDownloadType.EDownloading, 0, R66ComposedIcon.TBadgeType.EBadgeNone, 0), State.DOWNLOADING);
	}

	@Override
	public void accept(IStateVisitor visitor) {
		visitor.visit(this);
	}
}
