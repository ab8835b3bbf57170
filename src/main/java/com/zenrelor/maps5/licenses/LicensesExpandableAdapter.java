/*
 * Feeds an expandable list of license groups. Each group row shows a name and, when its short-term
 * count is positive, a numbered badge icon. Each child row shows a license name taken from a
 * key/value map, plus an icon chosen from its validity period. The three arrays passed to the
 * constructor share the same group index, and children is further indexed by child position. Icons
 * come from three objects created once and reused for every row, so the composed icons' badge and
 * value must be set before each draw, and the child icon is reset afterwards.
 */
package com.zenrelor.maps5.licenses;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.util.icons.R66ComposedIcon;
import com.zenrelor.maps5.util.icons.R66ComposedIcon.TBadgeType;
import com.zenrelor.maps5.util.icons.R66ComposedIcon.TDownloadType;

import java.util.Map;

/**
 * Adapter used to fill-in the extras catalog view data
 */
public class LicensesExpandableAdapter extends BaseExpandableListAdapter
{
    /** Key to access item name */
    public static final String KEY_NAME = "name";
    
    /** Key to access item id */
    public static final String KEY_ID = "id";
    
    /** Key to access the validity period */
    public static final String KEY_PERIOD = "period";
    
    /** Key to access the validity time unit */
    public static final String KEY_TIMEUNIT = "unit";
    
    /** Key to access the warning flag */
    public static final String KEY_WARNING_OFF = "warning";    
    /** Context */
    private Context context;
    
    /** Layout inflater */
    private LayoutInflater inflater;
    
    // header data
    /** Groups names */
    private String[] groups;
    
    /** Groups short-term licenses */
    private int[] groupShortTermLicenses; 
    
    // body data
    /** Key/value data of each child, per group */
    private Map<String, String>[][] children;

    // Icon for PERPETUAL licenses
    private R66Icon iconLifetime;

    // Icon for time-limited licenses
    private R66ComposedIcon iconValability;

    // Icon for group warning badges
    private R66ComposedIcon iconShortTermLicenses;

    /**
     * Constructor
     * @param context Context
     * @param groups Groups names
     * @param groups_warnings short-term licenses count of each group
     * @param items item data
     */
    public LicensesExpandableAdapter(Context context, String[] groups, int[] groups_warnings, Map<String, String>[][] items)
    {
        super();
        // These icons are shared by all rows; getChildView and getGroupView change the composed
        // icons' badge and value state on each call.
        iconLifetime = new R66Icon(IconIDs.CUiLicenses.lLifeTimeLicense.getIconId());
        iconValability = new R66ComposedIcon(TDownloadType.EDaysLicense, 0, TBadgeType.EBadgeNone, 0);
        iconShortTermLicenses = new R66ComposedIcon(TDownloadType.EDownloadNone, 0, TBadgeType.EBadgeNumber, 0);
        this.context = context;
        this.groups = groups;
        this.children = items;
        this.groupShortTermLicenses  = groups_warnings;
        // The same inflater, obtained from the context's layout inflater service, builds every
        // group and child view.
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChild(int, int)
     */
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return children[groupPosition][childPosition];
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildId(int, int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // This is the fallback id used when the map has no parseable KEY_ID. The product is
        // computed in int before widening: group 2, child 3 gives -510 + 3 = -507.
        long id = -groupPosition * 255 + childPosition;
        try
        {
            // A missing key makes get return null and parseLong throw, and so does non-numeric
            // text. Either way the warning is logged and the fallback id is returned.
            String result = children[groupPosition][childPosition].get(KEY_ID);
            id = Long.parseLong(result);
        }
        catch(Exception e)
        {
            R66Log.warn(getClass(), "Failed to retrieve child id in group " + groupPosition 
                    + ", position " + childPosition + "due to" + e.getClass());
            e.printStackTrace();
        }
        return id;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused as they are, so every field below must be written on each call
        // to overwrite what the previous row left.
        if (null == convertView)
            convertView = inflater.inflate(R.layout.maps_child_item, null);
        
        // Only the group's array is checked for null; the map at childPosition is assumed to be
        // present.
        if (null != children[groupPosition])
        {
            Map<String, String> item = children[groupPosition][childPosition];

            TextView tv = (TextView) convertView.findViewById(R.id.child_text);
            tv.setText(item.get(KEY_NAME));

            // Validity
            Bitmap bitmap = null;
            String valability = item.get(KEY_PERIOD);

            ImageView image = (ImageView)convertView.findViewById(R.id.child_image);
            if (null != valability)
            {
                // KEY_PERIOD must be decimal integer text; anything else makes valueOf throw out
                // of this method.
                int val = Integer.valueOf(valability);
                // Integer.MAX_VALUE marks a perpetual license and gets the lifetime icon. Any
                // other number is drawn into the days icon, so "30" shows a value of 30.
                if (val == Integer.MAX_VALUE)
                    bitmap = iconLifetime.createBitmap();
                else
                {
                    iconValability.setDownloadValue(val);
                    // Only the key's presence matters: a KEY_WARNING_OFF entry with any value
                    // suppresses the exclamation badge.
                    if(!item.containsKey(KEY_WARNING_OFF)) //we'll show a warning badge
                        iconValability.setBadgeType(TBadgeType.EBadgeExclamation);
                    
                    bitmap = iconValability.createBitmap();
                    // Resetting after drawing stops this row's badge and value from carrying into
                    // the next row drawn with the shared icon.
                    resetIcon(iconValability);
                }
                image.setVisibility(View.VISIBLE);
            }
            else
                image.setVisibility(View.GONE);    
            
            // When the period is absent, bitmap is still null here, which clears any image a
            // recycled view held.
            image.setImageBitmap(bitmap);
        }
        else 
            R66Log.error(this, "Licenses adapter found a null child: " + groupPosition + ", " + childPosition);

        return convertView;
    }

    /**
     * Reset the composed icon to its initial state
     */
    private void resetIcon(R66ComposedIcon icon)
    {
        icon.setBadgeType(TBadgeType.EBadgeNone);
        icon.setBadgeValue(0);
        icon.setDownloadType(TDownloadType.EDaysLicense);
        icon.setDownloadValue(0);
    }
    
    /**
     * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A null children array and a null group entry both count as an empty group.
        return (children == null || children[groupPosition] == null)?0:children[groupPosition].length;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        return groups[groupPosition];
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount()
    {
        return (groups != null)?groups.length:0;
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        // Group ids come from the name's hash, so two groups with equal names share an id, even
        // though hasStableIds reports true.
        return groups[groupPosition].hashCode();
    }

    /**
     * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // A new view is inflated on every call and convertView is ignored, so nothing carries over
        // from a previous group row.
        View v = inflater.inflate(R.layout.licenses_catalog_item, null);

        TextView tv = (TextView) v.findViewById(R.id.license_option_name);
        tv.setText(groups[groupPosition]);
        
        // set the amount of short-term licenses warning icon
        if(groupShortTermLicenses[groupPosition] > 0)
        {
          // The shared badge icon takes this group's count before each draw, so a count of 4 draws
          // a badge showing 4. Groups with 0 leave the warning image untouched.
          iconShortTermLicenses.setBadgeValue(groupShortTermLicenses[groupPosition]);
          Bitmap bitmap = iconShortTermLicenses.createBitmap();
          ImageView ivIcon = (ImageView)v.findViewById(R.id.license_warning_image);
          ivIcon.setImageBitmap(bitmap);  
        }
       
        return v;
    }

    /**
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * @see android.widget.ExpandableListAdapter#isChildSelectable(int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

}
