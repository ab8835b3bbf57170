/*
 * Shop item state with no icon. It is built without one, and getIcon returns null instead of
 * drawing.
 */
package com.zenrelor.maps5.util.icons.states;

import android.graphics.Bitmap;

public class UnavailableState extends ShopItemState {
	public UnavailableState() {
		super(State.UNAVAILABLE);
	}

	public Bitmap getIcon() {
		return null;
	}

	@Override
	public void accept(IStateVisitor visitor) {
		visitor.visit(this);
	}
}
