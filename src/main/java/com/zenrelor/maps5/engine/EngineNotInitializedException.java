package com.zenrelor.maps5.engine;

/**
 * Exception class indicating that a call to the engine was made before initializing it
 *
 */
public class EngineNotInitializedException extends EngineException {

	/**
	 * Always uses this fixed message, with no cause attached.
	 */
	public EngineNotInitializedException() {
		super("A call to the engine was made before initializing it.");
	}
}
