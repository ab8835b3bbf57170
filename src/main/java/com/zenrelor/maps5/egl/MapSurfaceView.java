package com.zenrelor.maps5.egl;

import android.view.View;
import android.widget.RelativeLayout;

import com.zenrelor.maps5.map.IMapViewObserver;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.MapViewTouchListener;

/**
 * Abstract map render surface. The activity passed in is not kept here; subclasses store what they
 * need.
 */
public abstract class MapSurfaceView {

    /**
     * The map is drawn on a TextureView (MapSurfaceViewL14, the one MainMapActivity creates), so
     * the camera preview under it is a texture too.
     */
    public static final boolean USE_TEXTURE_VIEW = true;

    public MapSurfaceView(MainMapActivity map) {
    }

    /**
     * Returns whether the map surface exists and can be used.
     */
    public abstract boolean isMapSurfaceValid();

    /**
     * Separate from isMapSurfaceValid. In the texture subclass, this asks whether the
     * SurfaceTexture exists, not merely the view.
     */
    public abstract boolean hasValidSurface();

    /**
     * sets the needed OnTouchListener on the map
     */
    public abstract void setSurfaceOnTouchListener(MapViewTouchListener listener);

    public abstract View getSurface();

    public abstract void addMapViewObserver(IMapViewObserver obs);

    public abstract void removeMapViewObserver(IMapViewObserver obs);

    /**
     * Implementations return 0 when there is no view.
     */
    public abstract int getSurfaceOrientation();

    public abstract void setSurfaceOrientation(int orientation);

    public abstract void setSurfaceVisibility(int visibility);

    public abstract void setSurfaceLayoutParams(RelativeLayout.LayoutParams surfaceLayoutParams);

    public abstract void setBackgroundColor(int color);

    public abstract void recreateSurface();
}
