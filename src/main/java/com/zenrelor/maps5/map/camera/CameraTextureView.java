/*
 * A TextureView that runs the camera preview through an ICameraController and tracks two flags.
 * cameraStarted is set while the controller holds a running camera. requestedStart is set when an
 * open arrives before a texture exists, or when a running camera loses its texture. The surface
 * listener callbacks turn a pending request into a real start, so openCamera may be called before
 * or after the texture becomes available. The shared image buffer is kept here and handed to the
 * controller both when it is set and again just before each start.
 */
package com.zenrelor.maps5.map.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;

import java.nio.ByteBuffer;

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener
{
	private SurfaceTexture surface;
	private boolean cameraStarted;
	private boolean requestedStart;
	private ICameraController controller;
	private ByteBuffer sharedBuffer;
	private MainMapActivity activity;

	public CameraTextureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setSurfaceTextureListener(this);
		controller = CameraControllerFactory.getController();
	}
	
	public void setActivity(MainMapActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * The texture must be stored first, because startCamera, reached through the size-change call,
	 * previews into this field. The activity is notified only after that possible start.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surf, int width, int height)
	{
		surface = surf;
		onSurfaceTextureSizeChanged(surface, width, height);
		activity.openCameraSurfaceAvailable(false);
	}

	/**
	 * Stops a running camera but marks it for restart when a new texture arrives. Returning true
	 * lets the TextureView release the old SurfaceTexture.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surf)
	{
		if (isCameraStarted())
		{
			controller.stopCamera();
			cameraStarted = false;
			requestedStart = true;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surf, int width, int height)
	{
		if (requestedStart)
			startCamera();
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surf)
	{
	}

	/**
	 * The controller catches its own start errors and returns nothing, so the flags switch to
	 * started whenever this branch runs, even if the camera failed to open.
	 */
	private boolean startCamera()
	{
		boolean bSuccess = false;
		if (isCameraStarted())
		{
			R66Log.warn(this, "Attempting to start the camera again. It is already started. Please check your arhitecture and don't start/stop the camera whenever you fell like. KNOW what you are doing.");
		}
		else
		{
			controller.setSharedBuffer(sharedBuffer);
			controller.startCamera(surface);

			cameraStarted = true;
			requestedStart = false;
			bSuccess = true;
		}

		return bSuccess;
	}

	public void openCamera()
	{
		if (isAvailable())
			startCamera();
		else
			requestedStart = true;
	}

	/**
	 * Clearing requestedStart first stops a later texture callback from reopening the camera. When
	 * nothing is running, only the engine's camera surface is released.
	 */
	public void closeCamera()
	{
		requestedStart = false;
		if (isCameraStarted())
		{
			controller.stopCamera();
			
			cameraStarted = false;
			sharedBuffer = null;
		}
		else
			Native.releaseCamSurface();
	}
	
	public boolean isCameraStarted()
	{
		return cameraStarted;
	}

	public void onGetImageBuffer()
	{
		if (isCameraStarted())
			controller.onGetImageBuffer();
	}

	public void setSharedBuffer(ByteBuffer sharedBuffer)
	{
		this.sharedBuffer = sharedBuffer;
		if (controller != null)
			controller.setSharedBuffer(sharedBuffer);
	}

	public void enableCameraPreview(boolean bValue)
	{
		if (isCameraStarted())
			controller.enableCameraPreview(bValue);
	}


	public void updateCameraRotation()
	{
		if (isCameraStarted())
			controller.updateCameraRotation();

	}
}
