/*
 * Adds a catalog type and a numeric badge to an action list entry, for the license screen. The
 * badge holds the count of expiring licenses, and it is drawn as a bitmap only when that count is
 * nonzero. Rendering goes back to ActionRenderer with this object, so the renderer picks the
 * layout for this subtype.
 */
package com.zenrelor.maps5.licenses;

import android.graphics.Bitmap;
import android.view.View;

import com.zenrelor.maps5.util.icons.R66ComposedIcon;
import com.zenrelor.maps5.widgets.ActionListOption;
import com.zenrelor.maps5.widgets.ActionRenderer;
import com.zenrelor.maps5.widgets.IAction;

public class LicenseOption extends ActionListOption
{
	private LicensesHelper.TCatalogType m_eCatalogType;
	
	/**
	 * Stores the expiring-license count as the badge value; no separate count field exists.
	 */
	private R66ComposedIcon expiringIcon;


	public LicenseOption(int iconId, String name, IAction action, LicensesHelper.TCatalogType catalogType) 
	{
		super(name, iconId, action);
		m_eCatalogType = catalogType;
		// Created with no download state and a zero number badge, so getExpiringIcon returns null
		// until a nonzero count is set.
		expiringIcon = new R66ComposedIcon(R66ComposedIcon.TDownloadType.EDownloadNone, 0, R66ComposedIcon.TBadgeType.EBadgeNumber, 0); 
	}

	public int getExpiringLicensesNumber() {
		return this.expiringIcon.getBadgeValue();
	}

	public void setExpiringLicensesNumber(int expiringLicensesNumber) {
		this.expiringIcon.setBadgeValue(expiringLicensesNumber);
	}

	public final LicensesHelper.TCatalogType getCatalogType() {
		return m_eCatalogType;
	}

	/**
	 * @param catalogType the catalogType to set
	 */
	public final void setCatalogType(LicensesHelper.TCatalogType catalogType) {
		this.m_eCatalogType = catalogType;
	}
	
	/**
	 * A new bitmap is created on every call while the count is nonzero; a count of 0 gives null,
	 * which leaves callers nothing to draw.
	 */
	public Bitmap getExpiringIcon() {
			return expiringIcon.getBadgeValue() == 0 ? null : expiringIcon.createBitmap();
	}
	
	@Override public View render(ActionRenderer renderer, View v)
	{
		return renderer.render(this, v);
	}
}
