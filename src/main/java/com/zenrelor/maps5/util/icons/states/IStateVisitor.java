/*
 * Visitor with one overload per concrete shop item state, so each state's accept reaches its
 * matching overload without casts.
 */
package com.zenrelor.maps5.util.icons.states;

public interface IStateVisitor {
	public void visit(UnavailableState state);
	public void visit(DownloadingState state);
	public void visit(PausedState state);
	public void visit(IncompleteState state);
	public void visit(DownloadedState state);
	public void visit(UpdatableState state);
}
