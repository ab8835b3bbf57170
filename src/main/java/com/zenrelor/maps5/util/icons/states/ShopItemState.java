/*
 * Base for a shop item's download states, pairing a State tag with an optional composed icon. The
 * static create factory maps each tag to its concrete subclass. Each subclass dispatches to an
 * IStateVisitor through accept.
 */
package com.zenrelor.maps5.util.icons.states;

import android.graphics.Bitmap;

import com.zenrelor.maps5.util.icons.R66ComposedIcon;

public abstract class ShopItemState {
	protected State state;
	protected R66ComposedIcon icon; 
	
	protected ShopItemState(R66ComposedIcon icon, State state) {
		this(state);
		this.icon = icon;
	}
	
	protected ShopItemState(State state) {
		this.state = state;
	}
	
	public enum State {UNAVAILABLE, DOWNLOADING, PAUSED, INCOMPLETE, DOWNLOADED, UPDATEABLE}
	public abstract void accept(IStateVisitor visitor);

	/**
	 * Expects an icon to be set. The unavailable subclass, built without one, overrides this
	 * method to return null.
	 */
	public Bitmap getIcon() {
		return icon.createBitmap();
	}
	
	/**
	 * Progress is forwarded only when an icon exists, so on an icon-less state this does nothing.
	 */
	public void setProgress(int value) {
		if (null != this.icon) {
			icon.setDownloadValue(value);
		}
	}
	
	public boolean isType(State state) {
		return this.state == state;
	}
	
	public State getType() {
		return state;
	}

	public static ShopItemState create(State state) {
		ShopItemState toReturn = null;
		// A null state throws NullPointerException here, before any case is tried.
		switch(state) {
		case UNAVAILABLE:
			  toReturn = new UnavailableState();
			  break;
		case DOWNLOADING:
			  toReturn = new DownloadingState();
			  break;
		case PAUSED:
			toReturn = new PausedState();
			break;
		case INCOMPLETE:
			toReturn = new IncompleteState();
			break;
		case DOWNLOADED:
			toReturn = new DownloadedState();
			break;
		case UPDATEABLE:
		  toReturn = new UpdatableState();
		  break;
		// Reached only by a State constant that has no case above.
		default:
			throw new IllegalArgumentException("Invalid state");
		}

		return toReturn;
	}
}
