package com.zenrelor.maps5.widgets;

/**
 * Represent an action to be performed
 */
public interface IAction {
	/**
	 * Runs the action; any state it needs is captured at construction.
	 */
	public void execute();
}
