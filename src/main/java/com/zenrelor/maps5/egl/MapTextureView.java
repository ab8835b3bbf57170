/*
 * Drives the native map engine's EGL surface from TextureView lifecycle callbacks. On
 * availability, resize, or a frame update without a valid EGL surface, work runs through
 * EngineCall tasks. These create the EGL surface, reinitializing the native engine once if
 * creation returns null, and pass size and orientations to the engine. Destruction stops rendering
 * and releases the surface. Nothing reaches the engine until the application reports it
 * initialized. After each resize sent to the engine, registered observers receive the new width
 * and height.
 */
package com.zenrelor.maps5.egl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.config.AppConfig;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.IMapViewObserver;
import com.zenrelor.maps5.map.MainMapActivity;

import java.util.ArrayList;
import java.util.List;

public class MapTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Read once at class initialization; if AppConfig cannot load its resource, the
     * RuntimeException fails loading this class.
     */
    private static final boolean IS_OPEN_GL = AppConfig.getInstance().useOpenGl();
    /**
     * Public lock shared with other code; the resize path below briefly enters it.
     */
    public static Object redrawMonitor = new Object();
    private MainMapActivity map;
    /**
     * Set only when a size arrives before the engine is initialized or OpenGL requirements are
     * unmet; this class never reads them.
     */
    public int pendingWidth;
    public int pendingHeight;

    private R66Egl r66egl = null;
    /**
     * Marks that the next resize follows a fresh texture, so the engine's observers are notified
     * once; it is cleared inside that engine call.
     */
    private boolean bNewSurface = false;
    private List<IMapViewObserver> mapViewObservers = new ArrayList<IMapViewObserver>(1);
    /**
     * 0 means no orientation recorded yet; see setOrientation.
     */
    private int orientation = 0;

    public MapTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Non-opaque, so whatever lies behind the view shows through transparent map pixels.
        setOpaque(false);
        setAlpha(0.99f);
        setBackgroundResource(0);
        setSurfaceTextureListener(this);
    }

    public void setMap(MainMapActivity map) {
        this.map = map;
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        R66Log.debug(this, "MapTextureView.surfaceAvailable() width = " + width + ", height = " + height);

        // Before engine initialization, nothing happens here, not even the size update.
        if (R66Application.getInstance().isEngineInitialized()) {
            if (IS_OPEN_GL) {
                EngineCall<Boolean> call = new EngineCall<Boolean>() {
                    @Override
                    protected Boolean callEngine() {
                        // A null result is treated as a lost context: the native engine is
                        // reinitialized and creation is tried once more.
                        if (r66egl.createSurface(surface) == null) {
                            // Try to recover from EGL_CONTEXT_LOST error
                            handleContextLost();
                            r66egl.createSurface(surface);
                        }

                        return true;
                    }
                };

                call.execute();
            }

            // Set before the resize call so that call notifies the engine's observers for the new
            // surface.
            bNewSurface = true;
            // Reuses the resize path to push the initial size and orientations to the engine.
            onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        R66Log.debug(this, "MapTextureView.surfaceDestroyed()");

        if (R66Application.getInstance().isEngineInitialized()) {
            R66Log.debug(this, "MapView.surfaceDestroyed()");
            if (IS_OPEN_GL) {
                if (map != null) {
                    // Pending surface work is cancelled and the activity informed before the EGL
                    // surface is released.
                    map.cancelSurfaceChangedTask();
                    map.onSurfaceDestroyed();
                }

                EngineCall<Boolean> call = new EngineCall<Boolean>() {
                    @Override
                    protected Boolean callEngine() {
                        // Rendering stops before the surface is destroyed, so the engine does not
                        // draw into a released surface.
                        if (Native.JNIIsRendererActive()) {
                            Native.JNIStopRendering();
                        }

                        r66egl.destroySurface();
                        R66Application.getInstance().setIsSurfaceDestroyed(true);
                        return true;
                    }
                };

                call.execute();
            }
        }
        // Returning true tells TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
        R66Log.debug(this, "MapTextureView.sizeChanged() width = " + width + ", height = " + height);

        if (map != null) {
            map.cancelSurfaceChangedTask();
        }

        // Without an initialized engine or satisfied OpenGL requirements, the size is only
        // recorded.
        if (!R66Application.getInstance().isEngineInitialized() || !Native.getR66Egl().oglRequirementsAreSatisfied()) {
            pendingWidth = width;
            pendingHeight = height;
        } else {
            final int displayOrientation = (map != null) ? map.getMapOrientation() : 0;

            // Negative device orientations are clamped; for example, -1 becomes 0.
            final int physicalOrientation = (map != null)
                    ? Math.max(MainMapActivity.getDeviceOrientation(), 0)
                    : 0;


            EngineCall<Boolean> call = new EngineCall<Boolean>() {
                @Override
                protected Boolean callEngine() {
                    if ((r66egl != null) && !r66egl.hasValidSurface()) {
                        if (r66egl.createSurface(surface) == null) {
                            // Try to recover from EGL_CONTEXT_LOST error
                            handleContextLost();
                            r66egl.createSurface(surface);
                        }
                    }

                    // The engine draws only when the map activity is on top and the SD card is
                    // present; otherwise it takes the size without rendering.
                    if ((Native.getTopActivity() instanceof MainMapActivity) && R66Application.isSdCardPresent()) {
                        Native.JNISetEglSurface(width, height, displayOrientation, physicalOrientation);
                    }
                    else {
                        Native.JNISetEglSurfaceWithoutRendering(width, height, displayOrientation, physicalOrientation);
                    }

                    if (bNewSurface) {
                        Native.JNIEngineNotifyObservers();
                        bNewSurface = false;
                    }

                    return true;
                }
            };

            call.execute();

            if (R66Application.getInstance().getTopStackActivity() instanceof MainMapActivity) {
                // The empty block waits until no other thread holds redrawMonitor.
                synchronized (redrawMonitor) {
                }
            }

            R66Application.getInstance().setIsSurfaceDestroyed(false);
            if (R66Application.getInstance().wasScreenOff()) {
                R66Application.getInstance().setWasScreenOff(false);
            }

            // The latest size is stored globally; recreateSurface replays it.
            if (Native.surfaceWidth != width || Native.surfaceHeigth != height) {
                Native.surfaceWidth = width;
                Native.surfaceHeigth = height;
            }

            // Observers hear the size after the engine call has been issued.
            notifyObservers(width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        // Checked here to avoid an engine call on every frame, then checked again inside the call
        // when it runs.
        if ((r66egl != null) && !r66egl.hasValidSurface()) {
            EngineCall<Boolean> call = new EngineCall<Boolean>() {
                @Override
                protected Boolean callEngine() {
                    if ((r66egl != null) && !r66egl.hasValidSurface()) {
                        if (r66egl.createSurface(surface) == null) {
                            // Try to recover from EGL_CONTEXT_LOST error
                            handleContextLost();
                            r66egl.createSurface(surface);
                        }
                    }

                    return true;
                }
            };

            call.execute();
        }
    }

    private void notifyObservers(int width, int height) {
        // Iterates a copy, so observers may add or remove themselves inside surfaceReady without a
        // ConcurrentModificationException.
        List<IMapViewObserver> copy = new ArrayList<IMapViewObserver>(mapViewObservers);

        for (IMapViewObserver obs : copy) {
            obs.surfaceReady(width, height);
        }
    }

    private void handleContextLost() {
        // Order matters: tear down, reset the rendering area, then initialize again.
        Native.UnInitialize();
        Native.JNIResetRenderingArea();
        Native.Initialize();
    }

    public void addMapViewObserver(IMapViewObserver obs) {
        // Duplicates are ignored, so an observer is called once per resize.
        if (!mapViewObservers.contains(obs)) {
            mapViewObservers.add(obs);
        }
    }

    public void removeMapViewObserver(IMapViewObserver obs) {
        mapViewObservers.remove(obs);
    }

    public void setOrientation(int newOrientation) {
        if (R66Application.getInstance().isEngineInitialized()) {
            // The first call only records the value; for example, setting 1 then 2 stores 2 and
            // stops rendering. Any later call, even with the same value, stops rendering.
            if (orientation == 0) {
                orientation = newOrientation;
            } else {
                orientation = newOrientation;
                EngineCall<Boolean> call = new EngineCall<Boolean>() {
                    @Override
                    protected Boolean callEngine() {
                        Native.JNIStopRendering();
                        return true;
                    }
                };

                call.execute();
            }
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void setEgl(R66Egl egl) {
        this.r66egl = egl;
    }

    public void recreateSurface() {
        // Null when no texture is attached; otherwise replays availability with the last size
        // stored in Native.
        if (getSurfaceTexture() != null) {
            onSurfaceTextureAvailable(getSurfaceTexture(), Native.surfaceWidth, Native.surfaceHeigth);
        } else {
            R66Log.debug(this, "MapTextureView.recreateSurface(): getSurfaceTexture() returned null!");
        }
    }
}
