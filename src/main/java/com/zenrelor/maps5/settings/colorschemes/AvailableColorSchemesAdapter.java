/*
 * Backs the list of installed color schemes, one row per ColorSchemeItem with its display name and
 * a radio button. Which row is checked is recomputed from the map color-scheme setting on every
 * getView call, so the stored setting, not the last tap, decides the check mark. A tap goes
 * through itemClicked, which hands the item's id to ColorSchemesManager and redraws the list. The
 * id-keyed helpers let download code change an item's downloadProgress.
 */
package com.zenrelor.maps5.settings.colorschemes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.settings.SettingsManager;

import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class AvailableColorSchemesAdapter extends ArrayAdapter<ColorSchemeItem> implements View.OnClickListener
{
	private ColorSchemesActivity context;
	private LayoutInflater inflater;
	private WeakHashMap<RadioButton, Object> radioButtons = new WeakHashMap<RadioButton, Object>();
	private Integer selectedPosition = -1;
	private SettingsManager sm;
	
	public AvailableColorSchemesAdapter(ColorSchemesActivity context, List<ColorSchemeItem> colorSchemes)
	{
		super(context, 0, colorSchemes);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		sm = ((R66Application) R66Application.getInstance()).getSettingsManger();
		selectedPosition = getCurrentColorSchemeIndex();
	}
	
	/**
	 * Returns the row matching the setting, or -1. For row 0, "schemes/Default.lgd" becomes
	 * "Default.lgd", then "Default", and matches. Both cuts need an index above 0, so
	 * "/Default.lgd" keeps its slash and fails. Other rows compare their fileName with the whole
	 * setting, ignoring case.
	 */
	public int getCurrentColorSchemeIndex()
	{
		String colorSchemeSetting = sm.map.getColorScheme();
		
		for(int i = 0; i < getCount(); i ++)
		{
			ColorSchemeItem colorScheme = getItem(i);
			
			// The first entry is the default scheme, matched by its bare file name
			if(i == 0)
			{
				String colorSchemeSettingTemp = colorSchemeSetting;
				
				int pos = colorSchemeSettingTemp.lastIndexOf('/');
				if(pos > 0)
				{
					colorSchemeSettingTemp = colorSchemeSettingTemp.substring(pos + 1);
				}
				
				pos = colorSchemeSettingTemp.lastIndexOf(".lgd");
				if(pos > 0)
				{
					colorSchemeSettingTemp = colorSchemeSettingTemp.substring(0, pos);
				}
				
				if(colorSchemeSettingTemp.equals("Default")) return 0;
			}
			else if(colorScheme.fileName.equalsIgnoreCase(colorSchemeSetting)) return i;
		}
		
		return -1;
	}
	
	/**
	 * Keeps the last row whose name matches ignoring case; with no match it returns 0, the same
	 * result as a match on the first row.
	 */
	public int getColorSchemeIndex(String colorSchemeName)
	{
		int index = 0;
		
		for(int i = 0; i < getCount(); i ++)
		{
			ColorSchemeItem colorScheme = getItem(i);
			
			if(colorScheme.name.equalsIgnoreCase(colorSchemeName))
			{
				index = i;
			}
		}
		
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a new row without reusing convertView, and re-reads the selection
		// from the settings.
		View view = inflater.inflate(R.layout.available_colorscheme_item, null);
		selectedPosition = getCurrentColorSchemeIndex();
		
		ColorSchemeItem data = getItem(position);
		TextView name = (TextView) view.findViewById(R.id.voice_name);
		
		if (data != null)
		{
			name.setText(data.displayName);

			RadioButton button = (RadioButton) view.findViewById(R.id.voice_selected_radio);
			button.setLongClickable(false);
			button.setFocusable(false);
			// The tag holds the row position that radioButtonClicked reads back to learn which
			// scheme was picked.
			button.setTag(new Integer(position));
			button.setChecked(selectedPosition == position);
			button.setOnClickListener(this);
		}
		else
		{
			name.setText("NIL");
		}

		return view;
	}
	
	/**
	 * These four helpers find the item through getItemById and only change its downloadProgress;
	 * none of them redraws the list.
	 */
	public void displayProgress(long id, int progress)
	{
		ColorSchemeItem info = getItemById(id);
		info.downloadProgress = progress;
	}
	
	public void resetProgress(long id)
	{
		ColorSchemeItem info = getItemById(id);
		info.downloadProgress = 0;
	}
	
	public void hideProgress(long id)
	{
		ColorSchemeItem info = getItemById(id);
		info.downloadProgress = 0;
	}
	
	public void updateProgress(long id, int progress)
	{
		ColorSchemeItem info = getItemById(id);
		info.downloadProgress = progress;
	}

	/**
	 * Linear scan returning the first item with this id, or null when no item has it.
	 */
	public ColorSchemeItem getItemById(long id)
	{
		for (int i = 0; i < getCount(); i++)
		{
			ColorSchemeItem item = getItem(i);
			if (item.id == id)
			{
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Unlike getColorSchemeIndex, the name must match exactly, case included; the first match
	 * wins, and null is returned when absent.
	 */
	public ColorSchemeItem getItemByName(String name)
	{
		for (int i = 0; i < getCount(); i++)
		{
			ColorSchemeItem item = getItem(i);
			if (item.name.equals(name))
			{
				return item;
			}
		}
		return null;
	}
	
	@Override
	public void onClick(View view)
	{
		if (view instanceof RadioButton)
		{
			radioButtonClicked((RadioButton) view);
		}
	}

	/**
	 * Unchecks the tracked buttons, takes the row position from the tag set in getView, checks
	 * this button, then lets itemClicked store the choice.
	 */
	private void radioButtonClicked(RadioButton radioButton)
	{
		Iterator<RadioButton> it = radioButtons.keySet().iterator();
		while (it.hasNext())
		{
			it.next().setChecked(false);
		}
		selectedPosition = (Integer) radioButton.getTag();
		radioButton.setChecked(true);
		notifyDataSetChanged();
		itemClicked(selectedPosition);
	}
	
	/**
	 * Stores the item's id as the current scheme through ColorSchemesManager, then redraws so
	 * getView recomputes the check from the setting.
	 */
	public void itemClicked(int position)
	{
		final ColorSchemeItem data = getItem(position);

		ColorSchemesManager.getInstance().setCurrentColorScheme(data.id);
		setSelectedPosition(position);
	}
	
	public void setSelectedPosition(Integer selectedPosition){
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

}
