package com.zenrelor.maps5.mvc;

/**
 * Base class for entities holding various types of display requests
 * Object of this type is identified by explicit ID
 *
 */
abstract class DisplayRequest {

	private final long id;

	/**
	 * Constructor for the display request
	 */
	protected DisplayRequest() {
		// The ID comes from GenericViewsManager.nextId() once, at construction, and never changes.
		id = GenericViewsManager.nextId();
	}

	/**
	 * Returns the ID of this request
	 */
	public final long getId() {
		return id;
	}
	
	/**
	 * Actual display for the request
	 */
	public abstract void display();
	
}
