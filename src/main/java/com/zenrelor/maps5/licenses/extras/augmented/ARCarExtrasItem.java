/*
 * Holds one augmented-reality car extras download item with its sizes and a ShopItemState. An
 * instance comes either from a binary ByteBuffer record or from explicit values; the state it
 * starts with is derived from the flags and sizes. listFromBuffer reads a count-prefixed sequence
 * of records. Identity, for equals and hashCode, rests on the id alone.
 */
package com.zenrelor.maps5.licenses.extras.augmented;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ByteBufferUtils;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Collection;

public final class ARCarExtrasItem {
	private final int version;
	private final String info;
	private final long id;
	private final String name;
	private final String fileName;
	private long availableSize;
	private final long totalSize;
	private boolean completed;
	private boolean imagePreviewAvailable;	
	private ShopItemState state;
	private int downloadProgress;

	/**
	 * Record layout, read in order: long id, int version, strings name, info and fileName, long
	 * availableSize, long totalSize, then ints completed, preview, progress, downloading and
	 * paused, where 1 means true.
	 */
	public ARCarExtrasItem(final ByteBuffer buffer) throws UnsupportedEncodingException {
		id = buffer.getLong();
		version = buffer.getInt();
		name = ByteBufferUtils.readString(buffer);
		info = ByteBufferUtils.readString(buffer);
		fileName = ByteBufferUtils.readString(buffer);
		availableSize = buffer.getLong();
		totalSize = buffer.getLong();
		completed = buffer.getInt()==1;
		imagePreviewAvailable = buffer.getInt()==1;
		
		downloadProgress = buffer.getInt();
		final boolean downloading = buffer.getInt()==1;
		final boolean paused = buffer.getInt()==1;
		
		// Priority: paused wins over downloading, then over completed, then over partial data
		// (availableSize > 0); otherwise the item is unavailable.
		if(paused) {
			state = ShopItemState.create(ShopItemState.State.PAUSED);
		} else if(downloading) {
			state = ShopItemState.create(ShopItemState.State.DOWNLOADING);
		} else if(completed) {
			state = ShopItemState.create(ShopItemState.State.DOWNLOADED);
		} else if(availableSize>0) {
			state = ShopItemState.create(ShopItemState.State.INCOMPLETE);
		} else {
			state = ShopItemState.create(ShopItemState.State.UNAVAILABLE);
		}
	}
	
	public ARCarExtrasItem(final int version, final String info, final long id, final String name, final String fileName, final long availableSize, final long totalSize, final boolean completed, final boolean imagePreviewAvailable) {
		this.version = version;
		this.info = info;
		this.id = id; 
		this.name = name;
		this.fileName = fileName;
		this.availableSize = availableSize;
		this.totalSize = totalSize;
		this.completed = completed;
		this.imagePreviewAvailable = imagePreviewAvailable;
		
		if(completed) {
			state = ShopItemState.create(ShopItemState.State.DOWNLOADED);
			setDownloadProgress(100);
		} else if(availableSize==0) {
			state = ShopItemState.create(ShopItemState.State.UNAVAILABLE);
			setDownloadProgress(0);
		} else {
			state = ShopItemState.create(ShopItemState.State.INCOMPLETE);
			// Percentage from sizes, for example 30 of 120 bytes gives 3000 / 120 = 25.
			setDownloadProgress((int) ((availableSize * 100) / totalSize));
		}
	}

	/**
	 * Reads an int count and then that many consecutive records, appending each to items; a null
	 * buffer or collection reads nothing.
	 */
	public final static void listFromBuffer(final ByteBuffer buffer, final Collection<ARCarExtrasItem> items) throws UnsupportedEncodingException {
		if(buffer!= null && items!= null) {
			final int count = buffer.getInt();
			for (int i = 0; i < count; i++) {
				items.add(new ARCarExtrasItem(buffer));
			}
		}
	}

	public int getVersion() {
		return version;
	}


	public String getInfo() {
		return info;
	}


	public long getId() {
		return id;
	}


	public String getName() {
		return name;
	}


	public String getFileName() {
		return fileName;
	}


	public long getAvailableSize() {
		return availableSize;
	}


	public long getTotalSize() {
		return totalSize;
	}


	public boolean isCompleted() {
		return completed;
	}


	public boolean isImagePreviewAvailable() {
		return imagePreviewAvailable;
	}

	protected final void setImagePreviewAvailable(final boolean imagePreviewAvailable) {
		this.imagePreviewAvailable = imagePreviewAvailable;
	}

	public ShopItemState getState() {
		return state;
	}

	protected void setState(final ShopItemState.State state) {
		// A null state becomes UNAVAILABLE, and UNAVAILABLE also clears the available size, the
		// progress and the completed flag.
		this.state = state!=null ? ShopItemState.create(state) : ShopItemState.create(ShopItemState.State.UNAVAILABLE);
		
		if(this.state.isType(ShopItemState.State.UNAVAILABLE)) {
			availableSize = 0;
			downloadProgress = 0;
			completed = false;
		}
		R66Log.info(ARCarExtrasItem.class, "AR car extras item "+getName()+" changed state ("+this.state.getType().name()+")");
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	/**
	 * Also pushes the value into the current state, so a state must already be assigned.
	 */
	protected void setDownloadProgress(final int downloadProgress) {
		this.downloadProgress = downloadProgress;
		getState().setProgress(downloadProgress);
	}

	@Override
	public boolean equals(final Object o) {
		// Two items are equal when their ids match, whatever their other fields.
		final boolean res = o!=null && o instanceof ARCarExtrasItem && ((ARCarExtrasItem)o).getId()==id;
		return res;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int: high word 1 and low word 2 give 1 XOR 2 = 3.
		return (int) (id ^ (id >>> 32));
	}
}
