/*
 * Holds a landmark category with an id, a name and an optional icon decoded from a binary buffer.
 * readFromBuffer reads the id and name, then an icon unless the options mark it absent, and
 * createFromBuffer builds fresh instances for generic readers. Equality and hashing use the id
 * alone, while sorting compares names with a collator for the application's current locale.
 */
package com.zenrelor.maps5.map.data;

import android.content.res.Configuration;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.IBufferReader;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.Collator;

public class R66LandmarkCategory implements Serializable, IBufferReader {

	/**
	 * category id
	 */
	public int id;

	/**
	 * category name
	 */
	public String name;

	/**
	 * icon
	 */
	public R66Icon icon;

	public void readFromBuffer(byte[] buff, int serializationOpt) throws IOException {
		ByteBuffer bb = ByteBuffer.wrap(buff);
		bb.order(ByteOrder.nativeOrder());
		readFromBuffer(bb, serializationOpt);
	}
	
	@Override
	public void readFromBuffer(ByteBuffer buff, int serializationOpt) throws UnsupportedEncodingException {
		id = buff.getInt();
		name = ByteBufferUtils.readString(buff);

		//read the icon only if the flag is not set
		if ((serializationOpt & 1) == 0) {
			// Here bit value 1 of serializationOpt marks the icon as absent, unlike bit value 2
			// for landmarks.
			icon = new R66Icon();
			icon.readFromBuffer(buff, serializationOpt);
		}
	}

	@Override
	public IBufferReader createFromBuffer(ByteBuffer buff, int serializationOpt) throws UnsupportedEncodingException {
		R66LandmarkCategory category = new R66LandmarkCategory();
		category.readFromBuffer(buff, serializationOpt);
		return category;
	}
	
	@Override
	public int compareTo(IBufferReader another) {
		// A null argument sorts this category after it, and a non-category argument throws
		// ClassCastException.
		if (another == null)
			return 1;
		
		if (! (another instanceof R66LandmarkCategory))
			throw new ClassCastException();
		
		 R66LandmarkCategory c = (R66LandmarkCategory) another;
		 
		 // The collator is looked up on every comparison, so sorting follows whatever locale the
		 // configuration holds at that moment.
		 Collator collator = getCollator();
		 return collator.compare(name, c.name);
		
	}


	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		R66LandmarkCategory that = (R66LandmarkCategory) o;

		// Only the id decides equality, so categories with the same id but different names are
		// equal, and hashCode matches by returning the id.
		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = id;
		return result;
	}
	
	private Collator getCollator() {
		Configuration config = R66Application.getInstance().getResources().getConfiguration();
		Collator collator = Collator.getInstance(config.locale);
		return collator;
	}
}
