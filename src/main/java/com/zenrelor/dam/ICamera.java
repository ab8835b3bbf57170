/*
 * Defines the operations a camera back-end provides: setup, attaching a video encoder, exposing
 * its SurfaceTexture, start and stop with int result codes, availability, resolution listing and
 * selection, tap-to-focus, and the exposure value range.
 */
package com.zenrelor.dam;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

public interface ICamera {
	void SetupCamera();
	void setMediaCodecEncoder(IVideoEncoder encoder); 
	SurfaceTexture getSurfaceTexture();
	int Start() throws IOException;
	int Stop();
	int GetAvailability();
	List<Camera.Size> GetAllResolutions();
	Camera.Size GetCurrentResolution();
	void SetVideoResolution(int frameWidth, int frameHeight);
	void setFocusPoint(int x, int y, int tapSize);
	//Custom exposure section
	int getMaximumExposureValue();
	int getMinimumExposureValue();
}
