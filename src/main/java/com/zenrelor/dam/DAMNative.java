/*
 * Static hub between the Java side and native code. It declares the native entry points used for
 * camera data, keeps one IDataAbstractionModule with the application context and AudioManager, and
 * owns the single GL texture and SurfaceTexture shared by the camera and media player classes.
 * Creating the texture calls glGenTextures, so CreateDecoderSurfaceTexture and the two methods
 * that call it must run on a thread with a current GL context. The audio helpers read output
 * properties from AudioManager and fall back to 16000 Hz and 256 frames.
 */
package com.zenrelor.dam;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.os.Build;

import java.nio.Buffer;

class DAMNative {
	private static final int DEFAULT_SAMPLING_RATE = 16000;
	private static final int DEFAULT_FRAME_PER_BUFFER = 256;

	public static native void SetCameraBuffer(Buffer pBuffer);
	
	public static native void PutCameraData(byte[] pBuffer,int width,int height, long pTimestamp,long acqCameraDataTime,int textureID,int orientation);
	
	public static native boolean AttachGLContext();
	public static native void SetResolution(int width,int height,float maxFr,float minFr,int framerateEstimated, boolean useCameraSensor,int degreesCameraShouldBeRotated);
	public static native boolean IsFrontCamera();
	
	public static native void OnAutofocusFinnished(float ret);
	
	public static native void GetBuffer(byte[] pBuffer);
	
	/**
	 * Volatile so that a module created on one thread is seen by others reading the field.
	 */
	volatile private static IDataAbstractionModule m_DAM = null;
	private static Context m_appContext = null;
	private static AudioManager m_AudioManager = null;
	
    
	
	/**
	 * The module is created only once, but InitDAM, SetSurfaceView(null) and StartDAM run again on
	 * every call. The context is stored after the module starts, so getAppContext returns null
	 * until the first call gets this far.
	 */
	public static IDataAbstractionModule InitDAM(Context applicationContext, Activity activity)
	{
		if( m_DAM == null )
		{
			m_DAM = new IDataAbstractionModule();			
		}
		
		
		
		m_DAM.InitDAM( applicationContext, activity );

		m_DAM.SetSurfaceView(null);
		
		m_DAM.StartDAM();
		
		
		
		m_appContext = applicationContext;
		
		m_AudioManager = (AudioManager) m_appContext.getSystemService(Context.AUDIO_SERVICE);	
		
		
		return m_DAM;
	}
	
	public static void stopDAM()
	{
		if( m_DAM != null )
		{
			m_DAM.StopDAM();
		}
		
	}
	
	/**
	 * Both delegates dereference m_DAM, so calling them before InitDAM throws
	 * NullPointerException.
	 */
	public static SurfaceTexture getSurfaceTexture() {
		return m_DAM.getSurfaceTexture();
	}
	
	public static void setMediaCodecEncoder(IVideoEncoder iMediaCodec) {
		m_DAM.setMediaCodecEncoder(iMediaCodec);
	}
	
	/**
	 * Does nothing before InitDAM. Otherwise it replaces both static fields with a new texture and
	 * SurfaceTexture.
	 */
	public static void ResetGLTextures()
	{
		if(m_DAM != null)
		{
			CreateDecoderSurfaceTexture();
		}
		
	}
	
	////////Decoders Gl texture stuff
		public static void CreateDecoderSurfaceTexture()
		{
			int tet[]=new int[1];
			GLES20.glGenTextures(1, tet, 0);
			 
			m_decoderTextureId=tet[0];
			m_decoderSurfaceTexture=new SurfaceTexture(m_decoderTextureId);
		}

		public static SurfaceTexture getDecoderSurfaceTexture(){
			return m_decoderSurfaceTexture;
		}
		
		public static int getDecoderTextureId(){
			return m_decoderTextureId;
		}
		
		/**
		 * The old SurfaceTexture is detached from its GL context before it is dropped. Calling
		 * this before any texture exists throws NullPointerException.
		 */
		public static void RecreateDecoderSurfaceTexture()
		{
			m_decoderSurfaceTexture.detachFromGLContext();
			m_decoderSurfaceTexture=null;
		
			m_decoderTextureId=0;
			
			CreateDecoderSurfaceTexture();
		}
		
		/**
		 * Read through the getters by the camera and media player classes; a reference taken
		 * earlier keeps pointing at the old texture after recreation.
		 */
		private static SurfaceTexture m_decoderSurfaceTexture=null;
		private static int m_decoderTextureId=0;
	
	/**
	 * Get the application context
	 * @return the application context
	 */
	public static Context getAppContext()
	{
		return m_appContext;
	}
	
	
	/**
	 * Falls back to 16000 below API 17, without an AudioManager, or when the property is missing;
	 * a non-numeric value throws NumberFormatException.
	 */
	private int getNativeOutputSampleRate() {
		int ret = DEFAULT_SAMPLING_RATE;
		int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 17 && m_AudioManager != null ) {
			String sampleRateStr = m_AudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			if (sampleRateStr != null) {
				ret = Integer.parseInt(sampleRateStr);
			}
		}
		return ret;
	}
	
	/**
	 * Returns false until InitDAM has stored a context.
	 */
	private boolean isAudioLowLatencySupported() {
		boolean ret = false;
		
		if( m_appContext != null )
		{
			ret = m_appContext.getPackageManager().hasSystemFeature( PackageManager.FEATURE_AUDIO_LOW_LATENCY );
		}
		
		return ret;
	}
	
	private int getAudioLowLatencyOutputFrameSize() {
		int ret = DEFAULT_FRAME_PER_BUFFER;
		int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 17) {
			String framesPerBuffer = (m_AudioManager != null) ? m_AudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER) : null;
			if (framesPerBuffer != null) {
				ret = Integer.parseInt(framesPerBuffer);
			}
		}
		return ret;
	}
	
}
