package com.zenrelor.maps5.egl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.config.AppConfig;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.IMapViewObserver;
import com.zenrelor.maps5.map.MainMapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a <code>SurfaceView</code> and delegates callbacks for surface created, changed and destroyed.
 */
public class MapView extends SurfaceView implements SurfaceHolder.Callback {

	/*
	 * When set, surfaceChanged() waits (bounded) on redrawMonitor for the new frame to be drawn after the surface has changed.
	 */
	private static boolean waitRedrawingAfterSurfaceChanged = false;

	/**
	 * This is read once when the class loads, so later config changes do not affect it.
	 */
	private static final boolean IS_OPEN_GL = AppConfig.getInstance().useOpenGl();

	/**
	 * Monitor used to wait for redrawing after a surface change.
	 */
	public static Object redrawMonitor = new Object();

	/**
	 * Reference to the <code>MainMapActivity</code> instance.
	 */
	private MainMapActivity map;

	/**
	 * Reference to the R66Egl implementation.
	 */
	private R66Egl r66egl = null;

	/**
	 * Flag which marks that a new surface has been created and that the observers should be notified.
	 */
	private boolean bNewSurface = false;

	/**
	 * Flag which denotes wether there is a valid surface for drawing.
	 */
	private boolean bValidSurface = false;

	/**
	 * List of observers for this <code>MapView</code>.
	 */
	private List<IMapViewObserver> mapViewObservers = new ArrayList<IMapViewObserver>(1);

	/**
	 * Current orientation of this <code>MapView</code>. Used for overriding <code>View</code>'s orientation.
	 */
	private int orientation = 0;

	/**
	 * Stores width, height and format of surface when the engine is not ready for it
	 * */
	public int pendingWidth;
	public int pendingHeight;
	public int pendingFormat;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		setFocusable(true);

