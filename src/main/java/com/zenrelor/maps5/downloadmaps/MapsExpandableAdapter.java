package com.zenrelor.maps5.downloadmaps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

/**
 * MapsExpandableAdapter extends BaseExpandableListAdapter. Adapter adds images
 * or messages to view and supplies the maps list widget with its data.
 * 
 *
 */

public class MapsExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;

    /**
     * Sets the model.
     * 
     * @param model
     *            the model to set
     */
    public void setModel(ExpListModel model) {
        // Does not notify the list view; a caller must rebind or refresh it.
        this.model = model;
    }

    /** The model. */
    ExpListModel model;

    /**
     * Creates the adapter.
     * 
     * @param context
     *            current context
     * @param model
     *            model, which contains data to be shown in the list
     */
    public MapsExpandableAdapter(Context context, ExpListModel model) {
        super();
        setModel(model);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Gets the item.
     * 
     * @param groupPosition
     *            the group position
     * @param childPosition
     *            the child position
     * 
     * @return the child
     */
    public Object getChild(int groupPosition, int childPosition) {
        return model.countries[groupPosition][childPosition];
    }

    /**
     * Gets map identifier.
     * 
     * @param groupPosition
     *            the group position
     * @param childPosition
     *            the child position
     * @return map id
     */
    public long getChildId(int groupPosition, int childPosition) {
        // The map's own id, so a child keeps its id while its position changes.
        return model.countries[groupPosition][childPosition].getId();
    }

    /**
     * Gets the child view.
     * 
     * @param groupPosition
     *            the group position
     * @param childPosition
     *            the child position
     * @param isLastChild
     *            the is last child
     * @param convertView
     *            view to be converted
     * @param parent
     *            parent of this view
     * @return the child view
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        // Recycled views are reused, so every field below is set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.maps_child_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.child_text);

        StoreMap data = model.countries[groupPosition][childPosition];
        if (data != null) {
            name.setText(data.getName());
            ImageView contentImage = (ImageView) convertView.findViewById(R.id.child_image);
            // sets by getting image from current state
            contentImage.setImageBitmap(data.getState().getIcon());
            // Visibility is set in both branches, because a recycled view may carry the other
            // state.
            if (data.getState().isType(ShopItemState.State.UNAVAILABLE)) {
                contentImage.setVisibility(View.GONE);
            } else {
                contentImage.setVisibility(View.VISIBLE);
            }
        } else {
            // A null entry in the model is shown as a placeholder row instead of failing.
            name.setText("NIL");
        }
        return convertView;
    }

    /**
     * Gets the children count.
     * 
     * @param groupPosition
     *            the group position
     * 
     * @return the children count
     */
    public int getChildrenCount(int groupPosition) {
        // Needs a non-null row for every group the list asks about.
        return model.countries[groupPosition].length;
    }

    /**
     * Gets the group.
     * 
     * @param groupPosition
     *            the group position
     * 
     * @return the group
     */
    public Object getGroup(int groupPosition) {
        return model.groupNames[groupPosition];
    }

    /**
     * Gets the group count.
     * 
     * @return the group count
     */
    public int getGroupCount() {
        return model.groupNames.length;
    }

    /**
     * Gets group identifier by it's name.
     * 
     * @param groupPosition
     *            the group position
     * @return group name hash code
     */
    public long getGroupId(int groupPosition) {
        // Derived from the group name, so groups with equal names get equal ids.
        return model.groupNames[groupPosition].hashCode();
    }

    /**
     * Gets the group view.
     * 
     * @param groupPosition
     *            the group position
     * @param isExpanded
     *            the is expanded
     * @param convertView
     *            previous view
     * @param parent
     *            parent view
     * 
     * @return the group view
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.maps_group_item, null);
        }

        TextView t = (TextView) convertView.findViewById(R.id.group_text);
        t.setText(model.groupNames[groupPosition]);

        // The update counter is made visible only when the group has at least one update.
        if (model.groupUpdates[groupPosition] > 0) {
            TextView n = (TextView) convertView.findViewById(R.id.group_updates_number);
            n.setText("" + model.groupUpdates[groupPosition]);
            n.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.group_updates).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.group_updates_number).setVisibility(View.GONE);
            convertView.findViewById(R.id.group_updates).setVisibility(View.GONE);
        }

        return convertView;

    }

    /**
     * Tells whether the ids are stable.
     * 
     * @return always true
     */
    public boolean hasStableIds() {
        // Valid only while child ids come from map ids and group ids from group names.
        return true;
    }

    /**
     * Determines if a child is selectable.
     * 
     * @param groupPosition
     *            the group position
     * @param childPosition
     *            the child position
     * 
     * @return true, if child selectable
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
