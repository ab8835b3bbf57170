/*
 * An adapter that drives a CameraTextureView declared in the activity's layout. Almost every call
 * is forwarded only while the texture is available, so most calls do nothing until the
 * SurfaceTexture exists. Adding and removing the surface only changes its visibility; the view
 * stays in the layout.
 */
package com.zenrelor.maps5.map.camera;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.MainMapActivity;

import java.nio.ByteBuffer;

public class CameraSurfaceViewL14 extends CameraSurfaceView
{
	private CameraTextureView textureView;

	/**
	 * Looks the view up by R.id.camera_texture, makes it visible and gives it the activity, which
	 * it notifies once its texture becomes available.
	 */
	public CameraSurfaceViewL14(MainMapActivity activity)
	{
		super(activity);
		textureView = (CameraTextureView) activity.findViewById(R.id.camera_texture);
		textureView.setVisibility(View.VISIBLE);
		textureView.setActivity(activity);
	}

	@Override
	public boolean hasValidSurfaceView()
	{
		return textureView != null && textureView.isAvailable();
	}

	@Override
	public void addCameraSurfaceView()
	{
		setSurfaceVisibility(View.VISIBLE);
	}

	@Override
	public void removeCameraSurfaceView()
	{
		setSurfaceVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean isCameraStarted()
	{
		return hasValidSurfaceView() ? textureView.isCameraStarted() : false;
	}
	
	@Override
	public void enableCameraPreview(boolean bValue)
	{
		if (hasValidSurfaceView())
			textureView.enableCameraPreview(bValue);
	}
	
	/**
	 * When the texture is not yet available, this returns false without asking the view to defer
	 * the start. A true result only means the request was passed on; it does not confirm that the
	 * camera actually started.
	 */
	@Override
	public boolean openCamera()
	{
		boolean bSuccess = false;
		if (hasValidSurfaceView())
		{
			textureView.openCamera();
			bSuccess = true;
		}
		return bSuccess;
	}
	
	@Override
	public void closeCamera()
	{
		// Also while the texture is gone, so a start it left pending is dropped.
		if (textureView != null)
		{
			textureView.closeCamera();
		}
	}
	
	@Override
	public void onGetImageBuffer()
	{
		if (hasValidSurfaceView())
		{
			textureView.onGetImageBuffer();
		}
	}
	
	@Override
	public void setSharedBuffer(ByteBuffer sharedBuffer)
	{
		if (hasValidSurfaceView())
		{
			textureView.setSharedBuffer(sharedBuffer);
		}
	}
	
	@Override
	public void setSurfaceLayoutParams(AbsoluteLayout.LayoutParams params)
	{
		if (hasValidSurfaceView())
		{
			textureView.setLayoutParams(params);			
		}
	}

	/**
	 * Skipped while the texture is unavailable, so a remove requested before the texture exists
	 * leaves the view visible.
	 */
	public void setSurfaceVisibility(int visibility)
	{
		if (hasValidSurfaceView())
		{
			textureView.setVisibility(visibility);
		}
	}
}
