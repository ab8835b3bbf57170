/*
 * An adapter that creates a CameraView in code and adds it to, or removes it from, the activity's
 * rootMapContent group. Each operation first checks that the view reference is still set. After
 * removeCameraSurfaceView has run, that reference is null, so every later call does nothing,
 * including another add, and the adapter cannot be reused.
 */
package com.zenrelor.maps5.map.camera;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.MainMapActivity;

import java.nio.ByteBuffer;

public class CameraSurfaceViewLegacy extends CameraSurfaceView
{
	private CameraView surfaceView;
	private MainMapActivity activity;
	public CameraSurfaceViewLegacy(MainMapActivity activity)
	{
		super(activity);
		surfaceView = new CameraView(activity);
		this.activity = activity;
	}

	@Override
	public boolean hasValidSurfaceView()
	{
		return surfaceView != null;
	}

	@Override
	public void addCameraSurfaceView()
	{
        if (activity != null && hasValidSurfaceView())
        {
            ((ViewGroup)activity.findViewById(R.id.rootMapContent)).addView(surfaceView);               
        }
	}

	@Override
	public void removeCameraSurfaceView()
	{
        if (activity != null && hasValidSurfaceView())
        {
            ((ViewGroup)activity.findViewById(R.id.rootMapContent)).removeView(surfaceView);
            // Dropping the reference ends this adapter's use, so showing the camera again needs a
            // new instance.
            surfaceView = null;
        }
	}
	
	@Override
	public boolean isCameraStarted()
	{
		return hasValidSurfaceView() ? surfaceView.isCameraStarted() : false;
	}
	
	@Override
	public void enableCameraPreview(boolean bValue)
	{
		if (hasValidSurfaceView())
		{
			surfaceView.enableCameraPreview(bValue);
		}
	}
	
	/**
	 * A true result means the request reached the view. The view may still wait to start the
	 * camera until its surface becomes valid.
	 */
	@Override
	public boolean openCamera()
	{
		boolean bSuccess = false;
		if (hasValidSurfaceView())
		{
			surfaceView.openCamera();
			bSuccess = true;
		}
		return bSuccess;
	}
	
	@Override
	public void closeCamera()
	{
		if (hasValidSurfaceView())
			surfaceView.closeCamera();
	}
	
	@Override
	public void onGetImageBuffer()
	{
		if (hasValidSurfaceView())
			surfaceView.onGetImageBuffer();
	}
	
	@Override
	public void setSharedBuffer(ByteBuffer sharedBuffer)
	{
		if (hasValidSurfaceView())
			surfaceView.setSharedBuffer(sharedBuffer);
	}
	
	@Override
	public void setSurfaceLayoutParams(AbsoluteLayout.LayoutParams params)
	{
		if (hasValidSurfaceView())
			surfaceView.setLayoutParams(params);
	}
}
