/*
 * Gives the radio-button rows of an expandable list the one-selected-at-a-time behaviour of a
 * RadioGroup, because those buttons sit in separate row views. The adapter registers each row's
 * button by child position through add, which makes this object the button's click listener. A
 * click unchecks the other buttons and records the clicked position, and for the styles group it
 * also reports that position back to the adapter as a changed option.
 */
package com.zenrelor.maps5.show;

import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;

// class to implement RadioGroup functionality in expandable list-view
public class FakeRadioGroup implements View.OnClickListener
{
	/**
	 * Filled from the clicked button's ImeOptions, where the adapter stores the child position.
	 */
	private int selPos = -1;										// index of selected radio button
	private int group = -1;											// the ID of the radio group
	/**
	 * Buttons indexed by child position; gaps left by out-of-order registration hold null.
	 */
	private ArrayList<RadioButton> rbs = new ArrayList<RadioButton>(1); 
	private SelectableExpandableAdapter adapter;

	public FakeRadioGroup(int group, SelectableExpandableAdapter adapter)
	{
		super();
		this.group = group;
		this.adapter = adapter;
	}

	/**
	 * Replaces the entry at an existing position, appends at the end, or pads with nulls up to the
	 * position first; e.g. with 1 entry, adding at 3 stores null at 1 and 2 and the button at 3.
	 */
	public void add(RadioButton b, int childPosition)
	{
		if (childPosition >= 0 && childPosition < rbs.size())
		{
			rbs.set(childPosition, b);
		}
		else if (childPosition == rbs.size())
		{
			rbs.add(b);
		}
		else
		{
			for (int i = rbs.size(); i < childPosition; i++) 
			{
				rbs.add(null);
			}	
			rbs.add(b);
		}
		b.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		if (v instanceof RadioButton)
		{
			// The adapter stores the child position in ImeOptions, so this value is the new
			// selection.
			selPos = ((RadioButton)v).getImeOptions();
			int index = rbs.indexOf(v);
			
			if (index != -1)
			{
				for (int i = 0; i < rbs.size(); i++) 
			    {
					if (i != index)
					{
						RadioButton b = rbs.get(i);
					
						if (b != null && b.isChecked()) b.setChecked(false);
					}	
			    }
				
				rbs.set(index, (RadioButton)v); 
				// save the changed options if the style category was clicked
				if (group == SelectableExpandableAdapter.STYLES)
				{
					adapter.setOptionChanged(group, selPos);
				}
			}
		}
	}
	
	// called when an element of the stored lines in the group is clicked (not from this class)
	public void notifyClicked(int i)
	{
		// Does nothing while no button is registered, so checkbox groups ignore it; otherwise
		// unchecks the previous selection and records the new one without checking it.
		if (rbs != null && rbs.size() > 0)
		{
			if (selPos >= 0 && selPos < rbs.size() && rbs.get(selPos) != null) rbs.get(selPos).setChecked(false);
			selPos = i;
		}
	}
	
	public int getSelPos()
	{
		return selPos;
	}
	
	public void setSelPos (int pos)
	{
		selPos = pos;
	}
	
	public void makeSelVisible()
	{
		// Only re-checks the stored selection; other buttons are left as they are.
		if (selPos >= 0 && selPos < rbs.size())
			if (rbs.get(selPos) != null) rbs.get(selPos).setChecked(true);
	}
	
	public void clearSelection()
	{
		for(int i = 0; i < rbs.size(); i++)
		{
			if (rbs.get(i) != null) rbs.get(i).setChecked(false);
		}
		
		selPos = -1;
	}

	public int getRadioButtonIndex(RadioButton radio)
	{
		return rbs.indexOf(radio);
	}
	
	public RadioButton getRadioButton(int index)
	{
		return rbs.get(index);
	}

	public RadioButton getSelectedRadioButton()
	{
		// Returns null when nothing is selected.
		return (selPos == -1 ? null : rbs.get(selPos));
	}
}
