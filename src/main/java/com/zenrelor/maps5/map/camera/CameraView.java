/*
 * The SurfaceView counterpart of CameraTextureView. It keeps the same started and requested-start
 * flags, but the preview goes to the SurfaceHolder and a deferred start happens in surfaceChanged.
 * surfaceDestroyed does not stop the camera, and closeCamera leaves requestedStart unchanged. As a
 * result, an open that is still pending at close time starts the camera at the next
 * surfaceChanged.
 */
package com.zenrelor.maps5.map.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;

import java.nio.ByteBuffer;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback
{
	private int width;
	private int height;
	private SurfaceHolder previewHolder;
	private ICameraController controller;
	private boolean cameraStarted;
	private boolean requestedStart;
	private ByteBuffer sharedBuffer;

	public CameraView(Context context)
	{
		super(context);
		initHolder();
	}

	public CameraView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initHolder();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initHolder();
	}

	/**
	 * Shared by all three constructors. It registers this view for holder callbacks and creates
	 * its own controller, so it must run before any open or buffer call.
	 */
	private void initHolder()
	{
		R66Log.debug(this, "initHolder");
		previewHolder = getHolder();
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // deprecated
		previewHolder.addCallback(this);

		controller = CameraControllerFactory.getController();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		R66Log.debug(this, "surfaceCreated");
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
		R66Log.debug(this, "surfaceChanged");
		this.width = width;
		this.height = height;

		if (requestedStart)
			startCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		R66Log.debug(this, "surfaceDestroyed");
	}

	private boolean startCamera()
	{
		boolean bSuccess = false;
		if (isCameraStarted())
		{
			R66Log.warn(this, "Attempting to start the camera again. It is already started. Please check your arhitecture and don't start/stop the camera whenever you fell like. KNOW what you are doing.");
		}
		else
		{
			R66Log.debug(this, "startCamera");
			controller.setSharedBuffer(sharedBuffer);
			controller.startCamera(previewHolder);

			cameraStarted = true;
			requestedStart = false;
			bSuccess = true;
		}

		return bSuccess;
	}

	/**
	 * A valid Surface means the holder can take a preview now; otherwise the start waits for
	 * surfaceChanged.
	 */
	public void openCamera()
	{
		if (getHolder().getSurface().isValid())
			startCamera();
		else
			requestedStart = true;
	}

	public void closeCamera()
	{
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

	/**
	 * Stored so that the next startCamera passes it to the controller again, and forwarded at once
	 * in case the camera is already running.
	 */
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
