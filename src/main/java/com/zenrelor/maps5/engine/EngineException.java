package com.zenrelor.maps5.engine;

/**
 * Exception class for Engine side errors.
 * Instances of this class are thrown if something on the engine side went wrong.
 *
 */
public class EngineException extends RuntimeException {

	/**
	 * Unchecked, so callers of EngineCall.execute need not declare it.
	 */
	public EngineException(String msg) {
		super(msg);
	}
}
