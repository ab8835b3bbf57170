/*
 * Probes the GPU once at startup, then hands over to the main map. When the layout's
 * CustomSurfaceView reports its surface, createEgl starts a background task. That task builds a
 * throwaway EGL display, context and window surface, reads the GL renderer string and maps it to
 * an antialiasing value; any failure sets R66Application.forcedGPUConfigDefaultValue and yields 0.
 * The result is saved in shared preferences. The view's destroySurface then leads to destroyEgl,
 * which releases the EGL objects and starts MainMapActivity.
 */
package com.zenrelor.maps5.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.Window;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.data.R66ActionBarData;
import com.zenrelor.maps5.egl.BaseEglConfigChooser;
import com.zenrelor.maps5.egl.R66Egl;
import com.zenrelor.maps5.egl.R66EglConfigChooser;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GpuConfigActivity extends Activity{
	
    /**
     * EGL state written by gpuRenderer on the background thread and released by destroyEgl once
     * the task has finished.
     */
    EGLDisplay mEglDisplay;
    EGLSurface mEglSurface;
    EGLConfig mEglConfig;
    EGLContext mEglContext;
    EGL10 mEgl = null;    
    private CustomSurfaceView customView;    
    private boolean mProbeStarted = false;
    private static final String R66_PREFERENCES = "r66.preferences";
	private static final String R66_EGL_ATTRIBUTE = "r66.egl.attribute";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        R66ActionBarData.defaultActionBar = false;
        
        // requestFeature must run before setContentView, so the title is removed before the layout
        // is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.map_view_custom);
        
        // Linking the view makes its surfaceChanged call createEgl; without the view nothing here
        // starts the probe or the main map.
        customView = (CustomSurfaceView) findViewById(R.id.custom_surface);

        if (customView != null) {
        	customView.setActivity(this);
        }
    }
	
	/**
	 * Runs from doInBackground, so the context made current here is bound to the task's worker
	 * thread. Each early return sets the forced-default flag and returns 0.
	 */
	private int gpuRenderer(SurfaceHolder holder) {
        mEgl = (EGL10) EGLContext.getEGL();
        
        if (mEgl == null) {
        	R66Application.forcedGPUConfigDefaultValue = true;
        	return 0;
        }
        
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        if (mEglDisplay == null) {
        	R66Application.forcedGPUConfigDefaultValue = true;
        	return 0;
        }
        
        int versions[] = new int[2];

        mEgl.eglInitialize(mEglDisplay, versions);

        mEglConfig = chooseBestConfig();
        
        if (mEgl == null || mEglConfig == null || mEglDisplay == null) {
        	R66Application.forcedGPUConfigDefaultValue = true;
        	return 0;
        }
        
        mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, R66Egl.context_attrs);

        if (holder == null || holder.getSurface().isValid() == false || mEglContext == null) {
        	R66Application.forcedGPUConfigDefaultValue = true;
        	return 0;
        }
        
        // eglMakeCurrent needs a surface and glGetString needs a current context, so a window
        // surface is first made on the view's holder.
        mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, holder, null);

        if (mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE) {
        	R66Log.error(GpuConfigActivity.class, "R66Egl.createSurface(): eglCreateWindowSurface failed.");
            R66Application.forcedGPUConfigDefaultValue = true;			
        	return 0;
        }

		if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
			R66Log.error(GpuConfigActivity.class, "R66Egl.createSurface(): eglMakeCurrent failed.");
            R66Application.forcedGPUConfigDefaultValue = true;	        	
        	return 0;
		}		

        GL10 _gl = null;
        
        if (mEglContext != null) {
        	_gl = (GL10) mEglContext.getGL();
        }
        
        String gl_renderer = null;
        
        if (_gl != null) {
        	gl_renderer = _gl.glGetString(GL10.GL_RENDERER);
        }       
        
        String  gpu = "";
        
        // Lowercasing gives getGPUAntialiasingValue a case-insensitive renderer name; a missing or
        // empty name falls back to 0 with the forced flag set.
        if (gl_renderer != null) {
        	gpu = gl_renderer.toLowerCase();
        }
        
        R66Log.debug(GpuConfigActivity.class, "Gpu renderer: " + gpu, new Object[0]);
        
        if (gpu == null || gpu.equals("")) {
            R66Application.forcedGPUConfigDefaultValue = true;            
        	return 0;        	
        }
        
        return R66Application.getGPUAntialiasingValue(gpu);
	}
    
	/**
	 * Called from surfaceChanged; only the first call starts the probe task.
	 */
	public void createEgl(SurfaceHolder holder) {	
		if (mProbeStarted) {
			return;
		}
		mProbeStarted = true;
		GetGpuConfig ggc = new GetGpuConfig();
		ggc.execute(holder);		
	}
	
	/**
	 * Runs gpuRenderer off the UI thread, then on the UI thread stores its result and triggers
	 * teardown and the move to the main map.
	 */
	class GetGpuConfig extends AsyncTask<SurfaceHolder, Void, Integer> {

		ProgressDialog mProgress;

		@Override
		public void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(SurfaceHolder... surface) {
			return gpuRenderer(surface[0]);
		}

		@Override
		public void onPostExecute(Integer result) {

			// The result is stored even when it is the forced 0. The magnetic-field receiver
			// checks whether this key is present to choose MainMapActivity over MapActivity.
			SharedPreferences prefs = GpuConfigActivity.this.getSharedPreferences(R66_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();					
			edit.putInt(R66_EGL_ATTRIBUTE, result);
			edit.commit();
			
			// gpuTypeNotSet is cleared only for a real probe result, so a fallback leaves it set.
			if (!R66Application.forcedGPUConfigDefaultValue) {
				R66Application.gpuTypeNotSet = false;
			}
			
			if (customView != null) {
				customView.destroySurface();
			}
			
		}
	}	
	
	/**
	 * Unbinds and destroys the surface, then the context, then terminates the display, nulling
	 * each field. It starts the main map whether or not the probe succeeded.
	 */
	public void destroyEgl() {
		
        if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = null;
        }

        if (mEglContext != null) {
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEglContext = null;
        }

        if (mEglDisplay != null) {
            mEgl.eglTerminate(mEglDisplay);
            mEglDisplay = null;
        }		
        
        mEgl = null;
        
        startApplication();
	}
	
	private void startApplication() {
		
        Intent i = new Intent(GpuConfigActivity.this, MainMapActivity.class);
    	// CLEAR_TOP plus finish keeps this probe screen out of the back stack.
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        GpuConfigActivity.this.finish();		
	}
    
   /**
    * Delegates to R66EglConfigChooser for the current display; a null result makes gpuRenderer
    * fall back to 0.
    */
   private EGLConfig chooseBestConfig() {
    	
    	BaseEglConfigChooser eglConfigChooser = new R66EglConfigChooser(mEgl, mEglDisplay);        
        EGLConfig eglConfig = eglConfigChooser.chooseConfig();
        
    	return eglConfig;    	
   }
	
}
