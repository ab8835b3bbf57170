package com.zenrelor.maps5.licenses.wizard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Class whose main purpose is to hold pricing data
 * as a list of {@link PricingOption pricing options}.
 *
 */
public final class ExtrasPricingInfo
{
	////////////
	//// public
	////////////
	
	/**
	 * Pricing validation period.
	 */
	public static final class PricingValidity
	{
		/**
		 * Type of validity.
		 */
		public enum TValidityType
		{
			/**
			 * These numbers are the codes that fromValue matches against.
			 */
			EInfinite(0),
			EDays(1),
			EMonths(2),
			EYears(3);
			
			private TValidityType(int value)
			{
				this.value = value;
			}
			
			/**
			 * Returns null for an unknown code, so callers get no exception for bad input.
			 */
			public static final TValidityType fromValue(int value)
			{
				for (TValidityType item : values())
				{
					if (item.value == value)
					{
						return item;
					}
				}
				
				return null;
			}
			
			private final int value;
		}

		public final TValidityType type;
		public final int period;
		
		public PricingValidity(final int period, final TValidityType type)
		{
			this.period = period;
			this.type = type;
		}
	}
	
	/**
	 * Holds information for one pricing option.
	 */
	public static final class PricingOption
	{
		public enum TPurchaseModel
		{
			TryForFree,
			OneTime,
			Subscription;
		}

		public final TPurchaseModel purchaseModel;
		public final PricingValidity validity;
		public final String priceEuros;
		public final String priceLocal;
		/**
		 * Kept as given; it is not tied to the option's position in this list.
		 */
		public final int pricingIndex;
		
		public PricingOption(final TPurchaseModel puchaseModel,
							 final PricingValidity validity,
					 		 final String priceEuros,
					 		 final String priceLocal,
					 		 final int pricingIndex)
		{
			this.purchaseModel = puchaseModel;
			this.validity = validity;
			// Prices are stored trimmed, and null stays null.
			this.priceEuros = priceEuros != null ? priceEuros.trim() : null;
			this.priceLocal = priceLocal != null ? priceLocal.trim() : null;
			this.pricingIndex = pricingIndex;
		}
	}

	/**
	 * Default constructor, creating an {@link ExtrasPricingInfo} 
	 * containing no {@link PricingOption pricing options}.
	 */
	public ExtrasPricingInfo()
	{
		//Intended default constructor
	}
	
	/**
	 * Copies the elements, so later changes to the passed collection do not affect this object. A
	 * null collection throws NullPointerException.
	 */
	public ExtrasPricingInfo(final Collection<PricingOption> pricingOptions)
	{
		this();
		princingOptions.addAll(pricingOptions);
	}
	
	/**
	 * Adds a new {@link PricingOption pricing option} to this {@link ExtrasPricingInfo}. 
	 */
	public final void addPricingOption(final PricingOption pricingOption)
	{
		princingOptions.add(pricingOption);
	}
	
	/**
	 * @return Number of {@link PricingOption pricing options} contained in this {@link ExtrasPricingInfo}.
	 */
	public final int getPricingOptionsCount()
	{
		return princingOptions.size();
	}
	
	/**
	 * Provides unmodifiable access to the internal list containing
	 * all {@link PricingOption pricing options} added to this {@link ExtrasPricingInfo}.
	 * 
	 * @return Unmodifiable list.
	 */
	public final List<PricingOption> getPricingOptions()
	{
		// A read-only view, so options added later are visible through it.
		return Collections.unmodifiableList(princingOptions);
	}
	
	/**
	 * Get the {@link PricingOption} at the given index. The indexing uses zero based indexing
	 * on the list given by {@link ExtrasPricingInfo#getPricingOptions()}.
	 * 
	 * @param index Index of requested item.
	 * 
	 * @return {@link PricingOption} at the given index.
	 */
	public final PricingOption getPricingOption(final int index)
	{
		// Throws IndexOutOfBoundsException unless 0 <= index < getPricingOptionsCount().
		return princingOptions.get(index);
	}
	
	/////////////
	/// private
	/////////////
	private final List<PricingOption> princingOptions = new ArrayList<PricingOption>(3);
	
}
