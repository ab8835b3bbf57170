package com.zenrelor.maps5.map.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zenrelor.maps5.logging.R66Log;

import java.nio.ByteBuffer;

/**
 * Opens the camera and shows its preview on the holder. It never sends frames to the shared
 * buffer.
 */
public class DonutCameraController extends ICameraController
{
	private Camera camera;
	
	public void startCamera(SurfaceHolder holder)
	{
		R66Log.debug(this, "startCamera");
		
		R66Log.debug(this, "initCamera");

		camera = Camera.open();
		if (camera == null)
		{
			R66Log.error(this, "No back-facing camera");
			return;
		}
		camera.setPreviewCallback(null);

		try
		{
			// A failure here is only logged, and setup still goes on to the format and preview.
			camera.setPreviewDisplay(holder);
		}
		catch (Throwable t)
		{
			R66Log.error(this, "", t);
		};
		
		Camera.Parameters params = camera.getParameters();
		params.setPreviewFormat(ImageFormat.NV21);
		camera.setParameters(params);
		
		camera.startPreview();
	}
	
	public void stopCamera()
	{
		// The null check makes repeated calls harmless.
		if (camera != null)
		{
			R66Log.debug(this, "stopCamera");
			
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void setSharedBuffer(ByteBuffer sharedBuffer)
	{
	}

	@Override
	public void onGetImageBuffer()
	{
	}

	@Override
	public void enableCameraPreview(boolean bValue) {
		
	}	

	@Override
	public void startCamera(SurfaceTexture surfaceTexture) {
		// A preview on a texture came after this platform version: this controller shows it on a
		// SurfaceHolder only.
	}

	@Override
	public void updateCameraRotation() {
		// The display orientation of a camera preview can only be set from FroYo on.
	}
	
}
