/*
 * Payment-method step of the shopping wizard. It shows the selected store item's name, price and
 * validity period, followed by a list of payment choices whose clicks go to the activity's
 * card-type listener. The step collects no data and its validate always passes.
 */
package com.zenrelor.maps5.licenses.wizard;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.licenses.ContentStoreItem;
import com.zenrelor.maps5.licenses.ExtrasCreditCard;
import com.zenrelor.maps5.licenses.LicensesHelper;
import com.zenrelor.maps5.licenses.ShoppingHolder;

import java.util.ArrayList;

public class CreditCardTypeView extends WizardView
{
   @Override
   protected void setContent(ShoppingActivity shopActivity)
   {
      shopActivity.setContentView(R.layout.select_card_view);
      shopActivity.setTitle(R.string.eStrTempPaymentMethod);

      initViewWithData(shopActivity);
      
      ArrayList<String> types = new ArrayList<String>();
      
      // Alipay is listed first and only when Native reports it available, so a given list position
      // can mean different methods on different devices.
      if (Native.isAlipayAvailable()) 
      {
          types.add(shopActivity.getString(R.string.eStrAlipay));    
      }
      
      // Every credit card type is added by its enum constant name, in declaration order.
      for(ExtrasCreditCard.TCreditCardType t : ExtrasCreditCard.TCreditCardType.values()) {
         types.add(t.name());         
      }
      
      ListView listView = (ListView) shopActivity.findViewById(R.id.card_list);
      listView.setAdapter(new ArrayAdapter<String>(shopActivity, R.layout.simple_list_item, types));
      listView.setOnItemClickListener(shopActivity.getCardTypeListener());
   }

   @Override
   public void initViewWithData(ShoppingActivity shopActivity)
   {
      ShoppingHolder shoppingHolder = ShoppingHolder.getInstance();
      ContentStoreItem storeItem = shoppingHolder.getStoreItem();
      String text = LicensesHelper.getFullName(shopActivity, storeItem);

	  TextView tv = (TextView) shopActivity.findViewById(R.id.selectcard_item_name);
	  tv.setText(text);
	  // Price and period both come from the pricing option currently held in ShoppingHolder.
	  text = LicensesHelper.formatValidityPrice(shoppingHolder.getPricingOption());
	  tv = (TextView) shopActivity.findViewById(R.id.selectcard_item_price);
	  tv.setText(text);
	  text=LicensesHelper.formatValidityPeriod(shopActivity, shoppingHolder.getPricingOption());
	  tv = (TextView) shopActivity.findViewById(R.id.selectcard_item_period);
	  tv.setText(text);
   }

   @Override
   public void extractDataFromView()
   {
      // no data to be extracted from this WizardView      
   }

   @Override
   public Step getType()
   {
      return WizardView.Step.CREDIT_CARD_TYPE;
   }

   @Override
   public int validate()
   {
      // -1 is the wizard's value for passed validation.
      return -1;
   }
}
