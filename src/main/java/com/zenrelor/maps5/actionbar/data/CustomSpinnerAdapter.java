/*
 * Adapts a list of ActionBarItems for a spinner. It inflates the given row layout and caches the
 * icon and label views in a ViewHolder on the row tag so recycled rows skip findViewById. The
 * closed spinner shows the fixed drawable R.drawable.icon with the label hidden. Each drop-down
 * row shows the item's bold label and its own icon, or collapses when the item has no icon. Item
 * ids come from each item's action bar id.
 */
package com.zenrelor.maps5.actionbar.data;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.UIUtils;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<ActionBarItem> {

    Context context;
    int layoutResourceId;
    ArrayList<ActionBarItem> data = null;
    
    boolean showHome;

    public CustomSpinnerAdapter(Context context, int layoutResourceId, ArrayList<ActionBarItem> data, boolean pShowHome) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.showHome = pShowHome;
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's action bar id rather than its list position, so selection listeners
        // receive that id.
        return data.get(position).getActionBarItemId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getNavigationListView(false, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getNavigationListView(true, position, convertView, parent);
    }

    private View getNavigationListView(boolean pShowIcon, int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        // Inflates and tags a row only when no recycled view is given; a recycled row must carry
        // the ViewHolder tag set here.
        if (row == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.mIcon = (ImageView) row.findViewById(R.id.r66_spinner_item_img);
            holder.mLabel = (TextView) row.findViewById(R.id.r66_spinner_item_label);

            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Null entries skip all binding, and the row is returned as inflated or recycled.
        if(data.get(position) != null){

            holder.mLabel.setText(data.get(position).getActionBarItemLabel());
            holder.mLabel.setTypeface(null, Typeface.BOLD);

            int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginMedium);
            row.setPadding(padding, padding, padding, padding);


            // The label is made visible again because a recycled row may have had it hidden by
            // either branch below.
            if(pShowIcon) {
                holder.mLabel.setVisibility(View.VISIBLE);
            }

            //if dropdown keep domain icons
            if(pShowIcon) {

                if(data.get(position).getActionBarItemIcon() != null){
                    holder.mIcon.setVisibility(View.VISIBLE);
                    holder.mIcon.setImageBitmap(data.get(position).getActionBarItemIcon());

                }else{
                    // With no icon, both views are hidden and the padding is cleared, so the row
                    // takes up little or no space.
                    holder.mIcon.setVisibility(View.GONE);
                    holder.mLabel.setVisibility(View.GONE);
                    row.setPadding(0, 0, 0, 0);
                }

            }else{

                // Closed spinner: a square image of the medium size, centered vertically, with the
                // label hidden and only left padding.
                int imgSize = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_spinner_item_img_size_medium);
                RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(imgSize, imgSize);
                iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                holder.mIcon.setLayoutParams(iconLayoutParams);
                holder.mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.mIcon.setImageResource(R.drawable.icon);

                holder.mLabel.setVisibility(View.GONE);
                row.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemDirectionPadding), 0, 0, 0);
            }

        }

        return row;
    }

    static class ViewHolder {
        ImageView mIcon;
        TextView mLabel;
    }

}
