/*
 * Builds the first step of the license purchase wizard: it shows the selected store item's name
 * and country coverage and lists its pricing options. Both the item and the pricing info come from
 * the ShoppingHolder singleton, so they must be stored there before setContent runs. setContent
 * installs the layout and title, then calls initViewWithData, which looks up views in that layout.
 * Taps on a list row go to the activity's validities listener. This step extracts no data and runs
 * no validation.
 */
package com.zenrelor.maps5.licenses.wizard;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.licenses.ContentStoreItem;
import com.zenrelor.maps5.licenses.LicensesHelper;
import com.zenrelor.maps5.licenses.ShoppingHolder;
import com.zenrelor.maps5.licenses.ValiditiesListAdapter;

public class ValiditiesView extends WizardView
{
    @Override
    public WizardView.Step getType()
    {
        return WizardView.Step.VALIDITIES;
    }


    @Override
    public void setContent( ShoppingActivity shopActivity )
    {
        // The layout must be in place before initViewWithData, because every findViewById call
        // there searches this layout.
        shopActivity.setContentView( R.layout.validities_view );
        shopActivity.setTitle( R.string.eStrTempSelectLicence );
        initViewWithData(shopActivity);
    }


    @Override
    public void initViewWithData( ShoppingActivity shopActivity )
    {
        ContentStoreItem  item = ShoppingHolder.getInstance().getStoreItem();
        TextView itemName = (TextView) shopActivity.findViewById( R.id.validity_item_name );
        itemName.setText( LicensesHelper.getFullName( shopActivity, item) );
        TextView itemCoverage = (TextView) shopActivity.findViewById( R.id.validity_item_coverage );
        String coverageStr = item.getCoverage();
        // A null or empty coverage hides the row with GONE, so it takes no space in the layout.
        if ( coverageStr == null || coverageStr.length() == 0 ) {
            itemCoverage.setVisibility( View.GONE );
        } else {
            // Setting VISIBLE explicitly undoes an earlier GONE if initViewWithData runs again for
            // an item that has coverage.
            itemCoverage.setVisibility( View.VISIBLE );
            itemCoverage.setText( shopActivity.getString(R.string.eStrCountries) + ": " + item.getCoverage() );
            itemCoverage.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick( View v )
                {
                    TextView textItemCoverage = (TextView)v;
                    TextUtils.TruncateAt truncate = textItemCoverage.getEllipsize();
                    // Each tap toggles the mode: MARQUEE becomes null, which clears ellipsizing,
                    // and null becomes MARQUEE again.
                    truncate = ( truncate == null) ? TextUtils.TruncateAt.MARQUEE : null;
                    textItemCoverage.setEllipsize( truncate );
                }
            });
            // Because the row starts in marquee mode, the first tap clears ellipsizing and the
            // second tap restores it.
            itemCoverage.setEllipsize( TextUtils.TruncateAt.MARQUEE );
        }

        ExtrasPricingInfo pricingInfo = ShoppingHolder.getInstance().getPricingInfo();
        ListView list = (ListView) shopActivity.findViewById( R.id.validities_list );
        // The adapter builds its rows from pricingInfo, and row clicks are handled by the activity
        // rather than by this class.
        list.setAdapter( new ValiditiesListAdapter( shopActivity, pricingInfo) );
        list.setOnItemClickListener( shopActivity.getValiditiesListener() );
    }


    @Override
    public void extractDataFromView() {
    }


    @Override
    public int validate()
    {
        return -1;  // no check
    }


}
