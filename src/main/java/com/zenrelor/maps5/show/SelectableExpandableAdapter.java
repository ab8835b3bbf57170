/*
 * Backs an expandable options list with four fixed groups: layer checkboxes, map-style radio
 * buttons, point-of-interest category checkboxes led by an "All" row, and recent routes. The
 * constructor loads each group's state from the settings manager through setDefaultSettings. After
 * that, checkbox state lives in per-group tables that map position to Boolean, and the style
 * selection lives in a FakeRadioGroup. Each toggle flips a table entry and marks it in
 * changedOptions, and processChangedOptions later writes only the marked entries back to settings.
 * Recent-route rows pass their clicks to the routing activity, which computes the chosen route.
 */
package com.zenrelor.maps5.show;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.map.data.R66LandmarkCategory;
import com.zenrelor.maps5.map.landmark.LandmarkStoreManager;
import com.zenrelor.maps5.navigation.R66CommonUIRoute;
import com.zenrelor.maps5.navigation.RoutingActivity;
import com.zenrelor.maps5.settings.SettingsManager;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SelectableExpandableAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * Group positions; the arrays passed in must list their groups in this order, since
	 * getChildView and the settings methods switch on these values.
	 */
	public static final int LAYERS = 0;
	public static final int STYLES = 1;
	public static final int CATEGORIES = 2;
	public static final int HISTORY = 3;
	
	/**
	 * Child positions within the layers group, each tied to one map setting in saveSettings and
	 * setDefaultSettings.
	 */
	public static final int LAYERS_SAFETY_CAMERAS = 0;
	public static final int LAYERS_TRAFFIC = 1;
	public static final int LAYERS_WIKIPEDIA = 2;
	public static final int LAYERS_3D_BUILDINGS = 3;
	public static final int LAYERS_WEATHER = 4;
	
	public static final int STYLES_MAP = 0;
	public static final int STYLES_SATELLITE = 1;

	// unchecks the clicked radio button if it is checked
	private View.OnClickListener rbToggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			RadioButton rb = (RadioButton) view;
			if (rb.isChecked()) rb.setChecked(false);
		}
	};
	
	private final RoutingActivity context;
	private Hashtable<Integer, Boolean>[] checkState;											// first the group position then the children
	/**
	 * Set by toggleCheck and setOptionChanged; processChangedOptions saves only the marked
	 * children.
	 */
	private boolean changedOptions[][];
	/**
	 * The caller's array, kept by reference, so updateGroupStates writes through to it.
	 */
	private boolean groupStates[];
	private FakeRadioGroup[] fakeRadioGroup;
	private LayoutInflater inflater;
	private String[] groups;
	private CharSequence[][] children;
	private R66Icon[][] childrenIcons;
	/**
	 * Icons for category rows, offset by one because row 0 is "All".
	 */
	private R66Icon[] poiChildrenIcons;
	/**
	 * Also offset by one from the category rows: row n belongs to entry n - 1.
	 */
	private List<R66LandmarkCategory> categoryList;
	private List<R66CommonUIRoute> routeList;
	/**
	 * Cache of subcategory lists per category, filled by getPoiChildren.
	 */
	private HashMap<R66LandmarkCategory, List<R66LandmarkCategory>> childrenMap = new HashMap<R66LandmarkCategory, List<R66LandmarkCategory>>();

	/**
	 * children needs at least groups.length rows for the loops below, and at least four for
	 * setDefaultSettings; setDefaultSettings runs only after the state tables and radio groups
	 * exist, because it fills both.
	 */
	public SelectableExpandableAdapter(RoutingActivity context, String[] groups,
			CharSequence[][] children, R66Icon[][] childrenIcons, R66Icon[] poiChildrenIcons, List<R66LandmarkCategory> categoryList,
			List<R66CommonUIRoute> routesList, boolean[] groupStates)
	{
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.childrenIcons = childrenIcons;
		this.poiChildrenIcons = poiChildrenIcons;
		this.categoryList = categoryList;
		this.routeList = routesList;
		this.groupStates = groupStates;
		
		checkState = new Hashtable[groups.length];
		changedOptions = new boolean[groups.length][];
		
		for (int i = 0; i < checkState.length; i++)
		{
			checkState[i] = new Hashtable<Integer, Boolean>();
			changedOptions[i] = new boolean[children[i].length];
		}
		
		fakeRadioGroup = new FakeRadioGroup[groups.length];
		
		for (int i = 0; i < fakeRadioGroup.length; i++)
		{
			fakeRadioGroup[i] = new FakeRadioGroup(i, this);				
		}
		
		setDefaultSettings();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return children[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return children[groupPosition][childPosition].hashCode();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		// A new row is inflated on each call and convertView is not reused, so every row gets
		// fresh listeners and state.
		View v;
		R66Application.getInstance().getSettingsManger();
		
		switch (groupPosition)
		{
		//CHECK BOXES
		case LAYERS: 
		{
			v = inflater.inflate(R.layout.expandable_list_child_checkbox_row, null); 
			((TextView)v.findViewById(R.id.row_cb_text)).setText(children[groupPosition][childPosition]);	
			((ImageView)v.findViewById(R.id.row_cb_icon)).setImageBitmap(childrenIcons[groupPosition][childPosition].createBitmap());
			CheckBox cb = (CheckBox)v.findViewById(R.id.row_cb_cb);
			// We want clicks on the entire line to react, not only on the check-box
			cb.setFocusable(false);														
			// We keep the child position in ImeOptions so that we will have it for OnCheckedChange 
			cb.setImeOptions(childPosition);											
			// We keep the group position in the tag so that we will have it for OnCheckedChange
			cb.setTag(Integer.valueOf(groupPosition));									
			// If already changed, we use the values from the storage	
			if (checkState != null)				
			{
				// The stored value is applied before the listener is attached below, so restoring
				// it does not count as a toggle; a row shown for the first time records false.
				Boolean v1 = checkState[groupPosition].get(childPosition);
			
				if (v1 != null)
				{
					cb.setChecked(v1);
				}
				else 
				{
					checkState[groupPosition].put(childPosition, false);
				}
			}

			cb.setOnCheckedChangeListener(this);
			break;
		}
		//RADIO BUTTONS
		case STYLES: 
		{
			v = inflater.inflate(R.layout.expandable_list_child_radiobutton_row, null); 
			TextView t = ((TextView)v.findViewById(R.id.row_rbt_text));
			t.setText(children[groupPosition][childPosition]);	
			ImageView i = ((ImageView)v.findViewById(R.id.row_rbt_icon));
			i.setImageBitmap(childrenIcons[groupPosition][childPosition].createBitmap());
			RadioButton rbt = (RadioButton)v.findViewById(R.id.row_rbt_rbt);
			rbt.setImeOptions(childPosition);
			rbt.setTag(Integer.valueOf(groupPosition));
			// Registering the button makes FakeRadioGroup its click listener; the stored selection
			// decides which row shows as checked.
			fakeRadioGroup[groupPosition].add(rbt, childPosition);
			
			if (fakeRadioGroup[groupPosition].getSelPos() == childPosition)
			{
				rbt.setChecked(true);
			}
			else
			{
				rbt.setChecked(false);
			}
			
			break;
		}
		//CHECK-BOXES
		case CATEGORIES : 
		{
			// Row 0 is the "All" option and has no icon; row n uses poiChildrenIcons[n - 1], and a
			// missing icon clears the image.
			if (childPosition == 0)
			{
				v = inflater.inflate(R.layout.expandable_list_child_checkbox_row_no_icon, null); 
			}
			else 
			{
				v = inflater.inflate(R.layout.expandable_list_child_checkbox_row, null);
				R66Icon icon = poiChildrenIcons[childPosition - 1];
	            ImageView childImg = ((ImageView) v.findViewById(R.id.row_cb_icon));
	            if (icon != null)
	            {
	            	childImg.setImageBitmap(icon.createBitmap());
	            }
	            else
	            {
	            	  childImg.setImageBitmap(null);
	            }
			}
			
			((TextView)v.findViewById(R.id.row_cb_text)).setText(children[groupPosition][childPosition]);	
			CheckBox cb = (CheckBox)v.findViewById(R.id.row_cb_cb);
			// We want clicks on the entire line to react, not only on the check-box
			cb.setFocusable(false);														
			// We keep the child position in ImeOptions so that we will have it for OnCheckedChange 
			cb.setImeOptions(childPosition);											
			// We keep the group position in the tag so that we will have it for OnCheckedChange
			cb.setTag(Integer.valueOf(groupPosition));
			// If already changed, we use the values from the storage
			if (checkState != null)							
			{
				Boolean v1 = checkState[groupPosition].get(childPosition);
				
				if (v1 != null)
				{
					cb.setChecked(v1);
				}
				else 
				{
					checkState[groupPosition].put(childPosition, false);
				}
			}
			
			cb.setOnCheckedChangeListener(this);
			break;
		}
		// RECENT ROUTES
		case HISTORY:
			v = inflater.inflate(R.layout.expandable_list_child_item, null); 
			TextView t = ((TextView) v.findViewById(R.id.child_text));
			t.setText(children[groupPosition][childPosition]);	
			ImageView i = ((ImageView) v.findViewById(R.id.child_icon));
			i.setImageBitmap(childrenIcons[groupPosition][childPosition].createBitmap());

			// Each row gets its own listener bound to its child position, which indexes the route
			// list.
			RouteClickListener routeClickListener = new RouteClickListener(context, childPosition);

			// the click listener is set on the text, the icon and the whole row
			t.setOnClickListener(routeClickListener);
			i.setOnClickListener(routeClickListener);
			v.setOnClickListener(routeClickListener);
            
            break;
            // any other group (which should not exist)
		default: 
			v = inflater.inflate(R.layout.list_item_icon, null);
			((TextView)v.findViewById(R.id.bb_option_name)).setText(children[groupPosition][childPosition]);
			// the first option has no image
			if (childPosition == 0) v.findViewById(R.id.bb_option_img).setVisibility(View.GONE);		
		}
		
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return children[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount()
	{
		return groups.length;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groups[groupPosition].hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		View v = inflater.inflate(R.layout.expandable_list_group_item_simple, null);
		
		TextView t = (TextView)v.findViewById(R.id.group_text);
		
		if (t != null)
		{
			t.setText(getGroup(groupPosition).toString());
		}

		return v;
	}

	//Called when a child is first clicked. We'll know if it has just been checked or unchecked after onCheckedChange
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)					
	{
		if (checkState != null)
		{
			// The child position comes from ImeOptions and the group from the tag, both set in
			// getChildView.
			int checkPos = buttonView.getImeOptions();
			int grPos = (Integer)buttonView.getTag();
			toggleCheck(grPos, checkPos);
		}
	}
	
	//invert the check-status (true to false and false to true)
	public void toggleCheck(int group, int position)
	{
		if (checkState != null && group < checkState.length)
		{
			
			// z holds the old value; an absent entry counts as unchecked.
			Boolean z = checkState[group].get(position);

			if (z == null) z = false;
			checkState[group].put(position, !z);
			changedOptions[group][position] = true;
		
			
			// In "Categories", toggling "All" gives every other category the same state;
			// unchecking a category unchecks "All", checking the last one checks "All" again
			
			if(group == 2 && position == 0)  						//first row is the "All" option
			{
				// Every category whose value still equals the old "All" value is flipped, so all
				// of them end up matching the new "All" state; e.g. when "All" goes from false to
				// true, each unchecked category is turned on.
				for (int i = 1; i < children[2].length; i++)
				{
					if (checkState[2].get(i) == z)
					{
						checkState[2].put(i, !z);
						changedOptions[2][i] = true;
					}
				}				
			}
			else
			{
				// z being true means this category was just unchecked, so "All" can no longer
				// hold.
				if (group == 2 && z)
				{
					checkState[group].put(0, false);
					changedOptions[2][0] = true;
				}
				if (group == 2 && !z)
				{
					// A category was just checked, so "All" is set only if every entry from 1 up
					// to the table's size is true; e.g. with categories 1 to 3 and only 2
					// unchecked, checking 2 turns "All" on.
					boolean bAllActive = true;
					for (int i = 1; i < checkState[group].size(); i++)
					{
						if (!checkState[group].get(i))
						{
							bAllActive = false;
							break;
						}
					}
					
					if (bAllActive)
					{
						checkState[group].put(0, true);
						changedOptions[2][0] = true;
					}
				}
			}	
		}
		
		// notify the radio-group
		fakeRadioGroup[group].notifyClicked(position);

		// notify the adapter 
		notifyDataSetChanged();
	}
	
	// the radio group options were changed - we'll save their current settings
	public void processChangedOptions()
	{
		// layers
		for (int i = 0; i < changedOptions[LAYERS].length; i++) if (changedOptions[LAYERS][i]) saveSettings(LAYERS, i);
		// styles 
		for (int i = 0; i < changedOptions[STYLES].length; i++) if (changedOptions[STYLES][i]) {saveSettings(STYLES, fakeRadioGroup[STYLES].getSelPos()); break;}
		// categories
		for (int i = 0; i < changedOptions[CATEGORIES].length; i++) if (changedOptions[CATEGORIES][i]) saveSettings(CATEGORIES, i);
	}
	
	public void setOptionChanged(int group, int child)
	{
		// Out-of-range group or child values are ignored.
		if (group >= 0 && group < changedOptions.length &&
				child >= 0 && child < changedOptions[group].length)
		{
			changedOptions[group][child] = true;
		}
	}
	
	// save the current settings for a certain category 
	public void saveSettings(int groupPosition, int childPosition)
	{
		SettingsManager sm = R66Application.getInstance().getSettingsManger();
		
		// History rows have no stored setting, so only groups below HISTORY are saved, and a
		// childPosition beyond the group's rows is ignored.
		if (groupPosition < HISTORY && childPosition < children[groupPosition].length)
		{
			switch (groupPosition)
			{
			case LAYERS:
				// Child positions past LAYERS_WEATHER match no branch and save nothing.
				Boolean value = checkState[groupPosition].get(childPosition);
				
				if (childPosition == LAYERS_SAFETY_CAMERAS)
				{
					sm.map.setSafetyCameras(value);
				}
				else if (childPosition == LAYERS_TRAFFIC)
				{
					sm.map.setTraffic(value);
				}
				else if (childPosition == LAYERS_WIKIPEDIA)
				{
					sm.map.setWikipedia(value);
				}
				else if (childPosition == LAYERS_3D_BUILDINGS)
				{
					sm.map.setThreeDBuildings(value);
				}
				else if  (childPosition == LAYERS_WEATHER)
				{
					sm.map.setWeather(value);
				}
				
				break;
			case STYLES:
				// The row position is translated to the engine's style value through
				// ShowExpandableActivity.Styles.
				sm.map.setMapStyle(ShowExpandableActivity.Styles.getEngineValue(childPosition));
				break;
			case CATEGORIES: 
				value = checkState[groupPosition].get(childPosition);
				if (childPosition == 0)
				{
					// Preference change notifications are suppressed only around the "All"
					// preference; category row n is saved under the id of categoryList entry n -
					// 1.
					sm.setIgnorePreferenceChangeNotification(true);
					sm.setPreference(new String("SHOW_POI_ALL"), value);
					sm.setIgnorePreferenceChangeNotification(false);
				}
				else
				{
					sm.setPreference("SHOW_POI_" + String.valueOf(categoryList.get(childPosition - 1).id), value);
				}
				
				break;
			}
		}
	}

	// set the settings stored for a certain category	
	public void setDefaultSettings()
	{
		SettingsManager sm = R66Application.getInstance().getSettingsManger();
		
		// Walks the groups by their constants, so children must have a row for each of the four
		// groups.
		for (int groupPosition = LAYERS; groupPosition <= HISTORY; groupPosition++)
		{
			for (int childPosition = 0; childPosition < children[groupPosition].length; childPosition++)
			{
				if (groupPosition == LAYERS)
				{
					boolean value = false;
					
					if (childPosition == LAYERS_SAFETY_CAMERAS)
					{
						value = sm.map.getSafetyCameras();
					}
					else if (childPosition == LAYERS_TRAFFIC)
					{
						value = sm.map.getTraffic();
					}
					else if (childPosition == LAYERS_WIKIPEDIA)
					{
						value = sm.map.getWikipedia();
					}
					else if (childPosition == LAYERS_3D_BUILDINGS)
					{
						value = sm.map.getThreeDBuildings();
					}
					else if (childPosition == LAYERS_WEATHER)
					{
						value = sm.map.getWeather();
					}
					
					checkState[groupPosition].put(childPosition, value);
				}
				else if (groupPosition == STYLES)
				{	
					// The style group needs only one pass, so the loop breaks after storing the
					// selected position.
					int mapStyle = sm.map.getMapStyle();
					fakeRadioGroup[groupPosition].setSelPos(ShowExpandableActivity.Styles.getItemPosition(mapStyle));
					break;
				}
				else if (groupPosition == CATEGORIES )
				{
					boolean			value;

					if (childPosition == 0)
					{
						// Preferences default to true when unset. When "All" is on, every category
						// is marked checked and the method returns, which skips the per-category
						// preferences and the rest of the loop, where only the history group is
						// left.
						value = sm.getPreference(new String("SHOW_POI_ALL"), true);
						checkState[groupPosition].put(childPosition, value);
						if (value)
						{
							for (int i = 1; i < children[groupPosition].length; i++)
								checkState[groupPosition].put(i, true);
							return;
						}
					}
					else
					{
						value = sm.getPreference(new String("SHOW_POI_" + categoryList.get(childPosition - 1).id), true);
						checkState[groupPosition].put(childPosition, value);
					}
				}
			}
		}
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	public void updateGroupStates(int groupPosition,boolean value)
	{
		groupStates[groupPosition]=value;
	}
	
	public boolean getGroupState(int index)
	{
		return groupStates[index];
	}
	
	private List<R66LandmarkCategory> getPoiChildren(R66LandmarkCategory globalCategory)
	{
		// Results are cached per category; a failed lookup logs and returns an empty list without
		// caching it, so a later call tries again.
		List<R66LandmarkCategory> result = childrenMap.get(globalCategory);

	    if (result == null)
        {
            try
            {
                result = LandmarkStoreManager.getInstance().getMapPOICategories(globalCategory.id);
                childrenMap.put(globalCategory, result);
            }
            catch (IOException ioe)
            {
                R66Log.error(this, "Could not get the subcategories for " + globalCategory.name, ioe);
                result = Collections.emptyList();
            }
        }

	    return result;
	}
	
	private final class RouteClickListener implements View.OnClickListener
    {
        private final RoutingActivity context;

        private final int recentRouteIdx;

        public RouteClickListener(RoutingActivity context, int recentRouteIdx)
        {
            super();
            this.context = context;
            this.recentRouteIdx = recentRouteIdx;
        }

        @Override
        public void onClick(View view)
        {
        	// Ignores clicks whose index falls outside the route list or whose entry is null;
        	// otherwise asks the activity to compute that recent route, passing whether it is a
        	// driving route.
        	if(routeList != null && recentRouteIdx >= 0 && recentRouteIdx < routeList.size())
        	{
        	    R66CommonUIRoute item = routeList.get(recentRouteIdx);
        	    
        	    if (item != null)
        	    {
        	        context.computeRoute(recentRouteIdx, true, item.isDriving());
        	    }
        	}
        }
    }
}
