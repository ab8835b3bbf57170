/*
 * Opens the device camera onto a SurfaceHolder or a SurfaceTexture, sets the preview size,
 * orientation, frame-rate range, flash and focus, and reports the result to the engine through
 * Native.setCameraProperties. Frames are pulled one at a time. onGetImageBuffer queues the single
 * callback array, the camera fills it and calls onPreviewFrame, and that method copies the first
 * previewWidth×previewHeight bytes into the engine's shared buffer inside an EngineCall, then
 * signals that an image is ready. A failed start cleans up and asks the map activity to start its
 * failure timer. stopCamera releases the camera and clears every buffer reference.
 */
package com.zenrelor.maps5.map.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zenrelor.maps5.egl.MapSurfaceView;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;

import java.nio.ByteBuffer;
import java.util.List;

public class FroYoCameraController extends ICameraController implements Camera.PreviewCallback
{
	private int previewWidth, previewHeight;
	/**
	 * The last orientation applied to the camera. It is compared with the current orientation on
	 * every frame to decide whether the engine needs an update.
	 */
	private int previewRotation;

	private Camera camera;
	private ByteBuffer sharedBuffer;
	/**
	 * The number of preview pixels, which is also the number of bytes copied into the shared
	 * buffer for each frame.
	 */
	private int nBufSize = 0;
	private boolean supportDirectBufferAccess = false;
	private byte[] callbackBuffer;

	@Override
	public void startCamera(SurfaceHolder holder)
	{
		try
		{
			R66Log.debug(this, "FroYoCameraController.startCamera(SurfaceHolder)");

			camera = Camera.open();
			camera.lock();
			camera.setPreviewDisplay(holder);
			setCameraParameters();
			camera.startPreview();
		}
		catch (Exception exception)
		{
			startCameraFailed(exception);
		}
	}

	@Override
	public void startCamera(SurfaceTexture surface)
	{
		try
		{
			R66Log.debug(this, "FroYoCameraController.startCamera(SurfaceTexture): surface texture = " + surface);
			camera = Camera.open();
			camera.setPreviewTexture(surface);
			setCameraParameters();
			camera.startPreview();
		}
		catch (Exception exception)
		{
			startCameraFailed(exception);
		}
	}

