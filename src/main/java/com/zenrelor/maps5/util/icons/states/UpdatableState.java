/*
 * Shop item state for an item with an update, sharing the static updatable composed icon instance.
 */
package com.zenrelor.maps5.util.icons.states;

import com.zenrelor.maps5.util.icons.R66ComposedIcon;

public class UpdatableState extends ShopItemState {
	public UpdatableState() {
		super(R66ComposedIcon.ciUpdatable, State.UPDATEABLE);
	}

	@Override
	public void accept(IStateVisitor visitor) {
		visitor.visit(this);
	}
}
