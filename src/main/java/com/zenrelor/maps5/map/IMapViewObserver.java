package com.zenrelor.maps5.map;

/**
 * Interface for notifying about events in MapView.
 */
public interface IMapViewObserver {
    /**
     * Called once the map surface is ready, with its width and height.
     */
    void surfaceReady(int width, int height);
}
