/*
 * Hosts the purchase wizard pages: each WizardView page is placed into this activity, and the
 * listeners move to the next page only when the page's validate() returns -1. Choices are written
 * into the shared ShoppingHolder singleton. When WizardView offers no further page, control passes
 * to ShoppingWizard.buyItemLicense. The back key walks back through the pages and cancels the
 * purchase from the first one, and the current page and locale handler are carried across
 * recreation in a five-slot array.
 */
package com.zenrelor.maps5.licenses.wizard;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.licenses.ContentStoreItem;
import com.zenrelor.maps5.licenses.ExtrasCreditCard;
import com.zenrelor.maps5.licenses.ShoppingHolder;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.search2.address.SelectCountryActivity;
import com.zenrelor.maps5.util.AppUtils;

import java.util.Locale;

public final class ShoppingActivity extends R66Activity {

    /**
     * Current wizard page; null until the first nextStep call, and kept across configuration
     * changes through the retained array.
     */
    private WizardView view;
    private ShoppingWizard shoppingWizard;
    private LocaleChangedHandler localeHandler;

    /**
     * Stores the tapped pricing option, looked up by list position in the holder's pricing info,
     * then advances; nothing happens while the page does not validate.
     */
    private AdapterView.OnItemClickListener validitiesListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView< ? > parent, android.view.View view, int position, long id) {
            if (ShoppingActivity.this.view.validate() == -1) {
                ShoppingHolder shHolder = ShoppingHolder.getInstance();
                shHolder.setPricingOption(shHolder.getPricingInfo().getPricingOption(position));
                nextStep();
            }
        }
    };

    private AdapterView.OnItemClickListener cardTypeListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView< ? > parent, android.view.View view, int position, long id) {
            if (ShoppingActivity.this.view.validate() == -1) {
                ExtrasCreditCard creditCard = ShoppingHolder.getInstance().getCreditCardInfo();

                // When the list holds one more entry than card types, the first entry is Alipay
                if (parent.getCount() == ExtrasCreditCard.TCreditCardType.values().length) {
                    // The list has exactly one entry per card type, so the position is the card
                    // type index.
                    creditCard.setCardType(position);
                    nextStep();
                } else {
                    // With the extra Alipay entry every card entry sits one place lower, so
                    // position 3 maps to card type 2; tapping Alipay leaves the card pages and
                    // opens the web payment instead.
                    if (position == 0) {
                        shoppingWizard.useAlipay();
                    } else {
                        creditCard.setCardType(position - 1);
                        nextStep();
                    }
                }
            }
        }
    };

    private View.OnClickListener cardInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The country field opens a country picker under request code 105, whose result is
            // applied in onActivityResult; any other clicked view acts as the confirm button.
            if (v.getId() == R.id.credit_card_country) {
                Intent intent = new Intent(ShoppingActivity.this, SelectCountryActivity.class);
                startActivityForResult(intent, 105);
            } else {
                WizardView wizardView = view;
                int error = wizardView.validate();
                // validate returns -1 for a valid page and otherwise an error value handed to
                // AppUtils.showMessage; data is copied out of the page only after it passes.
                if (error == -1) {
                    wizardView.extractDataFromView();
                    nextStep();
                } else {
                    AppUtils.showMessage(ShoppingActivity.this, error, -1, false, true);
                }
            }
        }
    };

    protected final AdapterView.OnItemClickListener getValiditiesListener() {
        return validitiesListener;
    }

    protected final AdapterView.OnItemClickListener getCardTypeListener() {
        return cardTypeListener;
    }

    protected final View.OnClickListener getCardInfoClickListener() {
        return cardInfoClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering this activity lets ShoppingWizard build its dialogs here.
        shoppingWizard = ShoppingWizard.getInstance();
        shoppingWizard.setControlActivity(this);
        restoreObjects();
        // A fresh start opens the first page; after recreation the retained page is reattached,
        // and if none was retained the wizard cannot resume, so the activity closes.
        if (savedInstanceState == null) {
            nextStep();
        } else if (view == null) {
            finish();
        } else {
            view.setContent(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (view != null) {
            view.updateView(this);
        }
    }

    private void restoreObjects() {
        // Slot 0 holds the page and slot 4 the locale handler, matching the array built in
        // onRetainNonConfigurationSubClassInstance.
        Object objects = getLastNonConfigurationSubClassInstance();
        if (objects != null) {
            Object obj = ((Object[])objects)[0];
            if (obj != null) {
                view = (WizardView) obj;
            }

            obj = ((Object[])objects)[4];
            if (obj != null) {
                localeHandler = (LocaleChangedHandler)obj;
            }
        }
    }

    protected void nextStep() {
        // When WizardView reports no page after the current one, all data has been entered and the
        // purchase is submitted.
        WizardView nextState = WizardView.getNextState(view);
        if (nextState != null) {
            view = nextState;
            view.setContent(this);
        } else {
            shoppingWizard.buyItemLicense();
        }
    }

    protected boolean previousStep() {
        boolean result = false;

        // Saves what was entered on the current page so it is still there when the user comes
        // forward again.
        if (view != null) {
            view.extractDataFromView();
        }

        // Returns false when there is no earlier page, so the caller knows the back key was not
        // consumed.
        WizardView previousState = WizardView.getPreviousState(view);
        if (previousState != null) {
            view = previousState;
            view.setContent(this);
            result = true;
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From the first page, back cancels the whole purchase and then falls through to the
            // default handling.
            if (previousStep()) {
                return true;
            }
            shoppingWizard.cancelBuying();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 105 && resultCode == RESULT_OK) {
            String country = data.getStringExtra("COUNTRY");
            String countryISO = data.getStringExtra("ISO_CODE");

            // The country picker is started only from the card info page, so the current page is
            // cast to that type.
            CreditCardInfoView creditCardInfoView = (CreditCardInfoView)view;

            creditCardInfoView.setBtnCountry(country);
            creditCardInfoView.setCountryISO(countryISO);

        }  else if (requestCode == ShoppingWizard.ALIPAY_TRANSACTION_REQUEST) {
            ShoppingWizard.getInstance().onAlipayItemBuyCompleted(resultCode);
        }
    }

    @Override
    protected Object onRetainNonConfigurationSubClassInstance() {
        // Index order must match restoreObjects, which reads slots 0 and 4.
        return new Object[] {view, null, null, null, localeHandler};
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Created lazily on the first configuration change and kept afterwards through the
        // retained array.
        if (localeHandler == null) {
            localeHandler = new LocaleChangedHandler();
        }
    }

    /**
     * Reloads the store item for a new locale and blocks the calling thread on sync until
     * onContentStoreItemReceived signals that the item has arrived.
     */
    private class LocaleChangedHandler {
        private Object sync = new Object();
        private Locale lastLocale = null;

        public void handleLocaleChanged(Locale locale, long shopId) {
            // Only a locale different from the last one handled triggers a reload; the first call
            // always does, since lastLocale starts null.
            if (lastLocale == null || !locale.equals(lastLocale)) {
                lastLocale = locale;
                // When the request could not be issued no reply will come, so neither progress nor
                // waiting happens.
                if (asyncChangeLocale(shopId)) {

                    showIndeterminateProgress(R.string.eStrUpdating, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            ShoppingWizard.getInstance().cancelBuying();
                        }
                    });

                    // Wait until the content store item has been received again
                    synchronized (sync) {
                        try {
                            sync.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private boolean asyncChangeLocale(long shopId) {
            // The content store is closed before the item is requested again; a nonzero result
            // from getContentStoreItem counts as failure.
            Native.closeContentStore();
            int err = Native.getContentStoreItem(shopId);
            if (err != 0) {
                R66Log.error(this, "asyncChangeLocale; Error while getting content store item", err);
                return false;
            }
            return true;
        }

        public void onContentStoreItemReceived(ContentStoreItem item) {
            // A null item keeps the previous one in the holder, but the progress is still hidden
            // and the waiting thread is still released.
            if (item != null) {
                ShoppingHolder.getInstance().setStoreItem(item);
            }

            setDlgProgressVisibility(false);

            synchronized (sync) {
                sync.notify();
            }
        }
    }
}
