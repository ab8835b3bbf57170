/*
 * Streams camera frames through the Camera2 API into the shared decoder SurfaceTexture held by
 * DAMNative, then hands each frame's texture id, size, timestamps and a rotation in degrees to
 * DAMNative.PutCameraData. Start runs SetupCamera, which clears the native camera buffer, reports
 * the resolution and display rotation, sizes the texture and wraps it in mSurface. It then
 * computes orientationHint, registers this object as the texture's frame listener and asks for the
 * first camera to open. Opening goes on asynchronously: mStateCallback builds a record request and
 * a capture session on mSurface, and mPreviewStateCallback starts a handler thread and a repeating
 * request. Stop closes the device, quits that thread and removes the frame listener.
 */
package com.zenrelor.dam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class CameraSensorLolipop implements ICamera,Allocation.OnBufferAvailableListener,SurfaceTexture.OnFrameAvailableListener {


	/**
	 * Fixed capture size used by SetupCamera for SetResolution and the texture buffer size, and by
	 * the constructor as the landscape frame size.
	 */
	int width=1280;
	int height=720;
	
	int frameWidth;
	int frameHeight;
	/**
	 * Portrait size is the landscape size with the sides swapped, so 1280x720 gives 720x1280.
	 */
	int frameWithPortrait;
	int frameHeightPortrait;
	
 	private IVideoEncoder m_MediaCodecEncoder;

	private byte[] buffer;
 
 	private IntBuffer textures;
	
	
	/**
	 * Size reported with each texture frame; getDeviceOrientation picks the portrait or landscape
	 * pair according to display rotation.
	 */
	private int currentWidth=0;
	private int currentHeight=0;
	private int currentRotation_ = 0;
	
	private Camera.Size mPreviewSize =  null;
	private Context activityContext;	
	/**
	 * Degrees passed as the orientation argument of every PutCameraData call; refreshed only by
	 * configureCameraParameters.
	 */
	private int orientationHint = 0;
	
	private CameraDevice mCameraDevice=null;
	private CaptureRequest.Builder mPreviewBuilder=null;
	private CameraCaptureSession mPreviewSession=null;
	private RenderScript mRS;
	
	/**
	 * mSurface must exist before onOpened runs, which is why Start calls SetupCamera before
	 * openCamera. If building the request fails, no session is created and no frames arrive.
	 */
	private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

		@Override
		public void onOpened(CameraDevice camera) {
			Log.i("Camera2", "onOpened");
			mCameraDevice=camera;
			try {
				mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
			} catch (CameraAccessException e) {
				e.printStackTrace();
				return;
			}
			mPreviewBuilder.addTarget(mSurface);
			
			try {
				 mCameraDevice.createCaptureSession(Arrays.asList(mSurface), mPreviewStateCallback, null);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			Log.e("Camera2", "onError");
			camera.close();
			mCameraDevice=null;
			
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			Log.e("Camera2", "onDisconnected");
			camera.close();
			mCameraDevice=null;
			
		}
		 
	};
	
	/**
	 * Receives the outcome of createCaptureSession; only a configured session gets a repeating
	 * request.
	 */
	private CameraCaptureSession.StateCallback mPreviewStateCallback = new CameraCaptureSession.StateCallback() {

		@Override
		public void onConfigured(CameraCaptureSession session) {
			Log.i("Camera2", "onConfigured");
			mPreviewSession = session;
			
			  mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);           
			  // A new handler thread is started each time a session is configured; Stop quits the
			  // current one.
			  backgroundThread = new HandlerThread("CameraPreview");
			  backgroundThread.start();
			  backgroundHandler = new Handler(backgroundThread.getLooper());
			  
			  try {
				// With a null capture callback, the handler only carries session events; the
				// frames themselves reach the SurfaceTexture and come back through
				// onFrameAvailable.
				mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, backgroundHandler);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
			// On failure nothing is retried, so the texture receives no camera frames.
			Log.e("Camera2", "CameraCaptureSession Configure failed");
			
		}
		
	};
	
	HandlerThread backgroundThread=null;
	Handler backgroundHandler=null;
    
    public CameraSensorLolipop(Context context){
    	activityContext = context;

    	// Until getDeviceOrientation runs, the reported size is landscape 1280x720.
    	currentWidth=frameWidth=width;
		currentHeight=frameHeight=height;
		
		frameWithPortrait=frameHeight;
		frameHeightPortrait=frameWidth;
		
		Log.i("Camera2","CameraSensorLolipop(Context context)");
    }
    
    /**
     * getDeviceOrientation is called for its side effect as well: it also rewrites currentWidth
     * and currentHeight.
     */
    protected void configureCameraParameters(boolean startPreview)
	{
		int rotation = 0;	
		rotation = getDeviceOrientation();
		
		if(  orientationHint !=  rotation)
		{
			orientationHint = rotation;
		}
		
	}
    
    /**
     * Maps the raw display rotation (index 0 to 3) and camera facing to degrees. For example,
     * ROTATION_0 with the back camera gives 90 and a reported size of 720x1280; the front camera
     * gives 270.
     */
    public int getDeviceOrientation()
	{
		int orientation = 0;
		
		WindowManager mWindowManager = (WindowManager)activityContext.getSystemService(Context.WINDOW_SERVICE);
	
		Display display = mWindowManager.getDefaultDisplay();
		currentRotation_ =  display.getRotation();
	    
		boolean isFrontCamera = DAMNative.IsFrontCamera(); 
		
		switch (currentRotation_) 
   		{
	   			case Surface.ROTATION_0:
	   			{
								if( isFrontCamera == true )
									orientation=270;					
								else
									orientation =90;
								
								currentWidth=frameWithPortrait;
								currentHeight=frameHeightPortrait;
	   				break;
	   			}
	   			case Surface.ROTATION_90:
	   			{
								currentWidth=frameWidth;
								currentHeight=frameHeight;
								orientation = 0;
							    
	   			   break;
	   			}
	   			// Upside-down portrait swaps the ROTATION_0 angles: front camera 90, back camera
	   			// 270.
	   			case Surface.ROTATION_180:
	   			{
						
								currentWidth=frameWithPortrait;
								currentHeight=frameHeightPortrait;
							
								if( isFrontCamera )
									orientation = 90;
								else
									orientation = 270;
								
	   			   break;
	   			}
	
	   			// Both landscape cases ignore camera facing: ROTATION_90 gives 0 and ROTATION_270
	   			// gives 180.
	   			case Surface.ROTATION_270:
	   			{
						
										currentWidth=frameWidth;
										currentHeight=frameHeight;
	   									orientation = 180;
	   								   
	   				break;
	   			}
	   			default:
	   			{
	   				// this should never happen...
	   				currentWidth=frameHeight;
					currentHeight=frameWidth;
					
	   				orientation = 90;
								
	   				break;
	   			}
   		}
		
		return orientation;
	}
      
    /**
     * Output target of both the capture request and the capture session; SetupCamera replaces it
     * with a new Surface on every Start.
     */
    Surface mSurface;
    
	@Override
	public void SetupCamera() {
		
		// The native camera buffer is cleared because frames are delivered as a texture, not as
		// bytes.
		DAMNative.SetCameraBuffer(null);
		
		WindowManager mWindowManager = (WindowManager)activityContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		currentRotation_ =  display.getRotation();
		
		// The rotation passed is the display rotation index, not degrees; the other arguments fill
		// maxFr, minFr, framerateEstimated and useCameraSensor as declared in DAMNative.
		DAMNative.SetResolution(width, height, 60, 20, 30, false,currentRotation_);
	
		// The buffer size is set before the camera writes into the surface, so produced frames are
		// 1280x720.
		DAMNative.getDecoderSurfaceTexture().setDefaultBufferSize(width, height);
		mSurface= new Surface(DAMNative.getDecoderSurfaceTexture());
	}
    
	@Override
	public int GetAvailability() {
		 
		return 0;
	}
	
	
	@Override
	public Camera.Size GetCurrentResolution() {
		Camera.Size sz= null;
		return sz;
	}

	@Override
	public List<Camera.Size> GetAllResolutions() {
		
		return null;
	}

	@Override
	public void SetVideoResolution(int width, int height) {
		
		
	}


	@Override
	public void setMediaCodecEncoder(IVideoEncoder iMediaEncoder) {
		if( iMediaEncoder != this.m_MediaCodecEncoder && this.mCameraDevice == null )
		{
		}

	}
 
	
	@Override
	public int Stop() {
		
		if( this.mCameraDevice != null )
			 {
			this.mCameraDevice.close();
			this.mCameraDevice = null;
			 }
		
		if( this.backgroundThread != null )
			 {
			this.backgroundThread.quitSafely();
			this.backgroundThread = null;
			this.backgroundHandler = null;
			 }
		
		DAMNative.getDecoderSurfaceTexture().setOnFrameAvailableListener(null);
		return 0;
	}

	@Override
	public int Start() throws IOException {
		SetupCamera();
		
		 configureCameraParameters( true );
		
		 Log.i("Camera2", "Start() Begin" );
		 CameraManager manager = (CameraManager) activityContext.getSystemService(Context.CAMERA_SERVICE);
		 
		 String cameraId;
		
		try {
			 try
		  {
		   // If registering the listener fails, it is only logged; the camera still opens, but
		   // onFrameAvailable will not be called.
		   DAMNative.getDecoderSurfaceTexture().setOnFrameAvailableListener(this);
		  }
		  catch(Exception e)
		  {
		   System.out.println("Not able to setOnFrameListener");
		   e.printStackTrace();
		  }

			// Takes the first listed camera id; an empty list throws
			// ArrayIndexOutOfBoundsException out of Start.
			cameraId = manager.getCameraIdList()[0];
			 CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
			 StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				 
			 // A null handler delivers device callbacks on the calling thread's looper.
			 manager.openCamera(cameraId, mStateCallback, null);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		 
		 Log.i("Camera2", "Start() End" );

		return 1;
	}

	@Override
	public int getMaximumExposureValue() {
		
		return 0;
	}

	@Override
	public int getMinimumExposureValue() {
		
		return 0;
	}


	@Override
	public SurfaceTexture getSurfaceTexture() {
		
		return DAMNative.getDecoderSurfaceTexture();
	}

	@Override
	public void setFocusPoint(int x, int y, int width) {
		
	}


	@Override
	public void onBufferAvailable(Allocation allocation) {
		// ioReceive latches the newest buffer of the allocation before it is copied; this path
		// sends bytes with the fixed 1280x720 size and texture id 0.
		allocation.ioReceive();
		allocation.copyTo(buffer);
		
				long theTimeStamp=System.currentTimeMillis();
		DAMNative.PutCameraData(buffer, width, height, theTimeStamp, theTimeStamp, 0, orientationHint);   
		 Log.i("Camera2", "Received buffer");
	}

	
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		System.out.println("Primesc buffer");
		// Frames are forwarded only when the native side reports a GL context attached to this
		// thread, which updateTexImage needs.
		if(DAMNative.AttachGLContext())
		{
		
			try
			{
				// If latching fails, the error is printed and the frame is still forwarded with
				// the previously latched image.
				DAMNative.getDecoderSurfaceTexture().updateTexImage();
				
			}
			catch(Exception e)
			{
				System.out.println("Context problem");
			}
		    long theTimeStamp = System.currentTimeMillis();    
			// The SurfaceTexture timestamp is in nanoseconds, so dividing by 1000 gives
			// microseconds: 2,000,000,000 ns becomes 2,000,000.
			DAMNative.PutCameraData(null, this.currentWidth, this.currentHeight, theTimeStamp,surfaceTexture.getTimestamp()/1000, DAMNative.getDecoderTextureId(), orientationHint);
		}
			
	}
	

}
