/*
 * Adapts the MapTextureView found in the activity's layout to the MapSurfaceView contract. The
 * constructor looks up the view, clears its background, and hands it the activity and the engine's
 * EGL wrapper. If the layout has no such view, the setters, observer calls and recreateSurface do
 * nothing, and getSurfaceOrientation reports 0.
 */
package com.zenrelor.maps5.egl;

import android.view.View;
import android.widget.RelativeLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.map.IMapViewObserver;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.MapViewTouchListener;

public class MapSurfaceViewL14 extends MapSurfaceView {

    private MapTextureView textureView;

    public MapSurfaceViewL14(MainMapActivity map) {
        super(map);

        textureView = (MapTextureView) map.findViewById(R.id.surface_texture);

        if (textureView != null) {
            // Resource id 0 removes any background drawable set in the layout.
            textureView.setBackgroundResource(0);
            textureView.setMap(map);
            // The texture view's surface callbacks create EGL surfaces through this wrapper, so it
            // is attached at construction.
            textureView.setEgl(Native.getR66Egl());
        }
    }

    @Override
    public boolean isMapSurfaceValid() {
        return (textureView != null);
    }

    @Override
    public boolean hasValidSurface() {
        // Unlike isMapSurfaceValid, which only checks that the view was found, this reports
        // whether a SurfaceTexture is currently attached.
        return textureView.isAvailable();
    }

    @Override
    public View getSurface() {
        return textureView;
    }

    @Override
    public void setSurfaceOnTouchListener(MapViewTouchListener listener) {
        if (isMapSurfaceValid()) {
            textureView.setOnTouchListener(listener);
        }
    }

    @Override
    public void addMapViewObserver(IMapViewObserver obs) {
        if (isMapSurfaceValid()) {
            textureView.addMapViewObserver(obs);
        }
    }

    @Override
    public void removeMapViewObserver(IMapViewObserver obs) {
        if (isMapSurfaceValid()) {
            textureView.removeMapViewObserver(obs);
        }
    }

    @Override
    public int getSurfaceOrientation() {
        // 0 is also MapTextureView's own starting value, meaning no orientation recorded yet.
        return (isMapSurfaceValid() ? textureView.getOrientation() : 0);
    }

    @Override
    public void setSurfaceOrientation(int orientation) {
        if (isMapSurfaceValid()) {
            textureView.setOrientation(orientation);
        }
    }

    @Override
    public void setSurfaceVisibility(int visibility) {
        if (isMapSurfaceValid()) {
            textureView.setVisibility(visibility);
        }
    }

    @Override
    public void setSurfaceLayoutParams(RelativeLayout.LayoutParams surfaceLayoutParams) {
        if (isMapSurfaceValid()) {
            textureView.setLayoutParams(surfaceLayoutParams);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (isMapSurfaceValid()) {
            textureView.setBackgroundColor(color);
        }
    }

    @Override
    public void recreateSurface() {
        if (textureView != null) {
            // Replays the texture-available handling, using the size last stored in Native.
            textureView.recreateSurface();
        }
    }
}
