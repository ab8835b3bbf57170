/*
 * Holds the license state of one extras item: product name, validity counters, expiration date, a
 * type code and flags for perpetual, started, trial and expired. The flags and counters are set
 * separately and never checked against each other, so callers must keep them consistent. The only
 * derived value is the remaining validity with the extension bonus removed.
 */
package com.zenrelor.maps5.licenses;

import java.util.Date;

public class ExtrasLicense {
	private String productName;
	private int remainingValidity;
	private Date expirationDate;
	private int type;
	private boolean isPerpetual;
	private boolean isStarted;
	private boolean isTrial;
	private boolean isExpired;

	/**
	 * The part of remainingValidity that comes from an extension bonus, as
	 * getAbsoluteRemainingValidity shows.
	 */
	private int validityExtensionBonus;

	public int getRemainingValidity() {
		return remainingValidity;
	}

	public void setRemainingValidity(int remainingValidity) {
		this.remainingValidity = remainingValidity;
	}

	/**
	 * @return the validityExtensionBonus
	 */
	public final int getValidityExtensionBonus() {
		return validityExtensionBonus;
	}

	/**
	 * @param validityExtensionBonus the validityExtensionBonus to set
	 */
	public final void setValidityExtensionBonus(int validityExtensionBonus) {
		this.validityExtensionBonus = validityExtensionBonus;
	}


	/**
	 * Subtracts the bonus from the stored remaining validity. For example, remainingValidity 30
	 * and validityExtensionBonus 5 give 25. The result can be negative if the bonus is larger than
	 * the remaining validity.
	 */
	public final int getAbsoluteRemainingValidity() {
		return remainingValidity - validityExtensionBonus;
	}
	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isPerpetual() {
		return isPerpetual;
	}

	public void setPerpetual(boolean isPerpetual) {
		this.isPerpetual = isPerpetual;
	}

	public boolean isStarted() {
		return isStarted;
	}

	public void setStarted(boolean isStarted) {
		this.isStarted = isStarted;
	}

	public boolean isTrial() {
		return isTrial;
	}

	public void setTrial(boolean isTrial) {
		this.isTrial = isTrial;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public void setExpired(boolean isExpired) {
		this.isExpired = isExpired;
	}
}
