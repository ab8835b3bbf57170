/*
 * Describes an icon composed from a download state and a badge, each with a numeric value, sized
 * for list items. IconsManager loads it through its composed-icon cache under a number packed from
 * the four fields, and that cached bitmap is never invalidated by night-colour changes.
 */
package com.zenrelor.maps5.util.icons;

import android.graphics.Bitmap;

import com.zenrelor.maps5.util.UIUtils;

public class R66ComposedIcon extends Icon<Integer, Integer>  {

	/**
	 * Shared presets for an available item, without and with an exclamation badge.
	 */
	public static final R66ComposedIcon ciAvailable = new R66ComposedIcon(
			TDownloadType.EAvailable, 0, TBadgeType.EBadgeNone, 0);
	
	public static final R66ComposedIcon ciUpdatable = new R66ComposedIcon(
			TDownloadType.EAvailable, 0, TBadgeType.EBadgeExclamation, 0);

	/**
	 * Only the ordinals of these enums reach Native and the cache key, so reordering constants
	 * changes both.
	 */
	public static enum TDownloadType {
		EDownloadNone,
		EDownloading,
		EDownloadPause,
		EDownloadWaiting,
		EDaysLicense,
		EAvailable,
	};
	
	public static enum TBadgeType {
		EBadgeNone,
		EBadgeExclamation,
		EBadgeNumber,
		EBadgeSubscription,
	};
	
	private TDownloadType downloadType;
	private int downloadValue;
	private TBadgeType badgeType;
	private int badgeValue;

	public R66ComposedIcon(TDownloadType downloadType, int downloadValue, TBadgeType badgeType, int badgeValue) {
		this();
		this.downloadType = downloadType;
		this.downloadValue = downloadValue;
		this.badgeType = badgeType;
		this.badgeValue = badgeValue;
	}

	/**
	 * With this constructor both type fields stay null, and setDownloadType and setBadgeType must
	 * be called before getCacheId, which calls ordinal() on them.
	 */
	public R66ComposedIcon() {
		int size = UIUtils.IconSizes.listItem.size;
		this.setWidth(size);
		this.setHeight(size);
	}

	/**
	 * A null copy leaves the types null, as with the no-argument constructor.
	 */
	public R66ComposedIcon(R66ComposedIcon copy) {
		this();
		if (copy != null) {
			this.downloadType = copy.downloadType;
			this.downloadValue = copy.downloadValue;
			this.badgeType = copy.badgeType;
			this.badgeValue = copy.badgeValue;
		}
	}

	@Override
	public Bitmap createBitmap() {
		return IconsManager.getInstance().getComposedlIcon(this);
	}
	
	/**
	 * Compares the four state fields and ignores width and height.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && obj instanceof R66ComposedIcon) {
			R66ComposedIcon i = (R66ComposedIcon) obj;
			result = i.downloadType == this.downloadType
					&& i.downloadValue == this.downloadValue
					&& i.badgeType == this.badgeType
					&& i.badgeValue == this.badgeValue ;
		}
		return result;
	}

	public TDownloadType getDownloadType() {
		return downloadType;
	}

	public int getDownloadValue() {
		return downloadValue;
	}

	public TBadgeType getBadgeType() {
		return badgeType;
	}

	public int getBadgeValue() {
		return badgeValue;
	}

	public void setDownloadValue(int downloadValue) {
		this.downloadValue = downloadValue;
	}

	public void setBadgeValue(int badgeValue) {
		this.badgeValue = badgeValue;
	}

	public void setBadgeType(TBadgeType badgeType) {
		this.badgeType = badgeType;
	}

	public void setDownloadType(TDownloadType downloadType) {
		this.downloadType = downloadType;
	}

	@Override
	public Integer getCacheId() {
		// Packs the download ordinal into bits 0-2, downloadValue from bit 3, the badge ordinal
		// from bit 11 and badgeValue from bit 14; e.g. ciUpdatable gives 5 | 0<<3 | 1<<11 | 0<<14
		// = 2053. The fields stay apart only while downloadValue fits in 8 bits.
		return ((this.downloadType.ordinal()) | (this.downloadValue << 3) | (this.badgeType.ordinal() << 11) | (this.badgeValue << 14));
	}

	/**
	 * For this kind the id appears only in log messages; the cache id carries the identity.
	 */
	@Override
	public Integer getId() {
		return  -1;
	}
	
	/**
	 * Always valid, so getIcon never re-renders it after a night-colour change.
	 */
	@Override
	public boolean isCachedAlwaysValid() {
		return true;
	}

}