	/**
	 * Runs after the preview target is attached and before the caller's startPreview, so every
	 * setting is in place when frames begin.
	 */
	private void setCameraParameters()
	{
		R66Log.debug(this, "FroYoCameraController.setCameraParameters()");
		
		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> supportedSizes = params.getSupportedPreviewSizes();
		printSizes(supportedSizes);
		printSupportedParameters(params);

		int nDesiredSurfaceWidth = getUsedWidth(Native.surfaceWidth, Native.surfaceHeigth);
		Camera.Size optimalSize = getBestPreviewSize(camera, supportedSizes, nDesiredSurfaceWidth, Native.surfaceHeigth);
		// With no usable size, the camera keeps its default parameters, no frame callback is
		// registered and the engine is not told about the camera. The caller still starts the
		// preview.
		if (optimalSize == null)
		{
			R66Log.error(this, "FroYoCameraController.setCameraParameters(): optimalSize is null!");
		}
		else
		{
			previewWidth = optimalSize.width;
			previewHeight = optimalSize.height;
	
			params.setPreviewSize(previewWidth, previewHeight);
	
			camera.setPreviewCallbackWithBuffer(this);
	
			// For example, a 640×480 preview gives nBufSize = 307200 and a 921600-byte callback
			// array, and each frame copies 307200 bytes.
			nBufSize = previewWidth * previewHeight;
			// YUV planar + 4/4 of a plane for each of the U/V
			int nBufBytes = (nBufSize * 3);
	
			// Because callbackBuffer is cleared first, the allocation branch is the one taken, so
			// each configuration starts with a fresh array, no shared buffer and direct access
			// turned off.
			callbackBuffer = null;
			if(callbackBuffer == null)
			{
				// Since sharedBuffer is null from here on, Native.setCameraProperties below
				// receives null. onPreviewFrame and onGetImageBuffer then stay idle until
				// setSharedBuffer supplies a buffer again.
				sharedBuffer = null;
	
				callbackBuffer = new byte[nBufBytes];
	
				supportDirectBufferAccess = false;
			}
			else
			{
				supportDirectBufferAccess = true;
			}
	
			previewRotation = MainMapActivity.getCameraDisplayOrientation();
			camera.setDisplayOrientation(previewRotation);
	
			int[] fpsRange = getBestFrameRateRange(params, FPS_MODE);
			if (fpsRange != null)
			{
				R66Log.info(FroYoCameraController.class, "FroYoCameraController.setCameraParameters(): applying FPS range: [ "+ fpsRange[0] + " -> " + fpsRange[1] + " ]");
				params.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
			}
	
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	
			String focusMode = getBestFocusMode(params);
			if (focusMode != null)
			{
				params.setFocusMode(focusMode);
				R66Log.debug(this, "FroYoCameraController.setCameraParameters(): set focus mode to: {0}", focusMode);
			}
	
			// Size, frame range, flash and focus are applied in one call. Reading the parameters
			// back afterwards makes the reported view angles come from the settings the camera
			// accepted.
			camera.setParameters(params);
	
			params = camera.getParameters();
	
			final float fHorizontalViewAngle = params.getHorizontalViewAngle();
			R66Log.debug(FroYoCameraController.class, "FroYoCameraController.setCameraParameters(): HFOV (API): " + fHorizontalViewAngle + "&deg;");
	
			final float fVerticalViewAngle = params.getVerticalViewAngle();
			R66Log.debug(FroYoCameraController.class, "FroYoCameraController.setCameraParameters(): VFOV (API): " + fVerticalViewAngle + "&deg;");
	
			final float fPreviewHorizontalViewAngle = getHorizontalViewAngleForWidth(camera, Native.surfaceWidth);
			R66Log.debug(FroYoCameraController.class, "FroYoCameraController.setCameraParameters(): HFOV (Preview): " + fPreviewHorizontalViewAngle + "&deg;");
	
			final float fPreviewVerticalViewAngle = getVerticalViewAngleForHeight(camera, Native.surfaceHeigth);
			R66Log.debug(FroYoCameraController.class, "FroYoCameraController.setCameraParameters(): VFOV (Preview): " + fPreviewVerticalViewAngle + "&deg;");
	
			R66Log.debug(this, "FroYoCameraController.setCameraParameters(): previewWidth = " + previewWidth + ", previewHeight = " + previewHeight + ", previewRotation = " + previewRotation +
				", horizontalViewAngle = " + fHorizontalViewAngle + ", verticalViewAngle = " + fVerticalViewAngle +
				", previewHorizontalViewAngle = " + fPreviewHorizontalViewAngle + ", previewVerticalViewAngle = " + fPreviewVerticalViewAngle + ", supportDirectBufferAccess = " + supportDirectBufferAccess);
	
			// The engine receives the preview size, the rotation, the buffer and four angles: two
			// from the camera API and two computed for the current surface width and height.
			Native.setCameraProperties(previewWidth, previewHeight, previewRotation, false, sharedBuffer, fHorizontalViewAngle,
				fVerticalViewAngle, fPreviewHorizontalViewAngle, fPreviewVerticalViewAngle);
	
			final MainMapActivity mapActivity = Native.getMapActivity();
			if(mapActivity != null && mapActivity.waitsForCamera())
			{
				R66Log.debug(this, "FroYoCameraController.setCameraParameters(): startCameraReadyTimer()");
				mapActivity.startCameraReadyTimer();
			}
		}
	}

	/**
	 * If Camera.open succeeded, stopCamera performs the full release. Otherwise only the engine
	 * surface and buffer state are cleared. In both cases the activity's failure timer is started.
	 */
	private void startCameraFailed(Exception exception)
	{
		R66Log.error(this, "FroYoCameraController.startCameraFailed(): exception = " + exception.getMessage());
		exception.printStackTrace();
		
		if(camera != null)
			stopCamera();
		else
		{
			Native.releaseCamSurface();
			sharedBuffer = null;
			callbackBuffer = null;
			supportDirectBufferAccess = false;
		}
		
		final MainMapActivity mapActivity = Native.getMapActivity();
		if(mapActivity != null)
			mapActivity.startCameraFailedTimer();
	}

