/*
 * Streams back-camera preview frames into a byte buffer shared with the native engine, one frame
 * per engine request. startCamera opens the camera, picks a preview size from the supported sizes
 * and the surface size, and reports size and rotation through Native.setCameraProperties. The
 * engine hands over its buffer with setSharedBuffer and asks for a frame with onGetImageBuffer.
 * The next onPreviewFrame copies that frame inside an EngineCall and signals
 * JNIEngineSetCanUseCameraImageBuffer. stopCamera, also used on start failure, releases the camera
 * and the native camera surface and drops the buffer.
 */
package com.zenrelor.maps5.map.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;

import java.nio.ByteBuffer;
import java.util.List;

public class EclairCameraController extends ICameraController implements Camera.PreviewCallback
{
	private Camera camera;
	private ByteBuffer sharedBuffer;
	/**
	 * Bytes copied from each frame: previewWidth * previewHeight, so a 640x480 preview copies
	 * 307200 bytes.
	 */
	private int nBufSize;
	/**
	 * One-shot request flag: onGetImageBuffer sets it, and the first frame after that clears it,
	 * so frames arriving between requests are dropped.
	 */
	private boolean bRequestNewFrame;
	private int previewWidth;
	private int previewHeight;
	private int previewRotation;
	/**
	 * Kept so enableCameraPreview(true) can reattach the same display after it was detached.
	 */
	private SurfaceHolder m_holder;
	
	public EclairCameraController()
	{
		nBufSize = 0;
		bRequestNewFrame = false;
		m_holder = null;
	}
	
	@Override
	public void onPreviewFrame(byte[] bytes, Camera camera)
	{
		boolean bPreviewRotationHasChanged = false;
		if ((this.camera != null) && (sharedBuffer != null) && bRequestNewFrame)
		{
			// Cleared before the copy is queued, so frames that follow are skipped until the
			// engine asks again.
			bRequestNewFrame = false;
			int previewRotationNow = previewRotation;
			
			// With no activity the stored rotation is kept, so no change is reported.
			final MainMapActivity mapActivity = Native.getMapActivity();
			if (mapActivity != null)
			{
				previewRotationNow = EclairCameraController.getDegrees(mapActivity.getRotation());
			}
			if (previewRotation != previewRotationNow)
			{
				bPreviewRotationHasChanged = true;
			}
			
			previewRotation = previewRotationNow;
			
			final byte[] cameraBuffer = bytes;
			final boolean rotationChanged = bPreviewRotationHasChanged;
			EngineCall<Void> engineCall = new EngineCall<Void>() {
				@Override
				protected Void callEngine()
				{
					if (rotationChanged)
					{
						// The new rotation is sent before the frame is marked usable, so the
						// engine reads this frame with the right rotation.
						Native.JNIEngineSetCameraPreviewRotation(previewRotation);
					}
					
					// Rewinds so each frame overwrites the buffer from the start; without it put
					// would write after the last frame and overflow.
					sharedBuffer.position(0);
					sharedBuffer.put(cameraBuffer, 0, nBufSize);
					
					Native.JNIEngineSetCanUseCameraImageBuffer();
					return null;
				}
			};
			engineCall.execute();		
		}	
	}
	
	/**
	 * Maps a Surface.ROTATION_* constant to degrees, for example ROTATION_270 to 270; any other
	 * value gives 0.
	 */
	private static final int getDegrees(int rotation_)
	{
		int degree = 0;
		
		switch (rotation_)
		{
			case Surface.ROTATION_0:
				degree = 0;
				break;
				
			case Surface.ROTATION_90:
				degree = 90;
				break;
				
			case Surface.ROTATION_180:
				degree = 180;
				break;
				
			case Surface.ROTATION_270:
				degree = 270;
				break;
		}
		
		return degree;
	}
	
