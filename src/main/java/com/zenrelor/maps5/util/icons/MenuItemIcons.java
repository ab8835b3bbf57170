/*
 * Maps menu item resource ids to icon ids and turns them into drawables for Android menus. A
 * static table, filled once when the class loads, holds the pairs; getIcon(int) returns the
 * numeric icon id, getIcon(int, Resources) builds a menu-size permanent icon and a drawable from
 * it, and setMenuIcons applies that drawable to each visible item of a menu.
 */
package com.zenrelor.maps5.util.icons;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.gen.IconIDs.CUiDirections;
import com.zenrelor.maps5.gen.IconIDs.CUiMainMenu;
import com.zenrelor.maps5.gen.IconIDs.IconID;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class MenuItemIcons {

	/**
	 * Several menu items share one icon: simulate and resume both map to mmStartResumeSimulation,
	 * both stop items to mmStopNavigation, and the two server entries reuse mmSearch.
	 */
	private static Map<Integer, IconID> menuIconAssociations = new HashMap<Integer, IconIDs.IconID>();

	static {
		menuIconAssociations.put(R.id.mi_map_search, CUiMainMenu.mmSearch);
		menuIconAssociations.put(R.id.mi_map_navigate_car, CUiDirections.dirDriveTo);
		menuIconAssociations.put(R.id.mi_map_navigate_pedestrian, CUiDirections.dirWalkTo);
		menuIconAssociations.put(R.id.mi_map_simulate, CUiMainMenu.mmStartResumeSimulation);
		menuIconAssociations.put(R.id.mi_map_resume, CUiMainMenu.mmStartResumeSimulation);
		menuIconAssociations.put(R.id.mi_map_get_directions, CUiMainMenu.mmDirections);
		menuIconAssociations.put(R.id.mi_map_show_route_info, CUiMainMenu.mmRouteInfo);
		menuIconAssociations.put(R.id.mi_map_show, CUiMainMenu.mmShow);
		menuIconAssociations.put(R.id.mi_map_download_maps, CUiMainMenu.mmDownloadMaps);
		menuIconAssociations.put(R.id.mi_map_stop_navigation, CUiMainMenu.mmStopNavigation);
		menuIconAssociations.put(R.id.mi_map_stop_simulation, CUiMainMenu.mmStopNavigation);
		menuIconAssociations.put(R.id.mi_map_licenses, CUiMainMenu.mmLicenses);
		menuIconAssociations.put(R.id.mi_map_exit, CUiMainMenu.mmExitApplication);
		menuIconAssociations.put(R.id.mi_map_tools_settings, CUiMainMenu.mmSettings);
		menuIconAssociations.put(R.id.mi_map_help, CUiMainMenu.mmHelp);
		menuIconAssociations.put(R.id.mi_map_terms, CUiMainMenu.mmTerms);
		menuIconAssociations.put(R.id.mi_map_about, CUiMainMenu.mmAbout);

		menuIconAssociations.put(R.id.mi_map_offboard_server, CUiMainMenu.mmSearch);
		menuIconAssociations.put(R.id.mi_map_content_server, CUiMainMenu.mmSearch);
		
		menuIconAssociations.put(R.id.mi_route_description_navigate_car, CUiDirections.dirDriveTo);
		menuIconAssociations.put(R.id.mi_route_description_navigate_pedestrian, CUiDirections.dirWalkTo);
		menuIconAssociations.put(R.id.mi_route_description_simulate, CUiMainMenu.mmStartResumeSimulation);
		menuIconAssociations.put(R.id.mi_route_description_resume, CUiMainMenu.mmStartResumeSimulation);
		menuIconAssociations.put(R.id.mi_route_description_map, CUiMainMenu.mmMap);
	}

	/**
	 * Returns -1 for a menu id with no entry in the table.
	 */
	public static int getIcon(int menuItemID) {
		IconID icon = menuIconAssociations.get(menuItemID);
		return icon != null ? icon.getIconId() : -1;
	}

	/**
	 * Returns null for an unmapped id; mapped ids are requested at the menu-item size, the same
	 * size IconsManager uses when it preloads menu icons.
	 */
	public static Drawable getIcon(int menuItemID, Resources res) {
		IconID icon = menuIconAssociations.get(menuItemID);
		Drawable result = null;
		if (icon != null) {
			R66PermanentIcon menuIcon = new R66PermanentIcon(icon.getIconId());
			menuIcon.setWidth(UIUtils.IconSizes.menuItem.size);
			menuIcon.setHeight(UIUtils.IconSizes.menuItem.size);
			result = UIUtils.getBitmapDrawable(menuIcon, res);
		}
		return result;
	}

	/**
	 * Hidden items are skipped and keep their current icon; a visible item with no mapping is
	 * given a null icon.
	 */
	public static void setMenuIcons(Menu menu, Resources res) {
		for (int i = 0; i < menu.size(); ++i) {
			MenuItem mi = menu.getItem(i);
			if (mi.isVisible()) {
				mi.setIcon(getIcon(mi.getItemId(), res));
			}
		}
	}

}
