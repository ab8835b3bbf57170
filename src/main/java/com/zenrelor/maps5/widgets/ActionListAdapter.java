/*
 * Lists ActionListOption rows in an array-backed adapter. The addOption overloads resolve text
 * resource ids through the context and icon enums to numeric ids, then build and append an option.
 * Each returns the option so the caller can, for example, disable it later. Each row is drawn by
 * delegating to its option, which hands itself to the ActionRenderer set in the constructor.
 */
package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66Icon;

import java.util.ArrayList;

public class ActionListAdapter extends ArrayAdapter<ActionListOption> {

	private ActionRenderer renderer;

	public ActionListOption addOption(int textId, IconIDs.IconID iconID, IAction action) {
		return addOption(textId, iconID.getIconId(), action);
	}

	public ActionListOption addOption(String text, IconIDs.IconID iconID, IAction action) {
		return addOption(text, iconID.getIconId(), action);
	}

	public ActionListOption addOption(int textId, int iconId, IAction action) {
		return addOption(getContext().getString(textId), iconId, action);
	}

	public ActionListOption addOption(String text, int iconId, IAction action) {
		ActionListOption item = new ActionListOption(text, iconId, action);
		add(item);
		return item;
	}

	public ActionListOption addOption(String text, R66Icon icon, IAction action) {
		ActionListOption item = new ActionListOption(text, icon, action);
		add(item);
		return item;
	}

	public ActionListAdapter(Context context) {
		this(context, false);
	}
	
	public ActionListAdapter(Context context, boolean isForDialog) {
		// Layout resource 0 is passed because getView never uses ArrayAdapter's own layout
		// inflation.
		super(context, 0, new ArrayList<ActionListOption>());
        setRenderer(new ActionRenderer(context, isForDialog));        
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ActionListOption item=getItem(position);
    	return item.render(renderer, convertView);
    }
    
    public void setRenderer(ActionRenderer renderer) {
        this.renderer=renderer;
    }

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}


}
