/*
 * Plays a video file into the shared decoder SurfaceTexture from DAMNative and exposes the result
 * as a GL texture id. Initialize binds the player to that texture, reads the rotation metadata and
 * prepares the player, recording size and duration. Decoded frames cross threads through one flag
 * under lock: onFrameAvailable sets it, and UpdateTexture latches the image on the GL thread.
 * GetTextureIdonMainThread starts playback on its first call after Initialize, then latches and
 * returns the texture id. Release stops and frees the player.
 */
package com.zenrelor.dam;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import java.io.IOException;

public class DAMMediaPlayer implements SurfaceTexture.OnFrameAvailableListener{
	
	/**
	 * Fetched from DAMNative only on the first Initialize. If DAMNative later recreates its
	 * texture, this field still holds the old one.
	 */
	private SurfaceTexture m_surfaceTexture=null;
	
	private int m_SurfaceId=0;
	
	private Surface surface=null;
	private GMMediaPlayer mPlayer=null;
	private boolean initialized;
	
	
	private SurfaceView surfaceView;
	
	private boolean updateSurface;
	private int frameWidth, frameHeight;
	private float framerate;
	private long duration;
	private int orientationHint=0;
	
	private final Object lock = new Object();
	 
	 private boolean decoding = false;
	private boolean firstStart = false;
	
	
	int GetFrameWidth(){return frameWidth;}
	
	int GetFrameHeight(){return frameHeight;}
	
	float GetFramerate(){return framerate;}
	
	long GetDuration(){
		System.out.println("the duration is:"+duration);
		return duration;}
	
	
	/**
	 * Returns 1 when the player was prepared, and 0 on any caught failure. initialized is set
	 * first and cleared by each failure branch.
	 */
	int Initialize(String path)
	{
		if(m_surfaceTexture == null)
		{ 
				m_SurfaceId = DAMNative.getDecoderTextureId();
				m_surfaceTexture = DAMNative.getDecoderSurfaceTexture();
				m_surfaceTexture.setOnFrameAvailableListener(this);
				
				surface = new Surface(m_surfaceTexture);
				
				System.out.println("Surface created");
		}
		
		 if (Build.VERSION.SDK_INT >= 17)
		    {
			 try{
		    	  MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		    	  try {
		          metaRetriever.setDataSource(path);
		          // If rotation is missing or unparseable, the exception is logged and
		          // orientationHint keeps its previous value.
		          String rotation=metaRetriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION );
		          System.out.println("Movie rotation is "+rotation);
		          orientationHint = Integer.parseInt(rotation);
		    	  } finally {
		          metaRetriever.release();
		    	  }
			 }catch (Exception e)
			 {
				 Log.w("VideoPlayerErr", "could not read video rotation", e);
			 }
		    }
		
		initialized = true;
		
		mPlayer = new GMMediaPlayer();
		mPlayer.setSurface(surface);
				
		try {
			mPlayer.setDataSource(path);
			try {
				
				mPlayer.prepare();
				frameWidth = mPlayer.getVideoWidth();
				frameHeight = mPlayer.getVideoHeight();
				duration = mPlayer.getDuration();
				
				// The frame rate is fixed at 30 rather than read from the file.
				framerate = 30.0f;
				// Playback is deferred to the first GetTextureIdonMainThread call, which also
				// applies the first seek.
				firstStart = true;
				
			} catch (IOException e) {
				Log.e("VideoPlayerErr", "media player prepare failed");
				initialized = false;
				
				
			}
		} catch (IllegalArgumentException e) {
			initialized = false;
			e.printStackTrace();
		} catch (SecurityException e) {
			initialized = false;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			initialized = false;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			initialized = false;
			}

		
		return initialized==true?1:0;
	}
	
	
	public DAMMediaPlayer() {
		
	 	
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized( lock )
		{
			updateSurface = true;
		}
		
	}

	public int getVideoOrientationHint()
	{
		return orientationHint;
	}
	 
	public void UpdateTexture()
	{
		synchronized( lock )
		{
			
			
			try {
				if( updateSurface != false ) 
					if(m_surfaceTexture!=null)
					{
						m_surfaceTexture.updateTexImage();
						
						updateSurface = false;
					}
			} catch (Exception e) {
				System.out.println("Invalid state for Texture ");
			}
			
		}
		
		
	}
	
	
	/**
	 * seekTo takes milliseconds, so timestamp is divided by 1000: 5,000,000 becomes 5000. Only the
	 * first call after Initialize starts and seeks; later timestamps are ignored.
	 */
	int GetTextureIdonMainThread(long timestamp,boolean showTexture)
	{
		
		int whereToseek=(int)(timestamp/1000);
		
		if(firstStart)
		{
			mPlayer.start();

			mPlayer.seekTo(whereToseek);

			firstStart=false;
		}
		
		mPlayer.getCurrentPosition();
	 
		// A re-entrant call returns the texture id without latching a new frame.
		if(decoding)
		{
			return m_SurfaceId;
		}
		decoding = true;
		UpdateTexture();
		
		decoding=false;

		return m_SurfaceId;
	} 
	

	int Release()
	{
		if(mPlayer!=null)
		{
			mPlayer.stop();
			// detach the surface while the player is still alive
			mPlayer.setSurface(null);
			mPlayer.release();
			mPlayer=null;
			
			decoding = false;
			initialized=false;
		}
		
		
		return 0;
		
	}

}
