/*
 * Base class for startup steps. execute stores the result of runTask, so a task counts as executed
 * only after runTask returns true.
 */
package com.zenrelor.maps5.app;

public abstract class StartUpTask {

	protected boolean executed;
	private boolean online;
	protected String name;

	protected StartUpTask(boolean online, String name) {
		this.online = online;
		this.name = name;
	}

	public final void execute() {
		executed = runTask();
	}

	public final boolean isExecuted() {
		return executed;
	}

	public boolean isOnline() {
		return online;
	}

	protected abstract boolean runTask();
}