	@Override
	public void startCamera(SurfaceHolder holder)
	{
		R66Log.debug(EclairCameraController.class, "EclairCameraController::startCamera()");

		try
		{
			camera = Camera.open();
			
			if (camera == null)
			{
				R66Log.error(EclairCameraController.class, "EclairCameraController::startCamera() - Could not open camera ..");
			}
			else
			{
				camera.lock();
				camera.setPreviewDisplay(holder);
				
				m_holder = holder;
				
				Camera.Parameters params = camera.getParameters();
				
				printSupportedParameters(params);
				
				List<Camera.Size> sizes = params.getSupportedPreviewSizes();
				printSizes(sizes);
				
				// The size choice gets the width from getUsedWidth and the raw surface height.
				int width = getUsedWidth( Native.surfaceWidth, Native.surfaceHeigth);
				Camera.Size optimalSize = ICameraController.getBestPreviewSize(camera, sizes, width, Native.surfaceHeigth);
				
				previewWidth = optimalSize.width;
				previewHeight = optimalSize.height;
				
				params.setPreviewSize(previewWidth, previewHeight);
				camera.setPreviewCallback(this);
				
				// Taken from the chosen size, so it must be set again whenever the preview size
				// changes.
				nBufSize = previewWidth * previewHeight;
				
				final MainMapActivity rotationActivity = Native.getMapActivity();
				// Falls back to ROTATION_0, that is 0 degrees, when there is no map activity.
				int nOrientation = (rotationActivity != null) ? rotationActivity.getRotation() : Surface.ROTATION_0;
				previewRotation = getDegrees(nOrientation);
				
				params.setPreviewFrameRate(20);
				
				params.setFlashMode("off");

				String bestFocusMode = ICameraController.getBestFocusMode(params);

				// A focus mode is set only when one is found; otherwise the camera keeps its
				// default.
				if(bestFocusMode != null) {
					params.setFocusMode(bestFocusMode);
					R66Log.debug(this, "Set focus mode to: {0}", bestFocusMode);
				}

				// All parameters are applied in one call before the preview starts.
				camera.setParameters(params);
				camera.startPreview();
				
				R66Log.debug(this, "previewWidth = "+previewWidth+", previewHeight = "+previewHeight+", previewRotation = "+previewRotation);
				
				Native.setCameraProperties(previewWidth, previewHeight, previewRotation, Native.getMapActivity().supportSmoothCameraImageShifting(), 0, 0, 0, 0);
				
				final MainMapActivity mapActivity = Native.getMapActivity();
				// The ready timer starts only when the activity is waiting for the camera.
				if ((mapActivity != null) && mapActivity.waitsForCamera())
				{
					mapActivity.startCameraReadyTimer();
				}
			}
		}
		catch (Throwable t)
		{
			R66Log.error(this, "startCamera(SurfaceHolder holder): " + t.getMessage());

			// An opened camera is cleaned up through stopCamera; otherwise the same surface
			// release and buffer drop are done here, so either path leaves the state as stopCamera
			// does.
			if (camera != null)
			{
				stopCamera();
			}
			else
			{
				Native.releaseCamSurface();

				sharedBuffer = null;
			}

			final MainMapActivity mapActivity = Native.getMapActivity();
			if (mapActivity != null)
			{
				mapActivity.startCameraFailedTimer();
			}
		}
	}
	
	@Override
	public void stopCamera()
	{
		R66Log.debug(EclairCameraController.class, "EclairCameraController::stopCamera()");

		if (camera != null)
		{
			try
			{
				// The preview is stopped and the callback cleared before release, so no frame is
				// delivered for a released camera.
				camera.stopPreview();
				camera.setPreviewCallback(null);
				camera.unlock();
				camera.release();
				camera = null;
			}
			catch (Exception e)
			{
				R66Log.error(this, "stopCamera(): " + e.getMessage());
			}
			
			// Runs even when release threw, so the native surface and the buffer are always let
			// go.
			Native.releaseCamSurface();

			sharedBuffer = null;
		}
		else
		{
			Native.releaseCamSurface();
		}
	}
	
	@Override
	public void setSharedBuffer(ByteBuffer sharedBuffer)
	{
		// The buffer must hold at least nBufSize bytes, or put in onPreviewFrame throws.
		this.sharedBuffer = sharedBuffer;
	}

	@Override
	public void onGetImageBuffer()
	{
		bRequestNewFrame = true;
	}
	
	@Override
	public void enableCameraPreview(boolean bValue)
	{
		// true reattaches the saved holder and false detaches the display; errors are ignored.
		Camera mCamera = camera;
		try
		{
			if (mCamera != null)
			{
				if (bValue)
				{
					camera.setPreviewDisplay(m_holder);
				}
				else
				{
					camera.setPreviewDisplay(null);
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void startCamera(SurfaceTexture surfaceTexture)
	{
		// A preview on a texture came after this platform version: this controller shows it on a
		// SurfaceHolder only.
	}

	@Override
	public void updateCameraRotation()
	{
		// The display orientation of a camera preview can only be set from FroYo on; onPreviewFrame
		// tells the engine of a new rotation.
	}
}
