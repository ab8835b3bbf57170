/*
 * Every call builds a new FroYoCameraController, so each camera view owns its own controller.
 */
package com.zenrelor.maps5.map.camera;

public class CameraControllerFactory
{
	public static ICameraController getController()
	{
		return new FroYoCameraController();
	}
}