	/**
	 * The steps run in order: stop the preview, unregister the frame callback, detach the texture
	 * when texture views are in use, then release the camera. If any step throws, the rest are
	 * skipped, camera keeps its reference, and the engine surface and buffers are still cleared.
	 * With no camera open, the engine surface is still released.
	 */
	@Override
	public void stopCamera()
	{
		if(camera != null)
		{
			try
			{
				R66Log.debug(this, "FroYoCameraController.stopCamera()");
				
				camera.stopPreview();
				camera.setPreviewCallbackWithBuffer(null);
				if (MapSurfaceView.USE_TEXTURE_VIEW)
					camera.setPreviewTexture(null);
				camera.release();
				camera = null;
			}
			catch(Exception e)
			{
				R66Log.error(this, "FroYoCameraController.stopCamera(): exception = " + e.getMessage());
			}
	
			Native.releaseCamSurface();
			sharedBuffer = null;
			callbackBuffer = null;
			supportDirectBufferAccess = false;
		}
		else
		{
			Native.releaseCamSurface();
		}
	}

	/**
	 * The null check applies to the camera passed in by the callback, which hides the field of the
	 * same name.
	 */
	@Override
	public void onPreviewFrame(byte[] yuvs, Camera camera)
	{
		if((camera != null) && (callbackBuffer != null) && (sharedBuffer != null))
		{
			// The orientation is read again for every frame, and previewRotation is updated before
			// the engine call so the next frame compares against the new value.
			int previewRotationNow = previewRotation;

			MainMapActivity mapActivity = Native.getMapActivity();
			if(mapActivity != null)
				previewRotationNow = MainMapActivity.getCameraDisplayOrientation();

			final boolean bPreviewRotationHasChanged = (previewRotation != previewRotationNow);
			previewRotation = previewRotationNow;

			EngineCall<Void> engineCall = new EngineCall<Void>()
			{
				@Override
				protected Void callEngine()
				{
					// The rotation change is sent before the image-ready signal, so the engine has
					// the new orientation before it reads this frame.
					if(bPreviewRotationHasChanged)
						Native.JNIEngineSetCameraPreviewRotation(previewRotation);
		
					if(!supportDirectBufferAccess)
					{
						// Writing from position 0 overwrites the previous frame, and the position
						// is left at nBufSize.
						sharedBuffer.position(0);
						sharedBuffer.put(callbackBuffer, 0, nBufSize);
					}
		
					Native.JNIEngineSetCanUseCameraImageBuffer();
					return null;
				}
			};
			engineCall.execute();
		}
	}

	/**
	 * With setPreviewCallbackWithBuffer, a frame is delivered only while a buffer is queued.
	 * Queuing the single array therefore lets at most one more frame through for each call.
	 */
	@Override
	public void onGetImageBuffer()
	{
		if((camera != null) && (callbackBuffer != null) && (sharedBuffer != null))
			camera.addCallbackBuffer(callbackBuffer);
	}

	/**
	 * If direct access was on, it is switched off and a private array of nBufSize × 3 bytes is
	 * allocated, so frames are copied into the new shared buffer.
	 */
	@Override
	public void setSharedBuffer(ByteBuffer sharedBuffer)
	{
		this.sharedBuffer = sharedBuffer;

		if (this.sharedBuffer != null)
		{
			R66Log.debug(this, "FroyoCameraController.setSharedBuffer(): supportDirectBufferAccess = " + supportDirectBufferAccess);
			if (supportDirectBufferAccess)
			{
				supportDirectBufferAccess = false;
				callbackBuffer = new byte[nBufSize * 3];
			}
		}
	}

	/**
	 * Applies the current orientation to the running preview. The camera views call this only
	 * after checking that the camera has started.
	 */
	@Override
	public void updateCameraRotation()
	{
		previewRotation = MainMapActivity.getCameraDisplayOrientation();
		camera.setDisplayOrientation(previewRotation);
	}

	/**
	 * Pauses or resumes the preview on the open camera without releasing it, and ignores any
	 * failure from the camera.
	 */
	@Override
	public void enableCameraPreview(boolean bValue)
	{
		Camera camera = this.camera;
		try
		{
			if(camera != null)
			{
				if (bValue)
					this.camera.startPreview();
				else
					this.camera.stopPreview();
			}
		}
		catch(Exception e)
		{
			// TODO: log exception
		}
	}
}
