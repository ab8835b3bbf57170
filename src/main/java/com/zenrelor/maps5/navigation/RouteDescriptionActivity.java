/*
 * Shows the active route's step list in a ListView fed by the RouteDescriptionController adapter,
 * with behaviour chosen by the mandatory Scope intent extra: returning a picked instruction to the
 * caller, avoiding a road block at once, or confirming traffic avoidance through a dialog. The
 * scope also decides whether the route header and the show-on-map / navigate-to buttons appear.
 * While resumed, the activity observes navigation, refreshing the header and list on routeUpdated
 * and closing on the observer's stop event. Options-menu choices queue engine calls on the map
 * activity's delayed action list and then close this screen.
 */
package com.zenrelor.maps5.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.app.R66DialogIds;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.util.icons.MenuItemIcons;

import java.util.List;

public class RouteDescriptionActivity extends RoutingActivity implements INavigationObs
{
	public static final String SELECTED_SCOPE = "com.r66.route.instr.scope";
	public static final String COMMON_UI_INSTR_INDEX = "com.r66.route.instr.commonUI.index";
	
	// state data
	private R66CommonUIRoute route;
	/**
	 * Position of the instruction in focus. It is taken from COMMON_UI_INSTR_INDEX in
	 * SHOW_INSTRUCTION_ON_MAP scope (-1 when absent), set by the traffic listener before the
	 * dialog opens, and kept across rotation.
	 */
	private int curRouteInstrIndex = -2;
	
	ListView routeDescrList;
	private Scope scope;
	
	/**
	 * Two switches per scope: showCommands reveals the button panel and showRouteHeader the route
	 * header. OLD_STYLE shows both, SHOW_INSTRUCTION_ON_MAP only the header, and SELECT_ROAD_BLOCK
	 * neither.
	 */
	public enum Scope {
		SELECT_ROAD_BLOCK(false, false),
		SHOW_INSTRUCTION_ON_MAP(false, true),
		OLD_STYLE(true, true);
		
		boolean showCommands;
		boolean showRouteHeader;
		
		Scope(boolean showCommands, boolean showRouteHeader) {
			this.showCommands = showCommands;
			this.showRouteHeader = showRouteHeader;
		}
	}
	
	//
	// Activity lifecycle
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setTitle(R.string.eStrRouteDetails);
		setContentView(R.layout.route_details_view);
		
		// A route saved before rotation is restored here, but setRouteHeader and the command panel
		// set-up below replace it with the current active route when their scope flag is on.
		if (savedInstanceState != null) {
			route = (R66CommonUIRoute)savedInstanceState.getSerializable(SAVED_ROUTE_INSTANCE);
		}
		// init
		scope = (Scope)getIntent().getSerializableExtra(SELECTED_SCOPE); 
		if (scope == null) {
			// Without a scope there is no click listener or layout choice to make, so starting
			// this activity without SELECTED_SCOPE fails at once.
			throw new RuntimeException("The SELECTED_SCOPE parameter is mandatory");
		}
		// 
		routeDescrList = (ListView)findViewById(R.id.lstRouteDetails);
		RouteDescriptionAdapter adapter = RouteDescriptionController.getInstance().getRouteDescriptionAdapter(this);
		routeDescrList.setAdapter(adapter);
		routeDescrList.setTextFilterEnabled(true);
		
		if (scope == Scope.SHOW_INSTRUCTION_ON_MAP) {
			//
			// Show selected instruction
			//
			curRouteInstrIndex = getIntent().getIntExtra(COMMON_UI_INSTR_INDEX, -1); 
			// The range check against adapter.getCount() skips preselection when the extra is
			// missing (-1) or past the end of the list.
			if (curRouteInstrIndex >= 0 && curRouteInstrIndex < adapter.getCount()) {
				// scroll so the selected item is near the top
				adapter.setSelectedIndex(curRouteInstrIndex);
				// Scrolls to the row above the selection so one item of context stays visible.
				// Index 5 puts row 4 at the top; index 0 stays at 0.
				int pos = (curRouteInstrIndex > 0) ? curRouteInstrIndex-1 : curRouteInstrIndex;
				routeDescrList.setSelectionFromTop(pos, 0);
			}
			
			// set listener
			routeDescrList.setOnItemClickListener(getRouteInstrListener());
		}
		else if (scope == Scope.SELECT_ROAD_BLOCK) {
			//
			// Select road block' traffic incident
			//
			routeDescrList.setOnItemClickListener(getRoadBlockListener());
		} else if (scope == Scope.OLD_STYLE) {
			//
			// Avoid traffic incident from route description
			//
			routeDescrList.setOnItemClickListener(getAvoidTrafficIncidentListener());
		}
		
