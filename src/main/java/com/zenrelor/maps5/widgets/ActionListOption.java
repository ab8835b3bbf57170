/*
 * One row of an action list: a label, an icon, an enabled flag and the IAction that execute runs.
 * Options start enabled unless the four-argument constructor says otherwise, and render hands the
 * option to the ActionRenderer passed in.
 */
package com.zenrelor.maps5.widgets;

import android.view.View;

import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.util.UIUtils;

public class ActionListOption {

	private String label;
	private R66Icon icon;
	private boolean enabled = true;
	private IAction action;

	public ActionListOption(String label, R66Icon icon, IAction action) {
		super();
		this.label = label;
		this.icon = icon;
		this.action = action;
	}

	public ActionListOption(String label, int iconId, boolean enabled,
			IAction action) {
		this(label, iconId, action);
        this.enabled = enabled;
	}	
	
	public ActionListOption(String label, int iconId, IAction action) {
		// Icons built from a numeric id are sized to the list-item icon size in both width and
		// height.
		this(label, new R66Icon(iconId, UIUtils.IconSizes.listItem.size,
				UIUtils.IconSizes.listItem.size), action);
	}

	public String getLabel() {
		return label;
	}

	public R66Icon getIcon() {
		return icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void execute() {
		action.execute();
	}

	public View render(ActionRenderer renderer, View view) {
		return renderer.render(this, view);
	}

	public IAction getAction() {
		return action;
	}

}
