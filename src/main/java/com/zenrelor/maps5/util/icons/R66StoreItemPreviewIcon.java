/*
 * Identifies a store item's preview image by its store item id, used as both id and cache key, and
 * loads it at a fixed 40x40 through IconsManager's car-preview cache, synchronously unless a
 * listener is given.
 */
package com.zenrelor.maps5.util.icons;

import android.graphics.Bitmap;

public class R66StoreItemPreviewIcon extends Icon<Long, Long> {

	private static final int DEFAULT_PREVIEW_WIDTH = 40;
	private static final int DEFAULT_PREVIEW_HEIGHT = 40;
	
	private final long storeItemId;
	
	public R66StoreItemPreviewIcon(long storeItemId) {
		super(DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT);
		this.storeItemId = storeItemId;
	}
	
	@Override
	public Bitmap createBitmap() {
		return createBitmap(null);
	}

	public Bitmap createBitmap(IconsManager.IIconListener listener) {
		return IconsManager.getInstance().getCarPreviewIcon(this, listener);
	}

	@Override
	public Long getCacheId() {
		return getStoreItemId();
	}

	@Override
	public Long getId() {
		return getStoreItemId();
	}

	@Override
	public boolean isCachedAlwaysValid() {
		return true;
	}

	public final long getStoreItemId() {
		return storeItemId;
	}

}
