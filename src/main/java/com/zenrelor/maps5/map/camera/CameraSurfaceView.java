/*
 * An abstract camera-preview surface that the map activity drives without knowing whether a
 * texture view or a surface view sits underneath. Subclasses pass opening, closing, preview
 * toggling, frame requests and the shared image buffer on to the real view.
 */
package com.zenrelor.maps5.map.camera;

import android.widget.AbsoluteLayout;

import com.zenrelor.maps5.map.MainMapActivity;

import java.nio.ByteBuffer;

public abstract class CameraSurfaceView
{
	abstract public boolean hasValidSurfaceView();
	abstract public void addCameraSurfaceView();
	abstract public void removeCameraSurfaceView();
	abstract public boolean isCameraStarted();
	abstract public void enableCameraPreview(boolean bValue);
	abstract public boolean openCamera();
	abstract public void closeCamera();
	abstract public void onGetImageBuffer();
	abstract public void setSharedBuffer(ByteBuffer sharedBuffer);
	abstract public void setSurfaceLayoutParams(AbsoluteLayout.LayoutParams params);

	/**
	 * The activity argument is not stored here, so each subclass keeps or looks up what it needs
	 * itself.
	 */
	public CameraSurfaceView(MainMapActivity activity)
	{
		super();
	}
}
