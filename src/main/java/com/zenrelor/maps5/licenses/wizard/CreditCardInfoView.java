/*
 * Payment-details step of the shopping wizard, holding a card form that is filled from and saved
 * back to the shared ExtrasCreditCard in ShoppingHolder. initViewWithData looks up each field,
 * preloads it, and attaches one TextWatcher, so the Buy button is enabled only while number,
 * holder, security code and email are all non-empty. The expiry spinners are rebuilt from the
 * saved expiry string, which is two month digits followed by four year digits (MMYYYY).
 * extractDataFromView writes the values back in the same layout. validate returns a string
 * resource id for the first failing check, or -1 when email and country pass.
 */
package com.zenrelor.maps5.licenses.wizard;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.licenses.ExtrasCreditCard;
import com.zenrelor.maps5.licenses.LicensesHelper;
import com.zenrelor.maps5.licenses.ShoppingHolder;

import java.util.ArrayList;
import java.util.Calendar;

public class CreditCardInfoView extends WizardView
{
   private Button btnBuy;
   private Button btnCountry;
   private EditText cardNumber;
   private EditText cardHolder;
   private EditText securityCode;
   private TextView securityCodeLink;
   private EditText emailAddress;
   private Spinner cardExpMonth;
   private Spinner cardExpYear;
   /**
    * ISO code of the chosen country; null until one is set, and validate rejects null.
    */
   private String countryISO;

   /**
    * Lower bound for the last year offered in the expiry year spinner.
    */
   private final static int MIN_EXPIRY_YEAR = 2015;
   private final static int NR_OF_YEARS = 5;

   private final static String CREDIT_CARD_CODE_HELP_LINK = "https://help.example/utils/cvc_help.php?lang=eng";

   /**
    * Every edit in a watched field re-evaluates the Buy button state.
    */
   private TextWatcher textWatcher = new TextWatcher()
   {
      public void beforeTextChanged(CharSequence s, int start, int count, int after) 
      {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) 
      {
      }

      public void afterTextChanged(Editable s) 
      {
         setBuyButtonState();
      }
   };

   @Override
   protected void setContent(ShoppingActivity shopActivity)
   {
      shopActivity.setContentView(R.layout.creditcard_view);
      shopActivity.setTitle(R.string.eStrTempPaymentDetails);
      initViewWithData(shopActivity);
      
   }

   @Override
   public void initViewWithData(ShoppingActivity shopActivity)
   {
      ExtrasCreditCard card = ShoppingHolder.getInstance().getCreditCardInfo();

      // Each field gets its saved text before the watcher is attached, so preloading does not call
      // setBuyButtonState while btnBuy is still unassigned on first setup.
      cardNumber = (EditText) shopActivity.findViewById(R.id.credit_card_number);
      cardNumber.setText(card.getCardNumber());
      cardNumber.setHint(shopActivity.getString(R.string.eStrCreditCardNumber));
      cardNumber.addTextChangedListener(textWatcher);

      cardHolder = (EditText) shopActivity.findViewById(R.id.credit_card_holder);
      cardHolder.setText(card.getCardHolder());
      cardHolder.setHint(shopActivity.getString(R.string.eStrCardHolder));
      cardHolder.addTextChangedListener(textWatcher);

      securityCode = (EditText) shopActivity.findViewById(R.id.credit_card_code);
      securityCode.setText(card.getSecurityCode());
      securityCode.setHint(shopActivity.getString(R.string.eStrSecurityCode));
      securityCode.addTextChangedListener(textWatcher);

      securityCodeLink = (TextView) shopActivity.findViewById(R.id.cred_card_code_help);
      String securityCodeLinkUrl=Native.getURL(4); // security code help URL
      // Wraps the label's own text in an anchor to the help URL, and LinkMovementMethod makes the
      // link clickable.
      Spanned link = Html.fromHtml("<a href="+securityCodeLinkUrl+">"+securityCodeLink.getText().toString()+"</a>");
      securityCodeLink.setText(link);
      securityCodeLink.setMovementMethod(LinkMovementMethod.getInstance());

      emailAddress = (EditText) shopActivity.findViewById(R.id.email_adress);
      emailAddress.setText(card.getEmailAdress());
      emailAddress.setHint(shopActivity.getString(R.string.eNStrEmailAddress));
      emailAddress.addTextChangedListener(textWatcher);

      btnBuy = (Button) shopActivity.findViewById(R.id.buy_button);
      btnBuy.setOnClickListener(shopActivity.getCardInfoClickListener());
      btnBuy.setBackgroundResource(R.drawable.green_button_selector);
      // Applies the enabled or dimmed state once for the preloaded values, since the watcher fires
      // only on later edits.
      setBuyButtonState();

      setupExpMonth(shopActivity);
      setupExpYear(shopActivity);

      btnCountry = (Button) shopActivity.findViewById(R.id.credit_card_country);
      btnCountry.setOnClickListener(shopActivity.getCardInfoClickListener());

      // The country button shows a name only when Native resolves one for the stored ISO code;
      // otherwise it keeps its layout text.
      setCountryISO(card.getISOCode());

      String country = Native.getCountryNameByIso(countryISO);
      if (country != null) {
         setBtnCountry(country);
      }
      
   } 
   
