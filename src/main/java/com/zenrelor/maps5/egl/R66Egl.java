/*
 * Wraps EGL10 setup for one OpenGL ES 2 rendering context. initialize picks a display, config and
 * context, or copies them from the instance given to the constructor. createSurface binds a window
 * surface from a SurfaceHolder or SurfaceTexture, and makeCurrent/doneCurrent bracket each frame
 * with a buffer swap. destroySurface and finish tear things down, so the expected order is
 * initialize, createSurface, makeCurrent/doneCurrent pairs, destroySurface, then finish. On the
 * first successful surface creation in the process, the native engine's requirement list is
 * checked against the chosen config, the measured values are sent back, and a failing mandatory
 * entry posts a dialog on the UI thread.
 */
package com.zenrelor.maps5.egl;

import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.app.R66DialogIds;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.StreamWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class R66Egl {
	/**
	 * Preference file and key under which updateGPUAntialiasingValue stores the result 4.
	 */
	private static final String R66_PREFERENCES = "r66.preferences";

	private static final String R66_EGL_ATTRIBUTE = "r66.egl.attribute";

	private static final String TAG = "R66Egl.java";
	
	/**
	 * Channel bit sizes of mEglConfig, set in initialize only when this instance creates its own
	 * context; an instance built with a shared R66Egl keeps them at zero.
	 */
	protected int mRedSize;
	protected int mGreenSize;
	protected int mBlueSize;
	protected int mAlphaSize;
	/**
	 * Alpha bits of mEglConfig888, or 0 when no such config was found or this instance shares
	 * another's handles.
	 */
	protected int mAlphaChannelSize; 
	protected int mDepthSize;
	protected int mStencilSize;
	
	EGLDisplay mEglDisplay;
	EGLContext mEglContext;
	EGLSurface mEglSurface;
	/**
	 * Candidates from getBestConfig(true) and getBestConfig(false); a non-null 888 candidate
	 * replaces the chooseConfig result in mEglConfig.
	 */
	EGLConfig mEglConfig656;
	EGLConfig mEglConfig888;
	EGLConfig mEglConfig;

	/**
	 * One requirement record from the native engine: parameter holds one of the E* codes and
	 * [minimumValue, maximumValue] is the accepted range. checkOGLRequirement fills value and
	 * available.
	 */
	class TRequirement {
		public final static byte EInvalidParameter = 0;
		public final static byte EOpenGlesMajorVersion = 1;
		public final static byte EOpenGlesMinorVersion = 2;
		public final static byte EColorSize = 3;
		public final static byte EDepthSize = 4;
		public final static byte EStencilSize = 5;
		public final static byte ESampleBuffers = 6;
		public final static byte ESamples = 7;
		public final static byte ESwapBufferPreserved = 8;
		public final static byte EGlParameterLast = 9;

		public TRequirement() {
			available = false;
		}

		/**
		 * Reads five 4-byte ints in the buffer's byte order, 20 bytes per record, and only 1
		 * counts as mandatory. Too few remaining bytes makes ByteBuffer throw, which
		 * checkOGLRequirements catches.
		 */
		public void readFromBuffer(ByteBuffer buffer) throws UnsupportedEncodingException {
			parameter = buffer.getInt();
			minimumValue = buffer.getInt();
			maximumValue = buffer.getInt();
			optimalValue = buffer.getInt();
			mandatory = (buffer.getInt() == 1) ? true : false;
		}

		public int parameter;
		public int minimumValue;
		public int maximumValue;
		public int optimalValue;
		public boolean mandatory;
		public boolean available;
		public int value;
	};

	public boolean oglRequirementsAreSatisfied() {
		return bOGLRequirementsAreSatisfied;
	}

	/**
	 * Per instance and true until the one instance that runs the check finds a mandatory
	 * requirement unmet; other instances keep true because the checked flag below is static.
	 */
	private boolean bOGLRequirementsAreSatisfied = true;
	private static boolean bCheckedOGLRequirements = false;

	R66Egl mSharedEgl = null;

	/**
	 * A non-null sharedEgl must already be initialized, because initialize copies its EGL handles
	 * instead of creating new ones.
	 */
	public R66Egl(R66Egl sharedEgl) {
		mSharedEgl = sharedEgl;
	}

	private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	/**
	 * Attribute list for eglCreateContext that asks for an OpenGL ES 2 context, terminated by
	 * EGL_NONE.
	 */
	public final static int[] context_attrs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

	EGL10 mEgl = null;
	
	public void initialize() {

		// Sharing copies display, context and config but not the surface, the 656/888 configs or
		// the channel sizes, so this instance still creates its own surface on the shared context.
		if (mSharedEgl != null) {
			mEgl = mSharedEgl.mEgl;
			mEglDisplay = mSharedEgl.mEglDisplay;
			mEglContext = mSharedEgl.mEglContext;
			mEglConfig = mSharedEgl.mEglConfig;
		} else {
			// Get the EGL10 interface.
			mEgl = (EGL10) EGLContext.getEGL();

			// Get the default display.
			mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			// Initialize EGL.
			int[] version = new int[2];
			mEgl.eglInitialize(mEglDisplay, version);

			// Set EGL configuration.
			BaseEglConfigChooser eglConfigChooser = new R66EglConfigChooser(mEgl, mEglDisplay);						
			// Kept only as a fallback; it is overwritten below whenever getBestConfig(false)
			// returns a config.
			mEglConfig = eglConfigChooser.chooseConfig();
			
			// get best config for 565
			mEglConfig656 = eglConfigChooser.getBestConfig(true);
			
			// get best config for 888
			mEglConfig888 = eglConfigChooser.getBestConfig(false);
			
			// use 888 as default
			if(mEglConfig888!=null)
				mEglConfig = mEglConfig888;

			// With no usable config, the code logs why (query failure, zero configs, or each
			// supported config's channel sizes) and then throws, so no context is created.
			if (mEglConfig == null) {
				R66Log.error(R66Egl.class, "ERROR! No matching EGL configuration found on device !!");
				
				Integer count = eglConfigChooser.getSupportedConfigsCount();
				// A null count means the config query itself failed, so the chooser's EGL error is
				// logged instead.
				if(count == null) {
					R66Log.error(R66Egl.class, 
							"ERROR! Unable to retrieve supported EGL configurations (EGL error: " + eglConfigChooser.getEglError());
				} else if (count.intValue() == 0) {
					R66Log.warn(R66Egl.class, 
							"WARNING! Device returned NO supported EGL configuration!");					
				} else {
					R66Log.info(R66Egl.class, 
							"Device supports " + count + " EGL configurations");			
					EGLConfig[] configs = eglConfigChooser.getSupportedConfigs();
					int i = 0;
					for (EGLConfig config : configs) {
						R66Log.info(R66Egl.class, "EGLConfig(" + i + ") - "
								+ "RED: " + eglConfigChooser.getConfigAttribute(config, EGL10.EGL_RED_SIZE) + " "
								+ "GREEN:" + eglConfigChooser.getConfigAttribute(config, EGL10.EGL_GREEN_SIZE) + " "
								+ "BLUE:" + eglConfigChooser.getConfigAttribute(config, EGL10.EGL_BLUE_SIZE) + " "
								+ "ALPHA:" + eglConfigChooser.getConfigAttribute(config, EGL10.EGL_ALPHA_SIZE) + " "
								+ "DEPTH:" + eglConfigChooser.getConfigAttribute(config, EGL10.EGL_DEPTH_SIZE) + " "
								+ "STENCIL:" + eglConfigChooser.getConfigAttribute(config, EGL10.EGL_STENCIL_SIZE)
								);
						++i;
					}
				}
					
				// Propagates out of initialize; mEgl and mEglDisplay are already set at this
				// point, so isInitialized reports true.
				throw new IllegalArgumentException("No matching EGL configuration found on device !!");
			}		
			else
			{
				// These sizes feed getRGBASize; for example an 8/8/8/8 config gives 32.
				mAlphaSize = eglConfigChooser.getConfigAttribute(mEglConfig, EGL10.EGL_ALPHA_SIZE);
				mRedSize = eglConfigChooser.getConfigAttribute(mEglConfig, EGL10.EGL_RED_SIZE);
				mGreenSize = eglConfigChooser.getConfigAttribute(mEglConfig, EGL10.EGL_GREEN_SIZE);
				mBlueSize = eglConfigChooser.getConfigAttribute(mEglConfig, EGL10.EGL_BLUE_SIZE);
				
				mAlphaChannelSize = 0;
				if(mEglConfig888!=null) {
					mAlphaChannelSize = 
						eglConfigChooser.getConfigAttribute(mEglConfig888, EGL10.EGL_ALPHA_SIZE);		
				}
			}

			// EGL_NO_CONTEXT as the share argument means this context shares no GL objects with
			// any other context.
			mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, context_attrs);

			if (mEglContext == null || mEglContext == EGL10.EGL_NO_CONTEXT) {
				throw new RuntimeException("R66Egl.initialize() - createContext failed");
			}

			// The surface is created later by createSurface once a window exists.
			mEglSurface = null;

		}

	} // initialize

	/**
	 * True from initialize until finish clears mEgl.
	 */
	public boolean isInitialized() {
		return (mEgl != null);
	}

	public boolean hasValidSurface() {
		return (mEglSurface != null);
	}

	/**
	 * Destroys the context and terminates the display held by this instance even when they were
	 * copied from a shared instance. mEglSurface is left untouched; destroySurface handles that.
	 */
	public void finish() {

		if (mEglContext != null) {
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEglContext = null;
		}

		if (mEglDisplay != null) {
			mEgl.eglTerminate(mEglDisplay);
			mEglDisplay = null;
		}

		mEgl = null;

	}

	/**
	 * Returns null when mEgl is null, the window surface cannot be created, or binding fails after
	 * a context rebuild; otherwise it returns the GL interface of the now-current context.
	 */
	public GL createSurface(SurfaceHolder surfaceHolder) {

		GL gl = null;

		if (mEgl != null) {
			log("R66Egl.createSurface(): mEgl.eglMakeCurrent(EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE) begin ...");
			// Unbinds everything before the old surface is destroyed, and clears the static
			// currentSurface so the next makeCurrent binds again.
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			currentSurface = null;
			log("R66Egl.createSurface(): mEgl.eglMakeCurrent(EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE) end!");

			if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				log("R66Egl.createSurface(): destroy old EGL surface!");
			}

			// Create the window surface.
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, surfaceHolder, null);

			if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
				log("R66Egl.createSurface(): mEgl.eglCreateWindowSurface() succeded!");

				// Make the context current.
				log("R66Egl.createSurface(): mEgl.eglMakeCurrent(mEglSurface, mEglSurface) begin ...");
				// On the first bind failure the context is rebuilt from scratch and the bind is
				// tried once more.
				if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
					log("R66Egl.createSurface(): eglMakeCurrent failed : " + mEgl.eglGetError());

					if (!reInitializeEglContext()) {
						R66Log.error(this, "R66Egl.createSurface(SurfaceHolder): createContext failed");
						return gl;
					} 
					
					if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
						int eglError = mEgl.eglGetError();
						log("R66Egl.createSurface(): eglMakeCurrent[2] failed : " + eglError);

						// A lost context on the retry is not reported as an error; null is
						// returned either way.
						if (eglError != EGL11.EGL_CONTEXT_LOST) {
							R66Log.error(this, "R66Egl.createSurface(SurfaceHolder): eglMakeCurrent failed");
						}
						return gl;
					} // if
				} // if

				// check MSAA settings
				if( R66Application.gpuTypeNotSet && R66Application.forcedGPUConfigDefaultValue ) // check this only if we are using the default value
				{
					
					// Runs only while both application flags are true, and
					// updateGPUAntialiasingValue clears gpuTypeNotSet, so this happens at most
					// once per process.
					updateGPUAntialiasingValue();
				}

				log("R66Egl.createSurface(): mEgl.eglMakeCurrent(mEglSurface, mEglSurface) end!");

				// Get the GL interface that corresponds to our active EGL context.
				gl = mEglContext.getGL();
				// The static flag is set before the check, so only the first successful
				// createSurface on any instance checks requirements, and a check that throws is
				// not repeated.
				if (!bCheckedOGLRequirements) {
					bCheckedOGLRequirements = true;
					if (!checkOGLRequirements()) {
						bOGLRequirementsAreSatisfied = false;
						// The dialog goes through the UI handler and is skipped when no map
						// activity exists. gl is still returned, so callers must consult
						// oglRequirementsAreSatisfied.
						R66Application.getInstance().getUIHandler().post(new Runnable() {
							public void run() {
								MainMapActivity mapActivity = Native.getMapActivity();
								if (mapActivity != null) {
									mapActivity.hideProgressDialog();
									mapActivity.safeShowDialog(R66DialogIds.DLG_MIN_REQUIREMENTS_NOT_SATISFIED);
								}
							}
						});
					}
				}

			} else {
				R66Log.error(this, "R66Egl.createSurface(SurfaceHolder): createWindowSurface failed");
			}

		} // if

		return gl;

	} // createSurface

	/**
	 * Same sequence as the SurfaceHolder overload, only the native window type differs; keep the
	 * two in step.
	 */
	public GL createSurface(SurfaceTexture nativeWindow) {

		GL gl = null;

		if (mEgl != null) {
			log("R66Egl.createSurface(): mEgl.eglMakeCurrent(EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE) begin ...");
			// Unbinds first so the old surface is not current when it is destroyed, and clears
			// currentSurface for the next makeCurrent.
			mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			currentSurface = null;
			log("R66Egl.createSurface(): mEgl.eglMakeCurrent(EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE) end!");

			if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				log("R66Egl.createSurface(): destroy old EGL surface!");
			}

			// Create the window surface.
			mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, nativeWindow, null);

			if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {

				log("R66Egl.createSurface(): mEgl.eglCreateWindowSurface() succeded!");

				// Make the context current.
				log("R66Egl.createSurface(): mEgl.eglMakeCurrent(mEglSurface, mEglSurface) begin ...");
				// Same recovery as the SurfaceHolder overload: rebuild the context once, then
				// retry the bind.
				if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
					log("R66Egl.createSurface(): eglMakeCurrent failed : " + mEgl.eglGetError());

					if (!reInitializeEglContext()) {
						R66Log.error(this, "R66Egl.createSurface(SurfaceTexture): createContext failed");
						return gl;
					} 
					
					if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
						int eglError = mEgl.eglGetError();
						log("R66Egl.createSurface(): eglMakeCurrent[2] failed : " + eglError);

						if (eglError != EGL11.EGL_CONTEXT_LOST) {
							R66Log.error(this, "R66Egl.createSurface(SurfaceTexture): eglMakeCurrent failed");
						}
						return gl;
					} // if

				} // if
				
				// check MSAA settings
				if( R66Application.gpuTypeNotSet && R66Application.forcedGPUConfigDefaultValue ) // check this only if we are using the default value
				{
					updateGPUAntialiasingValue();
				}

				log("R66Egl.createSurface(): mEgl.eglMakeCurrent(mEglSurface, mEglSurface) end!");

				// Get the GL interface that corresponds to our active EGL context.
				gl = mEglContext.getGL();
				// Shares the static flag with the other overload, so whichever runs first performs
				// the only check.
				if (!bCheckedOGLRequirements) {
					bCheckedOGLRequirements = true;
					if (!checkOGLRequirements()) {
						bOGLRequirementsAreSatisfied = false;
						R66Application.getInstance().getUIHandler().post(new Runnable() {
							public void run() {
								MainMapActivity mapActivity = Native.getMapActivity();
								if (mapActivity != null) {
									mapActivity.hideProgressDialog();
									mapActivity.safeShowDialog(R66DialogIds.DLG_MIN_REQUIREMENTS_NOT_SATISFIED);
								}
							}
						});
					}
				}

			} else {
				R66Log.error(this, "R66Egl.createSurface(SurfaceTexture): createWindowSurface failed");
			}

		} // if

		return gl;

	} // createSurface

	/**
	 * Uses the current mEglConfig and creates no shared context. Only this instance's mEglContext
	 * is replaced; another instance that copied the old context keeps its own reference.
	 */
	private boolean reInitializeEglContext() {
		// Destroys the current context and creates a new one
		if (mEglContext != null) {
			mEgl.eglDestroyContext(mEglDisplay, mEglContext);
			mEglContext = null;
		}

		mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, context_attrs);

		return (mEglContext != null && mEglContext != EGL10.EGL_NO_CONTEXT);
	} // reInitializeEglContext

	/**
	 * Static, so it records the last surface bound by makeCurrent on any instance. createSurface
	 * and destroySurface clear it, so the next makeCurrent binds again.
	 */
	private static EGLSurface currentSurface = null;

	/**
	 * Binds only when the static currentSurface differs from this instance's surface. For example,
	 * after A.makeCurrent sets it to A's surface, B.makeCurrent sees a mismatch and rebinds.
	 * Returns false when mEgl is null, the bind fails, or an exception occurs.
	 */
	public boolean makeCurrent() {
		boolean ret = false;
		Exception make_current_exception = null;

		try {
			log("R66Egl.makeCurrent(): begin ...");

			if (mEgl == null) {
				log("R66Egl.makeCurrent(): mEgl == null!");
			} else {
				if (currentSurface != mEglSurface) {
					log("R66Egl.makeCurrent(): mEgl.eglMakeCurrent(mEglSurface, mEglSurface) begin ...");
					if (!mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
						log("R66Egl.makeCurrent(): mEgl.eglMakeCurrent(mEglSurface, mEglSurface) failed!");
						// currentSurface keeps its old value, so the next call tries the bind
						// again.
						return ret;
					}
					currentSurface = mEglSurface;

					log("R66Egl.makeCurrent(): mEgl.eglMakeCurrent(mEglSurface, mEglSurface) end!");
				}
				ret = true;
				log("R66Egl.makeCurrent(): end!");
			}
		} catch (Exception e) {
			// Exceptions are turned into a false return and logged as an error below, so callers
			// only see the boolean.
			ret = false;
			make_current_exception = e;
		}

		if (make_current_exception != null) {
			R66Log.error(this, "R66Egl.makeCurrent(): make_current_exception = " 
					+ make_current_exception.getMessage());
		}

		return ret;

	} // makeCurrent

	/**
	 * Returns false when mEgl or the surface is null or the swap fails. While the app is exiting
	 * it skips the swap and returns true.
	 */
	public boolean doneCurrent() {
		boolean ret = false;
		log("R66Egl.doneCurrent(): begin ...");

		if (mEgl == null || mEglSurface == null) {
			log("R66Egl.doneCurrent(): mEgl == null || mEglSurface == null!");
		} else {
			log("R66Egl.doneCurrent(): mEgl.eglWaitGL() begin ...");
			log("R66Egl.doneCurrent(): mEgl.eglWaitGL() end!");
			ret = true;

			// Swap the buffers.
			log("R66Egl.doneCurrent(): mEgl.eglSwapBuffers(mEglDisplay, mEglSurface) begin ...");
			// Skips eglSwapBuffers during app exit.
			if (!Native.isExitingApp()) {
				ret = mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
			}		
			log("R66Egl.doneCurrent(): mEgl.eglSwapBuffers(mEglDisplay, mEglSurface) end! ret = " + ret);

			// A failed swap clears currentSurface so the next makeCurrent calls eglMakeCurrent
			// instead of trusting the cached binding.
			if (!ret) {
				// forces the next makeCurrent() to bind the surface again
				currentSurface = null;
			}

		} // if

		return ret;

	} // doneCurrent

	/**
	 * currentSurface is cleared when the surface is destroyed. The check on EGL_NO_SURFACE leaves such a handle in
	 * mEglSurface.
	 */
	public void destroySurface() {
		// Unbinds before destroying, so the surface is no longer current when it is released.
		if (mEgl != null && mEglSurface != null) {
			if (mEglSurface != EGL10.EGL_NO_SURFACE) {
				log("R66Egl.destroySurface(): mEgl.eglMakeCurrent(EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE) begin ...");
				mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				log("R66Egl.destroySurface(): mEgl.eglMakeCurrent(EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE) end!");

				mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
				log("R66Egl.destroySurface(): mEgl.eglDestroySurface(mEglDisplay, mEglSurface) end!");

				mEglSurface = null;
				currentSurface = null;
			}
		}

	} // destroySurface

	/**
	 * Discards every message, but its arguments are still evaluated, so calls inside them such as
	 * mEgl.eglGetError() still run.
	 */
	private void log(String log_string) {
		// logging is disabled
	}

	/**
	 * Measures one parameter, stores it in value and available, and returns false only when the
	 * measurement lies outside the inclusive [minimumValue, maximumValue] range or for
	 * ESwapBufferPreserved. An unreadable value or an unknown code leaves available false and
	 * returns true.
	 */
	public boolean checkOGLRequirement(TRequirement oglRequirement) {
		boolean returnValue = true;
		switch (oglRequirement.parameter) {
		case TRequirement.EOpenGlesMajorVersion:
			GL gl = mEglContext.getGL();
			if (gl != null && gl instanceof GL10) {
				gl = (GL10) gl;
				String version = ((GL10) gl).glGetString(GL10.GL_VERSION);
				if (version != null && version.length() > 0) {
					// The major version is the run of digits just before the first '.'. In "OpenGL
					// ES 3.2" the dot is at 11, the walk left stops at the space at 9, start
					// becomes 10, and the major is "3".
					int dotPos = version.indexOf('.'); 
					if (dotPos > 0) {
						int start;
						for (start = dotPos - 1; start >= 0; --start) {
							if (version.charAt(start) < '0' || version.charAt(start) > '9') {
								break;
							}
						}
						++start;
						// start equals dotPos when no digit precedes the dot, and then the value
						// stays unavailable.
						if (start < dotPos) {
							String major = version.substring(start, dotPos);
							try {
								int nMajor = Integer.parseInt(major);
								oglRequirement.value = nMajor;
								oglRequirement.available = true;
								R66Log.debug(this, "checkOGLRequirement(TRequirement.EOpenGlesMajorVersion): " + nMajor);
								if (nMajor < oglRequirement.minimumValue || nMajor > oglRequirement.maximumValue) {
									returnValue = false;
								}
							} catch (NumberFormatException e) {
								R66Log.error(this, "checkOGLRequirement(TRequirement.EOpenGlesMajorVersion): " + e.toString());
							}
						}
					}
				}
			}
			break;
		case TRequirement.EOpenGlesMinorVersion:
			gl = mEglContext.getGL();
			if (gl != null && gl instanceof GL10) {
				gl = (GL10) gl;
				String version = ((GL10) gl).glGetString(GL10.GL_VERSION);
				if (version != null && version.length() > 0) {
					int dotPos = version.indexOf('.'); 
					// Pre-increment moves dotPos to the first character after '.' and requires
					// that one exists.
					if (dotPos > 0 && ++dotPos < version.length()) {
						int end;
						for (end = dotPos; end < version.length(); ++end) {
							if (version.charAt(end) < '0' || version.charAt(end) > '9') {
								break;
							}
						}
						// For "OpenGL ES 3.2 V@" the scan starts at 12 and stops at the space at
						// 13, giving minor "2"; no digit after the dot leaves it unavailable.
						if (end > dotPos) {
							try {
								String minor = version.substring(dotPos, end);
								int nMinor = Integer.parseInt(minor);
								oglRequirement.value = nMinor;
								oglRequirement.available = true;
								R66Log.debug(this, "checkOGLRequirement(TRequirement.EOpenGlesMinorVersion): " + nMinor);
								if (nMinor < oglRequirement.minimumValue || nMinor > oglRequirement.maximumValue) {
									returnValue = false;
								}
							} catch (NumberFormatException e) {
								R66Log.error(this, "checkOGLRequirement(TRequirement.EOpenGlesMinorVersion): " + e.toString());
							}
						}
					}
				}
			}
			break;
		case TRequirement.EColorSize:
			int[] r = new int[1];
			int[] g = new int[1];
			int[] b = new int[1];
			if (mEgl.eglGetConfigAttrib(mEglDisplay, mEglConfig, EGL10.EGL_RED_SIZE, r)
					&& mEgl.eglGetConfigAttrib(mEglDisplay, mEglConfig, EGL10.EGL_GREEN_SIZE, g)
					&& mEgl.eglGetConfigAttrib(mEglDisplay, mEglConfig, EGL10.EGL_BLUE_SIZE, b)) {

				// Alpha is excluded from the sum: an 8/8/8 config gives 24 and a 5/6/5 config
				// gives 16.
				int colorSize = r[0] + g[0] + b[0];

				oglRequirement.value = colorSize;
				oglRequirement.available = true;
				R66Log.debug(this, "checkOGLRequirement(TRequirement.EColorSize): " + colorSize);
				if (colorSize < oglRequirement.minimumValue || colorSize > oglRequirement.maximumValue) {
					returnValue = false;
				}
			}
			break;
		case TRequirement.EDepthSize:
			int[] depthSize = new int[1];
			// This and the following cases read attributes of mEglConfig, the config the context
			// was created with.
			if (mEgl.eglGetConfigAttrib(mEglDisplay, mEglConfig, EGL10.EGL_DEPTH_SIZE, depthSize)) {
				R66Log.debug(this, "checkOGLRequirement(TRequirement.EDepthSize): " + depthSize[0]);
				oglRequirement.value = depthSize[0];
				oglRequirement.available = true;
				if (depthSize[0] < oglRequirement.minimumValue || depthSize[0] > oglRequirement.maximumValue) {
					returnValue = false;
				}
			}
			break;
		case TRequirement.EStencilSize:
			int[] stencilSize = new int[1];
			if (mEgl.eglGetConfigAttrib(mEglDisplay, mEglConfig, EGL10.EGL_STENCIL_SIZE, stencilSize)) {
				R66Log.debug(this, "checkOGLRequirement(TRequirement.EStencilSize): " + stencilSize[0]);
				oglRequirement.value = stencilSize[0];
				oglRequirement.available = true;
				if (stencilSize[0] < oglRequirement.minimumValue || stencilSize[0] > oglRequirement.maximumValue) {
					returnValue = false;
				}
			}
			break;
		case TRequirement.ESampleBuffers:
			int[] sampleBuffers = new int[1];
			if (mEgl.eglGetConfigAttrib(mEglDisplay, mEglConfig, EGL10.EGL_SAMPLE_BUFFERS, sampleBuffers)) {
				R66Log.debug(this, "checkOGLRequirement(TRequirement.ESampleBuffers): " + sampleBuffers[0]);
				oglRequirement.value = sampleBuffers[0];
				oglRequirement.available = true;
				if (sampleBuffers[0] < oglRequirement.minimumValue || sampleBuffers[0] > oglRequirement.maximumValue) {
					returnValue = false;
				}
			}
			break;
		case TRequirement.ESamples:
			int[] samples = new int[1];
			if (mEgl.eglGetConfigAttrib(mEglDisplay, mEglConfig, EGL10.EGL_SAMPLES, samples)) {
				R66Log.debug(this, "checkOGLRequirement(TRequirement.ESamples): " + samples[0]);
				oglRequirement.value = samples[0];
				oglRequirement.available = true;
				if (samples[0] < oglRequirement.minimumValue || samples[0] > oglRequirement.maximumValue) {
					returnValue = false;
				}
			}
			break;
		// Never measured and always failing, so only its mandatory flag decides whether it blocks
		// startup.
		case TRequirement.ESwapBufferPreserved:
			oglRequirement.available = false;
			returnValue = false;
			break;
		}
		return returnValue;
	}

	/**
	 * The native array is an int count followed by count 20-byte records. The method returns false
	 * at the first failing mandatory record, before anything is sent back. Failing optional
	 * records are still recorded and sent, and a null array or a count of zero or less returns
	 * true with nothing sent.
	 */
	public boolean checkOGLRequirements() {
		byte[] ogl = Native.JNIEngineGetOGLRequirements();
				
		if (ogl != null) {		
			ByteBuffer buff = ByteBuffer.wrap(ogl);
			// Native order must match the order in which the engine wrote the array.
			buff.order(ByteOrder.nativeOrder());
			int nItems = buff.getInt();
				
			if (nItems > 0) {
				ArrayList<TRequirement> oglRequirements = new ArrayList<TRequirement>(nItems);
				for (int i = 0; i < nItems; ++i) {
					try {
						TRequirement oglRequirement = new TRequirement();
						oglRequirement.readFromBuffer(buff);

						if (!checkOGLRequirement(oglRequirement) && oglRequirement.mandatory) {
							return false;
						}
						oglRequirements.add(oglRequirement);					
					} catch(Exception e) {
						// A bad record stops the loop; the records read so far are still sent, and
						// when there are none oglRequirementsToByteArray yields null.
						R66Log.error(this, "R66Egl.checkOGLRequirements(): " + e.toString());
						break;
					}
				}
				Native.JNISetOGLParameters(oglRequirementsToByteArray(oglRequirements));
			}
		}
		return true;
	}

	/**
	 * Output is an int count, then per item its parameter, an available flag of 1 or 0, and value
	 * only when available. For example, one available item plus one unavailable item gives 4 + 12
	 * + 8 = 24 bytes. Returns null for an empty list or on IOException.
	 */
	private static final byte[] oglRequirementsToByteArray(ArrayList<TRequirement> oglRequirements) {
		int nItems = oglRequirements.size();
		if (nItems > 0) {
			ByteArrayOutputStream buffer = null;
			try {
				buffer = new ByteArrayOutputStream();

				// Written in native order to match the layout the engine reads back.
				StreamWriter serializer = StreamWriter.getWriter(buffer, ByteOrder.nativeOrder());
				serializer.writeInt(nItems);

				for (int i = 0; i < nItems; ++i) {
					TRequirement item = oglRequirements.get(i);
					serializer.writeInt(item.parameter);

					serializer.writeInt((item.available) ? 1 : 0);
					if (item.available) {
						serializer.writeInt(item.value);
					}

				}
				return buffer.toByteArray();

			} catch (IOException e) {
				R66Log.error(R66Egl.class, "Error while serializing landmark!", e);
			} finally {
				if (buffer != null) {
					try {
						buffer.close();
					} catch (IOException e) {
						// buffer closing error, ignoring it
					}
				}
			}
		}
		return null;
	}

	
	/**
	 * Alpha bits of the 888 config; zero when none was found.
	 */
	public int getAlphaChannelSize() {
		return mAlphaChannelSize;
	}
	
	/**
	 * Sum of all four channel sizes, for example 5+6+5+0 = 16 for a 565 config.
	 */
	public int getRGBASize() {
		R66Log.debug(this, "getRGBASize() = " + (mRedSize + mGreenSize + mBlueSize + mAlphaSize));
		return mRedSize + mGreenSize + mBlueSize + mAlphaSize;
	}
	
	/**
	 * Wraps eglGetConfigAttrib for this instance's display, returning null when the query fails
	 * instead of a possibly stale 0.
	 */
	private Integer getConfigAttribute(EGLConfig eglConfig, int attribute) {
		int[] value = new int[1];
		boolean bResult = mEgl.eglGetConfigAttrib(
				mEglDisplay, eglConfig, attribute, value);
		
		return (bResult ? new Integer(value[0]) : null);
	} // getConfigAttribute
		
	/**
	 * Must run with the context current, since it queries GL_RENDERER. gpuTypeNotSet is cleared
	 * first, so it runs once even when the renderer string is empty. forcedGPUConfigDefaultValue
	 * is cleared only when a renderer name was read.
	 */
	private void updateGPUAntialiasingValue() {
			R66Application.gpuTypeNotSet = false;
			
			String renderer = "";
			if( mEglContext.getGL()!=null && ((GL10)mEglContext.getGL()).glGetString(GL10.GL_RENDERER)!=null )
				renderer = ((GL10)mEglContext.getGL()).glGetString(GL10.GL_RENDERER).toLowerCase();
			
			if( !renderer.equals("") ) {
				R66Application.forcedGPUConfigDefaultValue = false;
				
				// The renderer is lowercased before lookup; any result other than 4 is not stored
				// and leaves the preference as it was.
				final int result = R66Application.getGPUAntialiasingValue(renderer);
				
				// update preferences only when result is 4, otherwise leave it as is
				if (result == 4) {
					// The preference write is queued to the UI thread and committed there.
					AppUtils.runOnUIThread(new Runnable() {
						public void run() {
							SharedPreferences prefs = R66Application.getInstance().
								getSharedPreferences(R66_PREFERENCES, 0);

							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt(R66_EGL_ATTRIBUTE, result);
							editor.commit();
						}
					});
				}

			}			
		} // updateGPUAntialiasingValue
		
} // R66Egl
