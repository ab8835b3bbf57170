package com.zenrelor.maps5.licenses;

import com.zenrelor.maps5.licenses.wizard.ExtrasPricingInfo;

/**
 * Store-side item: billing options, coverage, short-term licence count and pricing, on top of the
 * ExtrasItem fields.
 */
public class ContentStoreItem extends ExtrasItem
{

	private boolean isCatalog;

	private boolean isCreditCardBillingAvailable;

	private boolean isFree;

	private boolean isTryForFreeAvailable;

	private boolean isPhoneBillingAvailable;

	private String coverage;
	
	private int shortTermLicensesCount;

	/**
	 * Stays null until set; callers must handle an item with no subscribed validity.
	 */
	private ExtrasPricingInfo.PricingValidity subscribedValidity;

	/**
	 * Null until set, so an item can exist without any pricing data.
	 */
	private ExtrasPricingInfo pricingInfo;

	/**
	 * @return the subscribedValidity
	 */
	public final ExtrasPricingInfo.PricingValidity getSubscribedValidity() {
		return subscribedValidity;
	}

	/**
	 * @param subscribedValidity the subscribedValidity to set
	 */
	public final void setSubscribedValidity(ExtrasPricingInfo.PricingValidity subscribedValidity) {
		this.subscribedValidity = subscribedValidity;
	}

	/**
	 * @return the pricingInfo
	 */
	public final ExtrasPricingInfo getPricingInfo() {
		return pricingInfo;
	}

	/**
	 * @param pricingInfo the pricingInfo to set
	 */
	public final void setPricingInfo(ExtrasPricingInfo pricingInfo) {
		this.pricingInfo = pricingInfo;
	}

	/**
	 * @return the isCatalog
	 */
	public boolean isCatalog()
	{
		return isCatalog;
	}

	/**
	 * @param isCatalog
	 *            the isCatalog to set
	 */
	public void setCatalog(boolean isCatalog)
	{
		this.isCatalog = isCatalog;
	}

	/**
	 * @return the isCreditCardBillingAvailable
	 */
	public boolean isCreditCardBillingAvailable()
	{
		return isCreditCardBillingAvailable;
	}

	/**
	 * @param isCreditCardBillingAvailable
	 *            the isCreditCardBillingAvailable to set
	 */
	public void setCreditCardBillingAvailable(boolean isCreditCardBillingAvailable)
	{
		this.isCreditCardBillingAvailable = isCreditCardBillingAvailable;
	}

	/**
	 * @return the isFree
	 */
	public boolean isFree()
	{
		return isFree;
	}

	/**
	 * @param isFree
	 *            the isFree to set
	 */
	public void setFree(boolean isFree)
	{
		this.isFree = isFree;
	}

	/**
	 * @return the isTryForFreeAvailable
	 */
	public boolean isTryForFreeAvailable()
	{
		return isTryForFreeAvailable;
	}

	/**
	 * @param isTryForFreeAvailable
	 *            the isTryForFreeAvailable to set
	 */
	public void setTryForFreeAvailable(boolean isTryForFreeAvailable)
	{
		this.isTryForFreeAvailable = isTryForFreeAvailable;
	}

	/**
	 * @return the isPhoneBillingAvailable
	 */
	public boolean isPhoneBillingAvailable()
	{
		return isPhoneBillingAvailable;
	}

	/**
	 * @param isPhoneBillingAvailable
	 *            the isPhoneBillingAvailable to set
	 */
	public void setPhoneBillingAvailable(boolean isPhoneBillingAvailable)
	{
		this.isPhoneBillingAvailable = isPhoneBillingAvailable;
	}

	public int getShortTermLicensesCount() {
		return shortTermLicensesCount;
	}

	public void setShortTermLicensesCount(int shortTermLicensesCount) {
		this.shortTermLicensesCount = shortTermLicensesCount;
	}

	/**
	 * May be null; nothing here gives coverage a default.
	 */
	public String getCoverage() {
		return coverage;
	}

	public void setCoverage(String coverage) {
		this.coverage = coverage;
	}
}