   @Override
   public void updateView(ShoppingActivity shopActivity)
   {
      // Re-reads the texts of the country button, Buy button and expiry label, skipping any view
      // the current layout does not contain.
      super.updateView(shopActivity);
      Button b;
      b = (Button) shopActivity.findViewById(R.id.credit_card_country);
      if(b != null) {
         String countryName=Native.getCountryNameByIso(countryISO);
         if(countryName != null) {
            b.setText(countryName);
         }         
      }
      b = (Button) shopActivity.findViewById(R.id.buy_button);
      if(b!=null) {
         b.setText(shopActivity.getString(R.string.eStrBuy));
      }
      TextView tv = (TextView) shopActivity.findViewById(R.id.credit_card_expiry_label);
      if(tv!=null) {
         tv.setText(R.string.eStrExpiryDate);
      }
   }

   @Override
   public void extractDataFromView()
   {
      ExtrasCreditCard card = ShoppingHolder.getInstance().getCreditCardInfo();
      card.setCardHolder(cardHolder.getText().toString());
      card.setCardNumber(cardNumber.getText().toString());
      // Joins the selected month ("01".."12") and the four-digit year into the six-character
      // MMYYYY string that the setupExp methods parse.
      card.setExpiryDate(cardExpMonth.getSelectedItem().toString() + cardExpYear.getSelectedItem().toString());
      card.setSecurityCode(securityCode.getText().toString());
      card.setISOCode(countryISO);
      card.setEmailAdress(emailAddress.getText().toString());
      
   }

   @Override
   public Step getType()
   {
      return WizardView.Step.CREDIT_CARD_INFO;
   }

   @Override
   public int validate()
   {
      // Email is checked before country, so only the email error is reported when both are
      // missing.
      if(!LicensesHelper.validateEmail(emailAddress.getText().toString())) {
         return R.string.eStrServerErr160NoEmail;
      } else if (countryISO == null) {
         return R.string.eStrCountryNotFilled; 
      }
      return -1;
   }

   private void setBuyButtonState()
   {
      // An empty field disables Buy and sets the background alpha to 100 out of 255 to dim it.
      if ((cardNumber.getText().length() == 0) || (cardHolder.getText().length() == 0)
            || (securityCode.getText().length() == 0) || (emailAddress.getText().length() == 0))
      {
         btnBuy.setEnabled(false);
         btnBuy.getBackground().setAlpha(100);
      }
      else
      {
         btnBuy.setEnabled(true);
         btnBuy.getBackground().setAlpha(255);
      }
   }

   public void setCountryISO(String countryISO)
   {
      this.countryISO = countryISO;
   }

   public void setBtnCountry(String countryName) {
      btnCountry.setText(countryName);
   }

   private void setupExpMonth(ShoppingActivity shopActivity)
   {
      cardExpMonth = (Spinner) shopActivity.findViewById(R.id.credit_card_expiry_month);

      ArrayAdapter<CharSequence> adapterMonths = new ArrayAdapter<CharSequence>(shopActivity,
            android.R.layout.simple_spinner_item, new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09",
                  "10", "11", "12" });
      adapterMonths.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      cardExpMonth.setAdapter(adapterMonths);
      
      // Calendar.MONTH is zero-based, which matches the spinner index; a saved "07" becomes 7 - 1
      // = 6, the seventh entry.
      int month = Calendar.getInstance().get(Calendar.MONTH);
      String exp = ShoppingHolder.getInstance().getCreditCardInfo().getExpiryDate();
      if(exp!=null) {
         month = Integer.parseInt(exp.substring(0, 2)) - 1;
      }
      cardExpMonth.setSelection(month);
   }

   private void setupExpYear(ShoppingActivity shopActivity)
   {
		ArrayList<CharSequence> years = new ArrayList<CharSequence>();
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int shownYearsCount;
		// Normally NR_OF_YEARS years are listed starting at the current year. If that range would
		// end before MIN_EXPIRY_YEAR, the list is extended to reach it: six years below that limit
		// gives 6 + 1 = 7 entries.
		if ((year + NR_OF_YEARS - 1) < MIN_EXPIRY_YEAR)
		{
			shownYearsCount = MIN_EXPIRY_YEAR - year + 1;
		}
		else
		{
			shownYearsCount = NR_OF_YEARS;
		}
		for (int i = 0 ; i < shownYearsCount ; i++)
		{
			years.add(String.valueOf(year + i));
		}
		cardExpYear = (Spinner)shopActivity.findViewById(R.id.credit_card_expiry_year);

		ArrayAdapter<CharSequence> adapterYears = new ArrayAdapter<CharSequence>(shopActivity,
				android.R.layout.simple_spinner_item, years);
		adapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cardExpYear.setAdapter(adapterYears);

		final String exp = ShoppingHolder.getInstance().getCreditCardInfo().getExpiryDate();
		if (exp != null)
		{
			// Characters 2 to 5 hold the year. Its offset from the current year becomes the
			// spinner index, so a saved year two ahead selects index 2. A saved year outside the
			// first NR_OF_YEARS entries leaves the default first entry selected.
			int y = Integer.parseInt(exp.substring(2, 6));
			y -= year;
			if (y >= 0 && y < NR_OF_YEARS)
				cardExpYear.setSelection(y);
		}
	}
}
