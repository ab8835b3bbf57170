/*
 * Adapts a VoicesModel of named groups of voice items to an expandable list, and leaves child rows
 * and tap handling to subclasses. Group and child lookups all go to the model by position. Group
 * rows share one simple layout that shows the group name. getChildView is final, so subclasses
 * supply rows only through createChildView. The hosting VoicesActivity provides the inflater and
 * stays available for subclasses to call back.
 */
package com.zenrelor.maps5.settings.voices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenrelor.maps5.R;

public abstract class BaseVoicesAdapter extends BaseExpandableListAdapter
{
  protected VoicesActivity context;

  protected VoicesModel model;

  protected LayoutInflater inflater;

  public BaseVoicesAdapter(VoicesActivity context, VoicesModel model)
  {
    this.context = context;
    this.model = model;
    // The inflater is fetched once from the activity and reused for every group and child row.
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public VoicesModel getModel()
  {
    return model;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition)
  {
    return model.getGroup(groupPosition).getChild(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition)
  {
    // Child ids are the voice ids themselves, the same values subclasses receive in itemClicked.
    return model.getGroup(groupPosition).getChild(childPosition).id;
  }

  @Override
  public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
  {

    return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
  }

  /**
   * Subclasses build and fill the child row here; it runs on every getChildView call.
   */
  public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

  /**
   * Handles a tap on the voice with the given id, an id as reported by getChildId.
   */
  public abstract void itemClicked(long id);

  @Override
  public int getChildrenCount(int groupPosition)
  {
    return model.getGroup(groupPosition).getChildrenCount();
  }

  @Override
  public Object getGroup(int groupPosition)
  {
    return model.getGroup(groupPosition);
  }

  @Override
  public int getGroupCount()
  {
    return model.getGroupCount();
  }

  @Override
  public long getGroupId(int groupPosition)
  {
    // Groups carry no id of their own, so the identity hash of the group object is used. Because
    // hasStableIds returns false, the list does not count on these ids across data changes.
    return System.identityHashCode(model.getGroup(groupPosition));
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
  {
    View group_view = inflater.inflate(R.layout.expandable_list_group_item_simple, null);
    TextView tv = (TextView) group_view.findViewById(R.id.group_text);
    // The null check lets the layout lack a group_text view without failing.
    if (tv != null)
    {
      tv.setText(model.getGroup(groupPosition).getName());
    }
    return group_view;
  }

  @Override
  public boolean hasStableIds()
  {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition)
  {
    // Every child is selectable, so row taps reach the list's child click handling.
    return true;
  }
}
