/*
 * Contract for drawing an engine image at a given size and returning it.
 */
package com.zenrelor.maps5.widgets;

import android.graphics.Bitmap;

public interface IEngineImageRenderer {
	Bitmap getBitmap();
	void render(int width, int heigth);
}
