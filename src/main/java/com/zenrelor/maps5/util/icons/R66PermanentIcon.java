/*
 * An R66Icon whose bitmaps come from IconsManager's permanent cache, which keeps them strongly
 * instead of in soft references.
 */
package com.zenrelor.maps5.util.icons;

import android.graphics.Bitmap;

import com.zenrelor.maps5.map.data.R66Icon;

public class R66PermanentIcon extends R66Icon  {

	public R66PermanentIcon() {
		super();
	}

	public R66PermanentIcon(int id) {
		super(id);
	}

	public R66PermanentIcon(int id, int width, int height) {
		super(id, width, height);
	}

	@Override
	public Bitmap createBitmap() {
		// A null listener makes the load synchronous on a cache miss.
		return createBitmap(null);
	}

	@Override
	public Bitmap createBitmap(IconsManager.IIconListener listener) {
		return IconsManager.getInstance().getPermanentIcon(this, listener);
	}
}
