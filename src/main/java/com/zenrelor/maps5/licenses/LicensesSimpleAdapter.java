/*
 * Backs a list view of store items, one inflated row per item showing its name and, for licensed
 * items, an icon for how long the license lasts. Perpetual licenses get a fixed lifetime icon.
 * Other licenses get one shared composed icon: it is set to the remaining days and a badge,
 * rendered to a bitmap, then reset before the next row.
 */
package com.zenrelor.maps5.licenses;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.util.icons.R66ComposedIcon;

import java.util.List;

public class LicensesSimpleAdapter extends BaseAdapter
{

    /**
     * The composed icon starts as a days license with value 0 and no badge, the baseline that
     * getView restores after each row.
     */
    public LicensesSimpleAdapter( Context context, List<ContentStoreItem> storeItems )
    {
        iconValability = new R66ComposedIcon(R66ComposedIcon.TDownloadType.EDaysLicense, 0, R66ComposedIcon.TBadgeType.EBadgeNone, 0);
        this.storeItems = storeItems;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list without notifying observers, so the view changes only after
     * notifyDataSetChanged.
     */
    protected final void setStoreItems( List<ContentStoreItem> storeItems )
    {
        this.storeItems = storeItems;
    }

    public int getCount()
    {
        // A null list counts as empty.
        return storeItems != null ? storeItems.size() : 0;
    }

    public Object getItem( int position )
    {
        return position >= 0 && position < storeItems.size() ? storeItems.get(position) : null;
    }

    public long getItemId( int position )
    {
        // Uses the item's shop id as the row id, and 0 outside the list.
        return position >= 0 && position < storeItems.size() ? storeItems.get(position).getShopId() : 0L;
    }

    public View getView( int position, View convertView, ViewGroup parent )
    {
        // Reuses a recycled row when the list view supplies one.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.licenses_child_item, null);
        ContentStoreItem item = (ContentStoreItem)storeItems.get(position);
        if (item != null)
        {
            TextView title = (TextView)convertView.findViewById(R.id.child_text);
            title.setText(item.getName());
            ImageView expImage = (ImageView)convertView.findViewById(R.id.child_image);
            Bitmap bitmap = null;
            if (item.hasLicense())
            {
                ExtrasLicense extLicense = item.getLicense();
                if (!extLicense.isPerpetual())
                    LicensesHelper.getExpireDays(item);
                if (extLicense.isPerpetual())
                {
                    bitmap = iconLifetime.createBitmap();
                } else
                {
                    int daysRemaining = LicensesHelper.getExpireDays(item);
                    iconValability.setDownloadValue(daysRemaining);
                    // The subscription badge wins over the warning. With 7 days left and a
                    // subscribed period of 0, the icon gets the exclamation badge. With the same 7
                    // days and a period above 0, it gets the subscription badge. At 10 or more
                    // days with no subscription, it gets no badge.
                    if (item.getSubscribedValidity().period > 0)
                        iconValability.setBadgeType(R66ComposedIcon.TBadgeType.EBadgeSubscription);
                    else
                    if (daysRemaining < 10)
                        iconValability.setBadgeType(R66ComposedIcon.TBadgeType.EBadgeExclamation);
                    bitmap = iconValability.createBitmap();
                    // reset the shared icon for the next row
                    iconValability.setBadgeType(R66ComposedIcon.TBadgeType.EBadgeNone);
                    iconValability.setBadgeValue(0);
                    iconValability.setDownloadType(R66ComposedIcon.TDownloadType.EDaysLicense);
                    iconValability.setDownloadValue(0);
                }
                expImage.setVisibility(View.VISIBLE);
            } else
            {
                expImage.setVisibility(View.GONE);
            }
            // Also runs for unlicensed rows, setting null so a recycled row does not keep an
            // earlier item's icon.
            expImage.setImageBitmap(bitmap);
        } else
        {
            R66Log.error(this, (new StringBuilder()).append("Licenses adapter found a null item: ").append(position).toString());
        }
        return convertView;
    }

    private List<ContentStoreItem> storeItems;
    private final LayoutInflater inflater;
    private final R66Icon iconLifetime = new R66Icon(IconIDs.CUiLicenses.lLifeTimeLicense.getIconId());
    /**
     * Mutable and shared by all rows, unlike iconLifetime whose bitmap never changes.
     */
    private R66ComposedIcon iconValability;

}
