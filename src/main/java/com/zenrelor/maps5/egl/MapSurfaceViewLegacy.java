/*
 * Adapts a MapView taken from the main map activity's layout to the MapSurfaceView interface. Each
 * call is forwarded to that view. When no view is held, setters do nothing and queries return
 * false or 0.
 */
package com.zenrelor.maps5.egl;

import android.view.View;
import android.widget.RelativeLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.map.IMapViewObserver;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.MapViewTouchListener;

public class MapSurfaceViewLegacy extends MapSurfaceView
{

    private MapView surfaceView;

    public MapSurfaceViewLegacy(MainMapActivity activity)
    {
        super(activity);

        // The view is looked up by R.id.surface, so the activity's layout must already be set.
        // setMap gives the view the activity for its surface callbacks, and setEgl gives it the
        // engine's EGL instance, which it uses to create and destroy surfaces.
        surfaceView = (MapView)activity.findViewById(R.id.surface);
        surfaceView.setMap(activity);
        surfaceView.setEgl(Native.getR66Egl());
    }

    @Override
    public boolean isMapSurfaceValid()
    {
        return (surfaceView != null);
    }

    @Override
    public boolean hasValidSurface()
    {
        // Returns the view's own flag, which its surfaceChanged sets and its surfaceDestroyed
        // clears.
        return (isMapSurfaceValid() ? surfaceView.hasValidSurface() : false);
    }

    @Override
    public View getSurface()
    {
        return surfaceView;
    }

    public MapView getSurfaceView()
    {
        return surfaceView;
    }

    @Override
    public void setSurfaceOnTouchListener(MapViewTouchListener listener)
    {
        if (isMapSurfaceValid())
        {
            surfaceView.setOnTouchListener(listener);
        }
    }

    @Override
    public void addMapViewObserver(IMapViewObserver obs)
    {
        if (isMapSurfaceValid())
        {
            // MapView skips an observer it already holds, so repeated adds register it only once.
            surfaceView.addMapViewObserver(obs);
        }
    }

    @Override
    public void removeMapViewObserver(IMapViewObserver obs)
    {
        if (isMapSurfaceValid())
        {
            surfaceView.removeMapViewObserver(obs);
        }
    }

    @Override
    public int getSurfaceOrientation()
    {
        // MapView treats 0 as unset, so after this fallback its first setOrientation only stores
        // the value.
        return (isMapSurfaceValid() ? surfaceView.getOrientation() : 0);
    }

    @Override
    public void setSurfaceOrientation(final int orientation)
    {
        if (isMapSurfaceValid())
        {
            // In MapView, a change away from a non-zero orientation also stops engine rendering,
            // and the call is ignored before the engine is initialized.
            surfaceView.setOrientation(orientation);
        }
    }

    @Override
    public void setSurfaceVisibility(int visibility)
    {
        if (isMapSurfaceValid())
        {
            surfaceView.setVisibility(visibility);
        }
    }

    @Override
    public void setSurfaceLayoutParams(RelativeLayout.LayoutParams params)
    {
        if (isMapSurfaceValid())
        {
            surfaceView.setLayoutParams(params);
        }
    }

    @Override
    public void setBackgroundColor(int color)
    {
        if (isMapSurfaceValid())
        {
            surfaceView.setBackgroundColor(color);
        }
    }

    @Override
    public void recreateSurface()
    {
        // A SurfaceView gets a new surface from its window, through surfaceCreated/surfaceChanged.
    }
}