		// set route info header
		if (scope.showRouteHeader) {
			setRouteHeader();
		} else {
			findViewById(R.id.routeDetails).setVisibility(View.GONE);
		}
		
		// set button panel
		final View optShowOnMap = findViewById(R.id.optShowOnMap);
		final View optNavigateTo = findViewById(R.id.optNavigateTo);
		
		// Buttons are labelled and wired only when an active route exists, and the navigate-to
		// label and icon follow the route's driving or walking mode.
		if (scope.showCommands) {
			route = NavigationHelper.getActiveRoute();
			if (route != null) {
				((TextView)optShowOnMap.findViewById(R.id.bb_option_name)).setText(R.string.eStrShowOnMap);
				Drawable d = UIUtils.getBitmapDrawable(IconIDs.CUiLocationDetails.ldShowOnMap, getResources());
				((ImageView)optShowOnMap.findViewById(R.id.bb_option_img)).setImageDrawable(d);
				final View.OnClickListener optClickListaner = getOptClickListaner();
				optShowOnMap.setOnClickListener(optClickListaner);
				
				((TextView)optNavigateTo.findViewById(R.id.bb_option_name)).setText(route.isDriving() ? R.string.eStrDriveTo : R.string.eStrWalkTo);
				IconIDs.IconID iconID = IconIDs.CUiDirections.dirWalkTo;
				if (route.isDriving()) {
					iconID = IconIDs.CUiDirections.dirDriveTo;
				}
				d = UIUtils.getBitmapDrawable(iconID, getResources());
				((ImageView)optNavigateTo.findViewById(R.id.bb_option_img)).setImageDrawable(d);
				optNavigateTo.setOnClickListener(optClickListaner);
			}
		} else {
			optShowOnMap.setVisibility(View.GONE);
			optNavigateTo.setVisibility(View.GONE);
			findViewById(R.id.lineSep).setVisibility(View.GONE);
			findViewById(R.id.listTitle).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is paired with removal in onPause, so navigation events reach this activity
		// only while it is in the foreground.
		Native.addNavigationObserver(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Native.removeNavigationObserver(this);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// dialog id for avoiding a traffic incident
		if (id == R66DialogIds.DLG_TRAFFIC_MESSAGE) {
		
			// Builds the confirmation text with the chosen item's bottomInfo in bold. Yes asks the
			// engine to avoid the incident by the instruction's index in the instructions list,
			// not by its list position.
			RouteDescriptionController ctrl = RouteDescriptionController.getInstance();
			// curRouteInstrIndex was set by the avoid-traffic listener just before
			// showDialog(R66DialogIds.DLG_TRAFFIC_MESSAGE).
			final RouteDescriptionItem routeInstr = (RouteDescriptionItem) ctrl.getRouteDescriptionList().get(curRouteInstrIndex);
			
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
			String str = String.format(getString(R.string.eStrTempAvoidTrafficIncident)
										, "<b>" + routeInstr.bottomInfo + "</b>"
										);
			dlgBuilder.setMessage(Html.fromHtml(str))
				   .setPositiveButton(R.string.eStrYes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Native.avoidTrafficIncident(routeInstr.getRouteInstruction().getIndexInInstructionsList());
					}
				})
			   .setNegativeButton(R.string.eStrNo, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			
			dialog = dlgBuilder.create();
		}
		else {
		
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	//
	// UI
	//
	private boolean setRouteHeader() {
		// Fetches the route from the engine on each call. Without a route, the screen closes only
		// when no navigation or simulation runs; either way, false tells routeUpdated to leave the
		// list alone.
		route = NavigationHelper.getActiveRoute();
		if (route == null) 
		{
			if (!Native.isNavigatingOrSimulating())
			{
				AppUtils.showToastShort(this, R.string.eStrRouteNotValid);
				finish();
			}
			return false;
		}
		
		// show route info header
		setRouteHeaderGoogleStyle(route);
		return true;
	}
	
	private void setRouteHeaderGoogleStyle(R66CommonUIRoute route) {
		// Departure
		Drawable d = UIUtils.getBitmapDrawable(IconIDs.Flag.flgGreen, getResources());
		((ImageView)findViewById(R.id.iconDeparture)).setImageDrawable(d);
		String str = route.getFrom();
		// A missing or empty start name falls back to the localized my-position string.
		if (str == null || str.equals("")) {
			str = getString(R.string.eStrMyPosition);
		}
		((TextView)findViewById(R.id.textDeparture)).setText(str);
		
		// Destination
		d = UIUtils.getBitmapDrawable(IconIDs.Flag.flgFinish, getResources());
		((ImageView)findViewById(R.id.iconDestination)).setImageDrawable(d);
		((TextView)findViewById(R.id.textDestination)).setText(route.getTo());
		
		// Drive mode
		IconIDs.IconID iconID = route.isDriving() ? IconIDs.CUiDirections.dirDriveTo : IconIDs.CUiDirections.dirWalkTo;
		R66Icon icon = new R66Icon(iconID.getIconId());
		ImageView iconDriveMode = ((ImageView)findViewById(R.id.iconDriveMode));
		// The mode icon is rendered as a square at the routeDriveModeSize dimension before being
		// turned into a bitmap.
		final int size = UIUtils.getSizeInPixelsFromRes(R.dimen.routeDriveModeSize);
		icon.setSize(size, size);
		iconDriveMode.setImageBitmap(icon.createBitmap());
		
		// Distance
		str = AppUtils.formatDistance(getResources(), route.getDistance());
		((TextView)findViewById(R.id.textDistance)).setText(str);

		// Time
		str = AppUtils.formatTime(getResources(), route.getTime());
		((TextView)findViewById(R.id.textTime)).setText(str);
	}
	
	//
	// Events
	//
	@Override
	public void onStart(int type) {
		// not interested
	}

	/**
	 * This is the navigation observer's stop event, not the Activity lifecycle onStop, and it
	 * closes the screen.
	 */
	@Override
	public void onStop(int type) {
		finish();
	}
	@Override
	public void routeUpdated() {
		// The adapter is set again and notified so that the list shows the updated route.
		if (setRouteHeader()) {
			RouteDescriptionAdapter adapter = RouteDescriptionController.getInstance().getRouteDescriptionAdapter(this);
			routeDescrList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	//
	// Rotation handling
	//
	private static final String SAVED_INDEX = "com.r66.route.descr.instr.index";
	private static final String SAVED_ROUTE_INSTANCE = "com.r66.route.descr.route";
	
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		// save
		outState.putSerializable(SAVED_ROUTE_INSTANCE, route);
		outState.putSerializable(SAVED_INDEX, curRouteInstrIndex);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// restore 
		route = (R66CommonUIRoute)savedInstanceState.getSerializable(SAVED_ROUTE_INSTANCE);
		curRouteInstrIndex = savedInstanceState.getInt(SAVED_INDEX);
	}

	//
	// Listeners
	//
	private AdapterView.OnItemClickListener getRoadBlockListener() {
		// Avoids the clicked instruction's incident without asking, then brings the map to the
		// front instead of returning a result.
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				RouteDescriptionItem routeInstr = (RouteDescriptionItem) parent.getItemAtPosition(position);
				Native.avoidTrafficIncident(routeInstr.getRouteInstruction().getIndexInInstructionsList());

				MainMapActivity.showMapAndBringItToFront(RouteDescriptionActivity.this);
			}
		};
	}
	
	/**
	 * Returns the clicked list position under the same COMMON_UI_INSTR_INDEX key the caller uses
	 * to preselect an item.
	 */
	private AdapterView.OnItemClickListener getRouteInstrListener()
	{
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// return
				Intent selectInstrIntent = new Intent();
				selectInstrIntent.putExtra(COMMON_UI_INSTR_INDEX, position);
				setResult(Activity.RESULT_OK, selectInstrIntent);
				finish();
			}
		};
	}
	
	/**
	 * Clicks on items without traffic info, or while neither navigating nor simulating, are
	 * ignored; otherwise the position is stored for onCreateDialog to read.
	 */
	private AdapterView.OnItemClickListener getAvoidTrafficIncidentListener()
	{
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				RouteDescriptionItem routeInstr = (RouteDescriptionItem) parent.getItemAtPosition(position);
				boolean hasTraffic = routeInstr.getRouteInstruction().hasTrafficInfo();
				
				if (hasTraffic && Native.isNavigatingOrSimulating()) {
					curRouteInstrIndex = position;
					showDialog(R66DialogIds.DLG_TRAFFIC_MESSAGE);
				}
			}
		};
	}
	
	/**
	 * Show on map just closes this screen. Navigate-to hands RESULT_ON_NAVIGATE_TO_CLICK back to
	 * the caller only while navigating or simulating; otherwise it only logs an error and the
	 * screen stays open.
	 */
	private View.OnClickListener getOptClickListaner() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
					case R.id.optShowOnMap: {
						finish();
					} break;
					case R.id.optNavigateTo: {
						if (Native.isNavigatingOrSimulating()) {
							// result code for starting navigation from the map
							setResult(RESULT_ON_NAVIGATE_TO_CLICK);
							finish();
						}
						else {
							R66Log.error(this, "Navigation from RouteDescriptionActivity is not supported since 20101006");
						}
					} break;
				}
				
			}
		};
		
	}
	
	//
	// Intent activity management 
	//
	
	@Override
	public void finish() {
		// Clearing the selection here resets the highlight set in onCreate on every exit path,
		// since each path in this activity ends in finish().
		super.finish();
		// reset list item's selection
		RouteDescriptionController.getInstance().getRouteDescriptionAdapter(this).setSelectedIndex(-1);
	}
	
	@Override
 	public boolean onPrepareOptionsMenu(final Menu menu) {
 		// The menu is rebuilt on every call and the method returns false, so no menu shows, until
 		// the engine is initialized.
 		boolean result = false;
 		menu.clear();
 		if (R66Application.getInstance().isEngineInitialized()) {
 	 		// Four engine states are read in one EngineCall and returned in this index order:
 	 		// route info, navigation active, simulation active, pedestrian route.
 	 		EngineCall<boolean[]> engineCall = new EngineCall<boolean[]>() {

 				@Override
 				protected boolean[] callEngine() {
 					boolean[] statuses = new boolean[4];
 					statuses[0] = Native.JNIIsRouteInfo();
 					statuses[1] = Native.JNIEngineIsNavigationActive();
 					statuses[2] = Native.JNIEngineIsSimulationActive();
 					statuses[3] = Native.JNIIsPedestrianRoute();
 					
 					return statuses;
 				}
 			};
 			
 			boolean[] statuses = engineCall.execute();
 			boolean isRouteInfo = statuses[0];
 			boolean isNavigating = statuses[1];
 			boolean isSimulating = statuses[2];
 			boolean isPedestrianRoute = statuses[3];
 			
 			// Items appear only when a route exists but navigation is not running. One of car or
 			// pedestrian navigate is made visible, and one of resume or simulate.
 			if (isRouteInfo && !isNavigating) {
 				getMenuInflater().inflate(R.menu.route_description_menu, menu);
 				
 				if (!isPedestrianRoute) {
 					menu.findItem(R.id.mi_route_description_navigate_car).setVisible(true);
 				} else {
 					menu.findItem(R.id.mi_route_description_navigate_pedestrian).setVisible(true);
 				}
 				
 				if (isSimulating) {
 					menu.findItem(R.id.mi_route_description_resume).setVisible(true);
 				} else {
 					menu.findItem(R.id.mi_route_description_simulate).setVisible(true);
 				}
 				
 				menu.findItem(R.id.mi_route_description_map).setVisible(true);
 				
 				MenuItemIcons.setMenuIcons(menu, getResources());
 			}
 			result = super.onPrepareOptionsMenu(menu);
 		}

 		return result;
 	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		List<Runnable> delayedActions = null;
		
		// Engine actions are queued on the map activity's delayed action list rather than run
		// here; with no map activity, the action is dropped but this screen still closes.
		MainMapActivity mapActivity = Native.getMapActivity();
		if (mapActivity != null) {
			delayedActions = mapActivity.getDelayedActionsList();
		}
		
		switch (item.getItemId()) {
			case R.id.mi_route_description_navigate_car:
			case R.id.mi_route_description_navigate_pedestrian:
				if (delayedActions != null) {
					delayedActions.add(new Runnable() {
						
						@Override
						public void run() {
							Native.startNavigation();
						}
					});
				}
				finish();
				break;
			case R.id.mi_route_description_simulate:
				if (delayedActions != null) {
					delayedActions.add(new Runnable() {
						
						@Override
						public void run() {
							Native.startSimulation();
						}
					});
				}
				finish();
				break;
			case R.id.mi_route_description_resume:
				if (delayedActions != null) {
					delayedActions.add(new Runnable() {
						
						@Override
						public void run() {
							Native.resumeNavigation();
						}
					});
				}
				finish();
				break;
			case R.id.mi_route_description_map:
				finish();
				break;
			// Unknown items also close the screen but return false to report that they were not
			// handled.
			default:
				finish();
				handled = false;
				break;
		}
		return handled;
	}
}
