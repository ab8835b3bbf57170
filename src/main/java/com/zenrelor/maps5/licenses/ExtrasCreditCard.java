package com.zenrelor.maps5.licenses;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Card and payment details kept as plain strings; the class is Serializable, so it can be written
 * out whole.
 */
public class ExtrasCreditCard implements Serializable
{

	public enum TCreditCardType
	{
		Visa, MasterCard, AmericanExpress, DinersClub
	};

	public enum TWebPaymentMethod
	{
		Alipay
	};

	private String cardHolder;

	private String cardNumber;

	private String securityCode;

	/**
	 * Holds a TCreditCardType ordinal, so reordering that enum changes which type a stored value
	 * means.
	 */
	private int cardType;

	private String expiryDate;

	private String emailAdress;

	private String ISOCode;

	public ExtrasCreditCard()
	{
	}

	public ExtrasCreditCard(String emailAdress)
	{
		this.emailAdress = "email@mail.com";
		final Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1; month 3 gives "03", followed by the
		// four-digit year.
		expiryDate = String.format("%02d%4d", c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
		cardType = TCreditCardType.Visa.ordinal();
		securityCode = "1234";
		cardNumber = "4444333322221111";
		cardHolder = "John Doe";
		ISOCode = "ROU";
	}

	/**
	 * @return the cardHolder
	 */
	public String getCardHolder()
	{
		return cardHolder;
	}

	/**
	 * @param cardHolder
	 *            the cardHolder to set
	 */
	public void setCardHolder(String cardHolder)
	{
		this.cardHolder = cardHolder;
	}

	/**
	 * @return the cardNumber
	 */
	public String getCardNumber()
	{
		return cardNumber;
	}

	/**
	 * @param cardNumber
	 *            the cardNumber to set
	 */
	public void setCardNumber(String cardNumber)
	{
		this.cardNumber = cardNumber;
	}

	/**
	 * @return the securityCode
	 */
	public String getSecurityCode()
	{
		return securityCode;
	}

	/**
	 * @param securityCode
	 *            the securityCode to set
	 */
	public void setSecurityCode(String securityCode)
	{
		this.securityCode = securityCode;
	}

	/**
	 * @return the cardType
	 */
	public int getCardType()
	{
		return cardType;
	}

	/**
	 * @param cardType
	 *            the cardType to set
	 */
	public void setCardType(int cardType)
	{
		this.cardType = cardType;
	}

	/**
	 * @return the expiryDate
	 */
	public String getExpiryDate()
	{
		return expiryDate;
	}

	/**
	 * @param expiryDate
	 *            the expiryDate to set
	 */
	public void setExpiryDate(String expiryDate)
	{
		this.expiryDate = expiryDate;
	}

	/**
	 * @return the emailAdress
	 */
	public String getEmailAdress()
	{
		return emailAdress;
	}

	/**
	 * @param emailAdress
	 *            the emailAdress to set
	 */
	public void setEmailAdress(String emailAdress)
	{
		this.emailAdress = emailAdress;
	}

	/**
	 * @return the iSOCode
	 */
	public String getISOCode()
	{
		return ISOCode;
	}

	/**
	 * @param iSOCode
	 *            the iSOCode to set
	 */
	public void setISOCode(String iSOCode)
	{
		ISOCode = iSOCode;
	}

	/**
	 * Consumers read this by position: holder, number, expiry, security code, email, ISO code.
	 * Keep the order fixed.
	 */
	public String[] getStringData()
	{
		final String[] cardData =
			{ getCardHolder(), getCardNumber(), getExpiryDate(), getSecurityCode(), getEmailAdress(), getISOCode() };
		return cardData;
	}

}
