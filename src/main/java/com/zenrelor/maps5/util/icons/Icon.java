package com.zenrelor.maps5.util.icons;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Base of the UI icon descriptions: holds the size the icon is wanted at. The id, the cache id
 * and the bitmap creation are left to the subclasses.
 * <p>
 * Serializable so that the size of a serializable subclass (R66Icon) is kept with it.
 *
 * @param <K> cache key type
 * @param <V> id type
 */
public abstract class Icon<K, V> implements ICachableIcon<K, V>, Serializable {

	/**
	 * Width in pixels, 0 while not set
	 */
	private int width;

	/**
	 * Height in pixels, 0 while not set
	 */
	private int height;

	public Icon() {
	}

	public Icon(int width, int height) {
		setSize(width, height);
	}

	/**
	 * Creates (or fetches from a cache) the bitmap of this icon at its size.
	 */
	public abstract Bitmap createBitmap();

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
