/*
 * Caches drawables by resource id behind soft references, so the garbage collector can reclaim
 * them under memory pressure. get reuses a live cached drawable or loads it from the context's
 * resources and stores a new reference.
 */
package com.zenrelor.maps5.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DrawableCache {
	
	HashMap<Integer, SoftReference<Drawable>> imageCache;
	
	public DrawableCache() {
		imageCache = new HashMap<Integer, SoftReference<Drawable>>();
	}
	
	public Drawable get(Context ctx, int drawableId) {
		SoftReference<Drawable> ref = imageCache.get(drawableId);
		
		Drawable result = null;
		if (ref != null) {
			result = ref.get();
		}

		// Both a missing entry and a cleared reference count as a miss, and the old entry is
		// overwritten.
		if (result == null) {
			result = ctx.getResources().getDrawable(drawableId);
			imageCache.put(drawableId, new SoftReference<Drawable>(result));
		}

		return result;
	}
	
}
