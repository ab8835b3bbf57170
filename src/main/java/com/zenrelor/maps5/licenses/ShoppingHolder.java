/*
 * Holds the state of one purchase as a process-wide singleton: the chosen store item, the selected
 * pricing option, the credit card data and the wizard observer. destroy clears the selection and
 * drops the instance, so the next getInstance starts with a fresh, empty ExtrasCreditCard.
 */
package com.zenrelor.maps5.licenses;

import com.zenrelor.maps5.licenses.wizard.ExtrasPricingInfo;

public class ShoppingHolder
{
	private IWizardObserver shoppingObserver;
    private static ShoppingHolder ourInstance;
    private ContentStoreItem storeItem;
    private ExtrasPricingInfo.PricingOption pricingOption;
    private ExtrasCreditCard cCardInfo;
    
    
    public IWizardObserver getShoppingObserver() {
		return shoppingObserver;
	}

	public void setShoppingObserver(IWizardObserver shoppingObserver) {
		this.shoppingObserver = shoppingObserver;
	}

	public static ShoppingHolder getInstance()
    {
        if (ourInstance == null)
            ourInstance = new ShoppingHolder();
        return ourInstance;
    }

    private ShoppingHolder()
    {
        cCardInfo = new ExtrasCreditCard();
    }

    public ContentStoreItem getStoreItem()
    {
        return storeItem;
    }

    public void setStoreItem( ContentStoreItem storeItem )
    {
        this.storeItem = storeItem;
    }

    public final ExtrasPricingInfo.PricingOption getPricingOption()
    {
        return pricingOption;
    }

    public final void setPricingOption( ExtrasPricingInfo.PricingOption pricingOption )
    {
        this.pricingOption = pricingOption;
    }

    /**
     * Reads from the stored item, so setStoreItem must have been called with a non-null item
     * first.
     */
    public ExtrasPricingInfo getPricingInfo()
    {
        return storeItem.getPricingInfo();
    }

    /**
     * The same object for the instance's whole life; callers fill it in place.
     */
    public ExtrasCreditCard getCreditCardInfo()
    {
        return cCardInfo;
    }

    /**
     * Requires an existing instance, since it dereferences ourInstance directly.
     */
    public static void destroy()
    {
    	ourInstance.shoppingObserver = null;
        ourInstance.storeItem = null;
        ourInstance.pricingOption = null;
        ourInstance = null;
    }

}
