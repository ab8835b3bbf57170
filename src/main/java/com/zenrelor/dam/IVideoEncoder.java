/*
 * Contract for receiving timestamped camera frames and the camera with its orientation.
 */
package com.zenrelor.dam;

import android.hardware.Camera;

public interface IVideoEncoder {
	public boolean putImage(long timestamp, byte[] frame);
	public void setCamera(Camera instance, int orientation);
}
