package com.zenrelor.dam;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera frame source on android.hardware.Camera (the path before camera2). The preview runs into
 * DAMNative's decoder texture, and every NV21 preview frame goes to native code as bytes through
 * DAMNative.PutCameraData, and to the video encoder when one is set.
 */
public class CameraSensor implements ICamera, Camera.PreviewCallback, Camera.AutoFocusCallback {

	/**
	 * Requested preview size. SetVideoResolution changes it; the camera may pick the closest
	 * supported one.
	 */
	int width = 1280;
	int height = 720;

	private Context activityContext;
	private Camera mCamera = null;
	private int mCameraId = 0;
	private Camera.Size mPreviewSize = null;
	private IVideoEncoder m_MediaCodecEncoder = null;
	private int orientationHint = 0;
	private int currentRotation_ = 0;

	public CameraSensor(Context context) {
		activityContext = context;
		Log.i("Camera", "CameraSensor(Context context)");
	}

	/**
	 * Rotation in degrees that turns a camera frame upright on the current display, from the
	 * camera's mounting angle and the display rotation.
	 */
	public int getDeviceOrientation() {
		WindowManager mWindowManager = (WindowManager)activityContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		currentRotation_ = display.getRotation();

		int degrees = 0;
		switch (currentRotation_) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);

