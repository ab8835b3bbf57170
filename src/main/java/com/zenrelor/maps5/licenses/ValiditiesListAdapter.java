/*
 * Lists the pricing options of one store item as rows of validity period and price. The row count
 * comes from the pricing info rather than the adapter's own array, which stays empty.
 */
package com.zenrelor.maps5.licenses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.licenses.wizard.ExtrasPricingInfo;

import java.util.List;

public class ValiditiesListAdapter extends ArrayAdapter
{

    public ValiditiesListAdapter( Context context, ExtrasPricingInfo pricingInfo )
    {
        // Resource id 0 because getView inflates its own row layout.
        super(context, 0);
        this.pricingInfo = pricingInfo;
        // The option list is read once here; later changes to pricingInfo's count are not
        // reflected in it.
        pricingOptions = pricingInfo.getPricingOptions();
    }

    public View getView( int position, View convertView, ViewGroup parent )
    {
        View layoutView = convertView;
        if (layoutView == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutView = vi.inflate(R.layout.validity_item, null);
        }
        TextView viewText = (TextView)layoutView.findViewById(R.id.validity_period);
        if (position < pricingOptions.size())
        {
            // Only validity_period is filled on free-trial rows; priced rows also fill
            // validity_price.
            ExtrasPricingInfo.PricingOption item = (ExtrasPricingInfo.PricingOption)pricingOptions.get(position);
            viewText.setText(LicensesHelper.formatValidityPeriod(getContext(), item));
            viewText = (TextView)layoutView.findViewById(R.id.validity_price);
            viewText.setText(LicensesHelper.formatValidityPrice(item));
        } else
        {
            // rows past the priced options offer the free trial
            viewText.setText(getContext().getText(R.string.eStrTryForFree));
        }
        return layoutView;
    }

    public int getCount()
    {
        // Taken from the pricing info, not from pricingOptions, so the count may be larger than
        // the list getView indexes.
        return pricingInfo.getPricingOptionsCount();
    }

    private ExtrasPricingInfo pricingInfo;
    private List<ExtrasPricingInfo.PricingOption> pricingOptions;
}
