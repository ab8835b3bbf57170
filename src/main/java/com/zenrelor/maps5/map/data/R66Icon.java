/*
 * Icon reference identified by an integer id plus a width and height. It is read from and written
 * to buffers and drawn through IconsManager. compositeId is its cache key, so id and size together
 * pick a cached bitmap. Reading takes only the id, while writing adds width and height after any
 * id other than -1. An id of -1 marks an invalid icon and is written alone.
 */
package com.zenrelor.maps5.map.data;

import android.graphics.Bitmap;

import com.zenrelor.maps5.util.IBufferReader;
import com.zenrelor.maps5.util.IBufferWriter;
import com.zenrelor.maps5.util.StreamWriter;
import com.zenrelor.maps5.util.icons.Icon;
import com.zenrelor.maps5.util.icons.IconsManager;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 	Stores icon id and size
 */
public class R66Icon extends Icon<Object, Integer> implements IBufferReader, IBufferWriter, Serializable {

	/**
	 * 	Icon identifier
	 */
	private int id;

	/**
	 * Built once around this object, so the key follows later setId or setSize calls.
	 */
	private IconCompositeId compositeId = new IconCompositeId(this);

	public R66Icon() {
	}

	public R66Icon(int iconId) {
		setId(iconId);
	}

	public R66Icon(int iconId, int iconWidth, int iconHeight) {
		setId(iconId);
		setSize(iconWidth, iconHeight);
	}

	@Override
	public Bitmap createBitmap() {
		return createBitmap(null);
	}
	
	public Bitmap createBitmap(IconsManager.IIconListener listener) {
		return IconsManager.getInstance().getIcon(this, listener);
	}

	@Override
	public void readFromBuffer(ByteBuffer in, int version) throws UnsupportedEncodingException {
		// Only the id is read; the size stays unset, and version is not used.
		setId(in.getInt());
	}

	@Override
	public IBufferReader createFromBuffer(ByteBuffer in, int version) throws UnsupportedEncodingException {
		R66Icon icon = new R66Icon();
		icon.readFromBuffer(in, version);

		return icon;
	}

	@Override
	public void writeToBuffer(StreamWriter buffer, int version) throws IOException {
		buffer.writeInt(id);

		// For example, id 7 at 32x32 writes three ints (7, 32, 32), while id -1 writes one int.
		if(id != -1) {
			buffer.writeInt(getWidth());
			buffer.writeInt(getHeight());
		}
	}

	@Override
	public int compareTo(IBufferReader another) {
		return 0;
	}

	@Override
	public boolean equals(Object o) {

		boolean bResult = false;

		if((o != null) && (o instanceof R66Icon)) {
			R66Icon icon = (R66Icon)o;
			// Compares the same three values that IconCompositeId.hashCode mixes.
			bResult = (icon.id == id) && (icon.getWidth() == getWidth()) && (icon.getHeight() == getHeight());
		}

		return bResult;
	}

	/**
	 * 	Checks if given Icon is valid
	 * 
	 * 	@return True if icon is valid, false otherwise
	 */
	public final boolean isValid() {

		return id != -1;
	}

	@Override
	public Object getCacheId() {
		return compositeId;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public boolean isCachedAlwaysValid() {
		return true;
	}
}