		int orientation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			orientation = (info.orientation + degrees) % 360;
		} else {
			orientation = (info.orientation - degrees + 360) % 360;
		}
		return orientation;
	}

	/**
	 * Index of the first camera facing the way native code asks for (front or back), or 0.
	 */
	private int findCameraId() {
		int facing = DAMNative.IsFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Applies the preview size, frame rate and format to the open camera, gives native code the
	 * resolution, and queues the preview buffers.
	 */
	@Override
	public void SetupCamera() {
		Camera.Parameters params = mCamera.getParameters();

		mPreviewSize = closestPreviewSize(params.getSupportedPreviewSizes(), width, height);
		params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
		params.setPreviewFormat(ImageFormat.NV21);

		// Ranges are in frames per second times 1000; the last one has the highest maximum.
		int maxFr = 30;
		int minFr = 30;
		List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
		if (fpsRanges != null && fpsRanges.size() > 0) {
			int[] range = fpsRanges.get(fpsRanges.size() - 1);
			params.setPreviewFpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
			minFr = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000;
			maxFr = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000;
		}

		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		mCamera.setParameters(params);

		// Sent with every frame; native code turns the frame upright itself.
		orientationHint = getDeviceOrientation();

		// Frames go to native code as bytes in PutCameraData, not through a shared buffer.
		DAMNative.SetCameraBuffer(null);
		// Like CameraSensorLolipop, passes the raw Surface.ROTATION_* index (0-3) of the display.
		DAMNative.SetResolution(mPreviewSize.width, mPreviewSize.height, maxFr, minFr, maxFr, true, currentRotation_);

		// Two NV21 buffers (12 bits a pixel), handed back to the camera after each frame.
		int bufferSize = mPreviewSize.width * mPreviewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
		mCamera.addCallbackBuffer(new byte[bufferSize]);
		mCamera.addCallbackBuffer(new byte[bufferSize]);
		mCamera.setPreviewCallbackWithBuffer(this);
	}

	private Camera.Size closestPreviewSize(List<Camera.Size> sizes, int frameWidth, int frameHeight) {
		Camera.Size best = sizes.get(0);
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : sizes) {
			int diff = Math.abs(size.width - frameWidth) + Math.abs(size.height - frameHeight);
			if (diff < bestDiff) {
				best = size;
				bestDiff = diff;
			}
		}
		return best;
	}

	/**
	 * 1 when the device has a camera, 0 when not.
	 */
	@Override
	public int GetAvailability() {
		return Camera.getNumberOfCameras() > 0 ? 1 : 0;
	}

	/**
	 * null while the camera is not open.
	 */
	@Override
	public Camera.Size GetCurrentResolution() {
		if (mCamera == null) {
			return null;
		}
		return mCamera.getParameters().getPreviewSize();
	}

	/**
	 * Preview sizes the camera supports; null while the camera is not open.
	 */
	@Override
	public List<Camera.Size> GetAllResolutions() {
		if (mCamera == null) {
			return null;
		}
		return mCamera.getParameters().getSupportedPreviewSizes();
	}

	/**
	 * Stored for the next Start; a running preview is restarted at the new size.
	 */
	@Override
	public void SetVideoResolution(int frameWidth, int frameHeight) {
		width = frameWidth;
		height = frameHeight;

		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallbackWithBuffer(null);
			SetupCamera();
			mCamera.startPreview();
		}
	}

	/**
	 * The encoder gets the camera and the frame rotation now if the camera is open, otherwise at
	 * Start.
	 */
	@Override
	public void setMediaCodecEncoder(IVideoEncoder iMediaEncoder) {
		m_MediaCodecEncoder = iMediaEncoder;
		if (m_MediaCodecEncoder != null && mCamera != null) {
			m_MediaCodecEncoder.setCamera(mCamera, orientationHint);
		}
	}

	@Override
	public int Stop() {
		if (mCamera != null) {
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		return 0;
	}

	/**
	 * Opens the camera native code asks for and starts its preview. Returns 0, or -1 when the device
	 * has no camera. setPreviewTexture's IOException goes to the caller.
	 */
	@Override
	public int Start() throws IOException {
		if (Camera.getNumberOfCameras() == 0) {
			return -1;
		}
		if (mCamera != null) {
			return 0;
		}

		mCameraId = findCameraId();
		mCamera = Camera.open(mCameraId);
		Log.i("Camera", "Start() opened camera " + mCameraId);

		SetupCamera();
		mCamera.setPreviewTexture(DAMNative.getDecoderSurfaceTexture());
		mCamera.startPreview();

		if (m_MediaCodecEncoder != null) {
			m_MediaCodecEncoder.setCamera(mCamera, orientationHint);
		}
		return 0;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		long theTimeStamp = System.currentTimeMillis();

		DAMNative.PutCameraData(data, mPreviewSize.width, mPreviewSize.height, theTimeStamp, theTimeStamp, 0, orientationHint);

		if (m_MediaCodecEncoder != null) {
			m_MediaCodecEncoder.putImage(theTimeStamp, data);
		}

		// Gives the buffer back for the next frame.
		camera.addCallbackBuffer(data);
	}

	/**
	 * Exposure compensation steps; 0 while the camera is not open.
	 */
	@Override
	public int getMaximumExposureValue() {
		if (mCamera == null) {
			return 0;
		}
		return mCamera.getParameters().getMaxExposureCompensation();
	}

	@Override
	public int getMinimumExposureValue() {
		if (mCamera == null) {
			return 0;
		}
		return mCamera.getParameters().getMinExposureCompensation();
	}

	@Override
	public SurfaceTexture getSurfaceTexture() {
		return DAMNative.getDecoderSurfaceTexture();
	}

	/**
	 * Focuses on a tapSize square centred on (x, y) in preview frame pixels. The camera's focus
	 * coordinates run from -1000 to 1000 on both axes. The result reaches native code through
	 * OnAutofocusFinnished.
	 */
	@Override
	public void setFocusPoint(int x, int y, int tapSize) {
		if (mCamera == null || mPreviewSize == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		if (params.getMaxNumFocusAreas() == 0) {
			return;
		}

		int centerX = x * 2000 / mPreviewSize.width - 1000;
		int centerY = y * 2000 / mPreviewSize.height - 1000;
		int half = tapSize * 1000 / mPreviewSize.width;
		int halfY = tapSize * 1000 / mPreviewSize.height;

		Rect focusRect = new Rect(
				Math.max(centerX - half, -1000), Math.max(centerY - halfY, -1000),
				Math.min(centerX + half, 1000), Math.min(centerY + halfY, 1000));

		List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
		focusAreas.add(new Camera.Area(focusRect, 1000));

		mCamera.cancelAutoFocus();
		params.setFocusAreas(focusAreas);
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		mCamera.setParameters(params);
		mCamera.autoFocus(this);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		DAMNative.OnAutofocusFinnished(success ? 1.0f : 0.0f);
	}
}