        // An 8-bit alpha channel makes the surface translucent so its pixels can blend with views
        // behind it.
        if (Native.getR66Egl().getAlphaChannelSize() == 8)
        {
			holder.setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	public void setMap(final MainMapActivity map) {
		this.map = map;
	}

	/**
	 * set the value for the waitRedrawingAfterSurfaceChanged field
	 * */
	public static void setWaitRedrawingAfterSurfaceChanged(boolean value) {
		waitRedrawingAfterSurfaceChanged = value;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		R66Log.debug(this, "MapView.surfaceChanged() width = " + width + ", height = " + height);
		if (map != null) {
			// The pending surface-changed task is cancelled before the validity checks, so it is
			// dropped even when this call returns early.
			map.cancelSurfaceChangedTask();
		}

		if (!holder.getSurface().isValid()) {
			R66Log.warn(MapView.class, "WARNING! surfaceChanged() called with invalid surface! (returning)");
			return;
		}
		// Until the engine and OpenGL are ready, the size and format are only stored in the
		// pending fields. bValidSurface is left unchanged in that case.
		if (!R66Application.getInstance().isEngineInitialized() || !Native.getR66Egl().oglRequirementsAreSatisfied()) {
			pendingWidth = width;
			pendingHeight = height;
			pendingFormat = format;
			return;
		}

		log("MapView.surfaceChanged() begin ...");

		final int currentRotation;
		if (map != null) {
			currentRotation = map.getMapOrientation();
		} else {
			currentRotation = 0;
		}
		final int surfaceOrientation;
		if (map != null) {
			// Negative device orientations are clamped to 0.
			surfaceOrientation = Math.max(MainMapActivity.getDeviceOrientation(), 0);
		} else {
			surfaceOrientation = 0;
		}

		// update flag
		bValidSurface = true;

		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {

				log("MapView.surfaceChanged(): Native.JNISetEglSurface() ...");

				// The EGL surface is created here when surfaceCreated skipped it, for example
				// before engine init, or when it was destroyed.
				if (r66egl != null && !r66egl.hasValidSurface()) {
					// A null surface is treated as a lost context. The engine is reinitialized and
					// creation retried once, and the retry result is not checked.
					if (r66egl.createSurface(holder) == null) {
						log("MapView.surfaceCreated(): handleContextLost() ...");

						handleContextLost();
						r66egl.createSurface(holder);
					}
				}

				// Full rendering runs only with the map activity on top and an SD card present.
				// Otherwise the surface is set without drawing.
				if (Native.getTopActivity() instanceof MainMapActivity && R66Application.isSdCardPresent()) {
					Native.JNISetEglSurface(width, height, currentRotation, surfaceOrientation);
				} else {
					Native.JNISetEglSurfaceWithoutRendering(width, height, currentRotation, surfaceOrientation);
				}

				// bNewSurface is set by surfaceCreated, so engine observers are notified once per
				// new surface, on its first completed change.
				if (bNewSurface) {
					log("MapView.surfaceChanged(): Native.JNIEngineNotifyObservers() ...");

					Native.JNIEngineNotifyObservers();
					bNewSurface = false;
				}

				return Boolean.TRUE;
			}

		};
		call.execute();

		if (R66Application.getInstance().getTopStackActivity() instanceof MainMapActivity) {
			synchronized (redrawMonitor) {
				try {
					if (waitRedrawingAfterSurfaceChanged && !R66Application.getInstance().wasScreenOff()) {
						// The wait is bounded at 1500 ms and ends early on notify. It is skipped
						// right after the screen was off.
						redrawMonitor.wait(1500);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		R66Application.getInstance().setIsSurfaceDestroyed(false);
		if (R66Application.getInstance().wasScreenOff()) {
			R66Application.getInstance().setWasScreenOff(false);
		}

		// The static surface size is kept in step with the last accepted change.
		if (Native.surfaceWidth != width || Native.surfaceHeigth != height) {
			Native.surfaceWidth = width;
			Native.surfaceHeigth = height;
		}

		notifyObservers(width, height);
	}

	/**
	 * Notifies all of the observers for this surface that the surface is ready.
	 * 
	 * @param width
	 *            the new width
	 * @param height
	 *            the new height
	 */
	private void notifyObservers(int width, int height) {
		// Iterating a copy lets observers add or remove themselves from surfaceReady without
		// ConcurrentModificationException.
		List<IMapViewObserver> copy = new ArrayList<IMapViewObserver>(mapViewObservers);
		for (IMapViewObserver obs : copy) {
			obs.surfaceReady(width, height);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	public void surfaceCreated(final SurfaceHolder holder) {

		if (!holder.getSurface().isValid()) {
			R66Log.warn(MapView.class, "WARNING! surfaceCreated() called with invalid surface! (returning)");
			return;
		}
		// This returns before bNewSurface is set, so no observer notification follows for this
		// surface.
		if (!R66Application.getInstance().isEngineInitialized()) {
			return;
		}

		log("MapView.surfaceCreated() begin ...");

		if (IS_OPEN_GL) {
			EngineCall<Boolean> call = new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {

					log("MapView.surfaceCreated(): Native.getR66Egl().createSurface(holder) ...");

					if (r66egl.createSurface(holder) == null) {
						log("MapView.surfaceCreated(): handleContextLost() ...");

						handleContextLost();
						r66egl.createSurface(holder);
					}

					return Boolean.TRUE;
				}

			};
			call.execute();
		}
		// This is set even without OpenGL, and it is consumed by the next surfaceChanged that
		// reaches the engine.
		bNewSurface = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// turn this on only when engine has been initialized
		if (!R66Application.getInstance().isEngineInitialized())
			return;

		R66Log.debug(this, "MapView.surfaceDestroyed()");
		log("MapView.surfaceDestroyed() begin ...");

		if (IS_OPEN_GL) {
			if (map != null) {
				map.cancelSurfaceChangedTask();
				map.onSurfaceDestroyed();
			}
			// The flag is cleared before the engine call, so hasValidSurface() reports false
			// immediately.
			bValidSurface = false;

			EngineCall<Boolean> call = new EngineCall<Boolean>() {
				@Override
				protected Boolean callEngine() {

					// Rendering is stopped before the area is reset and the EGL surface destroyed.
					if (Native.JNIIsRendererActive()) {
						Native.JNIStopRendering();
					}
					log("MapView.surfaceChanged(): Native.JNIResetRenderingArea() ...");

					Native.JNIResetRenderingArea();
					r66egl.destroySurface();

					R66Application.getInstance().setIsSurfaceDestroyed(true);
					return Boolean.TRUE;
				}
			};
			call.execute();
		}

	}

	// Reinitializes the engine after the EGL surface could not be created.
	private void handleContextLost() {
		// The order is uninitialize, reset the area, then initialize, so the engine restarts with
		// no rendering area.
		Native.UnInitialize();
		Native.JNIResetRenderingArea();
		Native.Initialize();
	}

	/**
	 * Adds a {@link com.zenrelor.maps5.map.IMapViewObserver IMapViewObserver} to this MapView.
	 * 
	 * @param obs
	 *            the observer to add
	 */
	public void addMapViewObserver(IMapViewObserver obs) {
		// Duplicate observers are ignored, so each one is notified once.
		if (!mapViewObservers.contains(obs)) {
			mapViewObservers.add(obs);
		}
	}

	/**
	 * Remove the specified {@link com.zenrelor.maps5.map.IMapViewObserver IMapViewObserver} from this MapView.
	 * 
	 * @param obs
	 *            the observer to remove
	 */
	public void removeMapViewObserver(IMapViewObserver obs) {
		mapViewObservers.remove(obs);
	}

	private void log(String message) {
	}

	public void setOrientation(final int newOrientation) {
		if (!R66Application.getInstance().isEngineInitialized()) {
			return;
		}
		// Replacing the initial 0 only stores the value. Later changes also stop engine rendering.
		if (orientation == 0) {
			orientation = newOrientation;
			return;
		}

		orientation = newOrientation;
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				log("MapView.setOrientation(): Native.JNIStopRendering()");
				Native.JNIStopRendering();
				return Boolean.TRUE;
			}
		};
		call.execute();

	}

	public int getOrientation() {
		return orientation;
	}

	public void setEgl(R66Egl loadedInstance) {
		r66egl = loadedInstance;
	}

	public boolean hasValidSurface() {
		return bValidSurface;
	}
}
