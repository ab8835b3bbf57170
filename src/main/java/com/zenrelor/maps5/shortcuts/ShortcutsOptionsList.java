/*
 * An activity that shows a shortcuts menu for use during navigation. createNfillOptions builds an
 * adapter of labelled, iconed options, each bound to an action, and onCreate attaches it to the
 * list view with an ActionClickListener. Most actions either change engine state (sound, day/night
 * colours, 3D perspective) and copy it into settings, or start another screen; either way they
 * then close this activity. Traffic and safety camera updates go through LicensesManager, which
 * reports back through the content update callbacks that show and hide a progress dialog. The
 * activity registers as a navigation observer in onCreate, and route changes enable or disable the
 * route-dependent options; finish and onDestroy unregister it.
 */
package com.zenrelor.maps5.shortcuts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.licenses.IWizardObserver;
import com.zenrelor.maps5.licenses.LicensesHelper;
import com.zenrelor.maps5.licenses.LicensesManager;
import com.zenrelor.maps5.map.Constants;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.navigation.INavigationObs;
import com.zenrelor.maps5.navigation.NavigationHelper;
import com.zenrelor.maps5.navigation.RouteDescriptionActivity;
import com.zenrelor.maps5.search2.MainSearchActivity;
import com.zenrelor.maps5.settings.SettingsManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.util.icons.R66PermanentIcon;
import com.zenrelor.maps5.widgets.ActionClickListener;
import com.zenrelor.maps5.widgets.ActionListAdapter;
import com.zenrelor.maps5.widgets.ActionListOption;
import com.zenrelor.maps5.widgets.IAction;
import com.zenrelor.maps5.widgets.SetResultAction;
import com.zenrelor.maps5.widgets.ShowDialogAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a listener for content updates and for navigation events, so the menu reacts to
 * progress, completion and route changes while it is open.
 */
public class ShortcutsOptionsList extends R66Activity implements IWizardObserver, IInformationObserver, LicensesManager.IContentUpdateListener, INavigationObs
{
	private ActionListAdapter optionsAdapter;
	/**
	 * Set to UPDATE_TMC or UPDATE_SAFETY when an update starts, and set back to -1 in
	 * onContentUpdateComplete whatever the status.
	 */
	private int currentAction = -1;
	/**
	 * Holds the set-roadblock, route-details and trip-statistics options, whose enabled state is
	 * toggled together by enableOptions.
	 */
	private List<ActionListOption> routeDependentOpts = new ArrayList<ActionListOption>();
		
	/**
	 * Dialog ids handled by onCreateDialog; SET_ROADBLOCK is opened through ShowDialogAction, and
	 * the two update ids are also stored in currentAction.
	 */
	private static final int SET_ROADBLOCK 		= 1;
	private static final int UPDATE_TMC			= 2;
	private static final int UPDATE_SAFETY		= 3;
	
	
	/**
	 * Creates a new adapter each time it is called, and the order of the addOption calls is the
	 * order on screen. Toggle labels and icons are chosen from the state at build time and show
	 * the opposite state, which works because every toggle action closes the activity instead of
	 * refreshing the list.
	 */
	private void createNfillOptions()
	{
		final int shortcutsIconSize = UIUtils.IconSizes.listItem.size;
		optionsAdapter = new ActionListAdapter(this);

		final SettingsManager settingsManager = ((R66Application)getApplication()).getSettingsManger();
		IAction stopNavigationAction = new IAction()
		{
			@Override
			public void execute() 
			{
				Native.stopNavigation();
				finish();
			}
		};
		// A simulated route and a real one use the same stop action; only the label differs.
		if (Native.isSimulating())
		{
			optionsAdapter.addOption(getString(R.string.eStrTempStopRouteDemo),
					 new R66PermanentIcon(IconIDs.CUiMainMenu.mmStopNavigation.getIconId(), shortcutsIconSize, shortcutsIconSize),
					 stopNavigationAction);
		}
		else
		{
			optionsAdapter.addOption(getString(R.string.eStrStopNav),
					 new R66PermanentIcon(IconIDs.CUiMainMenu.mmStopNavigation.getIconId(), shortcutsIconSize, shortcutsIconSize),
					 stopNavigationAction);
		}
						
		IAction searchAlongRouteAction = new IAction()
		{
			@Override
			public void execute() 
			{				
				Intent intent = new Intent(ShortcutsOptionsList.this, MainSearchActivity.class);
				// The search screen receives a context byte: 2 here for search along route, 0 for
				// the plain search below.
				intent.putExtra("com.R66.android.EXTRA_SEARCH_CONTEXT", (byte) 2);
				startActivity(intent);
				finish();
			}
		};		
		ActionListOption opt = optionsAdapter.addOption(getString(R.string.eStrSearchAlongRoute),
				 new R66PermanentIcon(IconIDs.CUiMainMenu.mmSearchAlongRoute.getIconId(), shortcutsIconSize, shortcutsIconSize),
				 searchAlongRouteAction);
				
		{
			// Read once at build time; this option is not in routeDependentOpts, so later route
			// updates leave it unchanged.
			boolean enabled = Native.isSearchAlongRoutePossible();
			opt.setEnabled(enabled);
		}
				
		IAction searchAction = new IAction()
		{
			@Override
			public void execute() 
			{				
				Intent intent = new Intent(ShortcutsOptionsList.this, MainSearchActivity.class);
				intent.putExtra("com.R66.android.EXTRA_SEARCH_CONTEXT", (byte) 0);
				// CLEAR_TOP brings an existing MainSearchActivity to the front of the task instead
				// of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		};		
		optionsAdapter.addOption(getString(R.string.eStrSearch),
								 new R66PermanentIcon(IconIDs.CUiMainMenu.mmSearch.getIconId(), shortcutsIconSize, shortcutsIconSize),
								 searchAction);
		
		IAction updateTraffic = new IAction()
		{
			@Override
			public void execute() 
			{				
				updateTrafficInformation();
			}
		};		
		optionsAdapter.addOption(getString(R.string.eStrUpdateTraffic),
								 new R66PermanentIcon(IconIDs.CUiShortcuts.shUpdateTraffic.getIconId(), shortcutsIconSize, shortcutsIconSize),
								 updateTraffic);
		IAction updateSafetyCameras = new IAction()
		{
			@Override
			public void execute() 
			{				
				updateSafetyCameras();
			}
		};		
		optionsAdapter.addOption(getString(R.string.eStrUpdateSafety),
								 new R66PermanentIcon(IconIDs.CUiShortcuts.shUpdateSafetyCamera.getIconId(), shortcutsIconSize, shortcutsIconSize),
								 updateSafetyCameras);
		opt = optionsAdapter.addOption(getString(R.string.eStrSetBlock),
				 					   new R66PermanentIcon(IconIDs.CUiShortcuts.shRoadBlock.getIconId(), shortcutsIconSize, shortcutsIconSize),
				 					   new ShowDialogAction(this, SET_ROADBLOCK));
		// Added so that routeUpdated can disable the roadblock option while no route is active.
		routeDependentOpts.add(opt);
		
		IAction routeDetailsAction = new IAction()
		{
			@Override
			public void execute() 
			{								
				Intent intent = new Intent(ShortcutsOptionsList.this, RouteDescriptionActivity.class);
				intent.putExtra("com.r66.route.instr.scope", RouteDescriptionActivity.Scope.SHOW_INSTRUCTION_ON_MAP);
				intent.putExtra("com.r66.route.instr.commonUI.index", -1);
				startActivity(intent);
				finish();
			}
		};
		opt = optionsAdapter.addOption(getString(R.string.eStrRouteDetails),
				 new R66PermanentIcon(IconIDs.CUiMainMenu.mmRouteInfo.getIconId(), shortcutsIconSize, shortcutsIconSize),
				 new SetResultAction(this, 102));
		routeDependentOpts.add(opt);
		
		IAction soundAction = new IAction()
		{
			@Override
			public void execute() 
			{	
				// The flip uses the state read before it: if the sound was muted, it becomes
				// unmuted.
				boolean muted = Native.isVolumeMuted();
				Native.setVolumeMuted(!muted);
				int volume = settingsManager.general.getVolume();
				// Only when unmuting with a stored volume of 0 is the default volume restored, so
				// turning sound on does not leave it at zero.
				if (muted && volume == 0)
				{
					settingsManager.general.setDefaultVolume();
				}
				finish();
			}
		};
		
		if (!Native.isVolumeMuted())
		{
			optionsAdapter.addOption(getString(R.string.eStrSoundOff),
								 new R66PermanentIcon(IconIDs.CUiShortcuts.shSoundOff.getIconId(), shortcutsIconSize, shortcutsIconSize),
								 soundAction);
		}
		else
		{
			optionsAdapter.addOption(getString(R.string.eStrSoundOn),
					 				 new R66PermanentIcon(IconIDs.CUiShortcuts.shSoundOn.getIconId(), shortcutsIconSize, shortcutsIconSize),
					 				 soundAction);
		}
		IAction dayNightColorsAction = new IAction()
		{
			@Override
			public void execute() 
			{							
				// The setting is read before the engine toggle and then written inverted, e.g. a
				// stored 1 gives bNightColors true, and setNightColors(false) is called.
				boolean bNightColors = (settingsManager.getNightColors() == 1);
				Native.toggleNightDayColors();
				settingsManager.map.setNightColors((bNightColors == true ? false : true));
				finish();
			}
		};		
		if (settingsManager.getNightColors() == 1)
		{
			optionsAdapter.addOption(getString(R.string.eStrDayColors),
					 				 new R66PermanentIcon(IconIDs.CUiShortcuts.shDayView.getIconId(), shortcutsIconSize, shortcutsIconSize),
					 				 dayNightColorsAction);
		}
		else
		{
			optionsAdapter.addOption(getString(R.string.eStrNightColors),
									 new R66PermanentIcon(IconIDs.CUiShortcuts.shNightView.getIconId(), shortcutsIconSize, shortcutsIconSize),
									 dayNightColorsAction);
		}
		
		optionsAdapter.addOption(getString(R.string.eStrNextLayout),
								 new R66PermanentIcon(IconIDs.CUiShortcuts.shNextLayout.getIconId(), shortcutsIconSize, shortcutsIconSize),
								 new SetResultAction(this, 104));
				
		IAction perspectiveAction = new IAction()
		{
			@Override
			public void execute() 
			{	
				boolean enabled = Native.is3DPerspective();
				Native.set3DPerspective(!enabled, false);
				// The stored setting takes the on/off string for the new state: 3D that was
				// enabled is saved as off.
				if (enabled)
				{
					settingsManager.map.set3DPerspective(getString(R.string.setting_off));
				}
				else
				{
					settingsManager.map.set3DPerspective(getString(R.string.setting_on));
				}
				finish();
			}
		};
		if (Native.is3DPerspective())
		{
			optionsAdapter.addOption(getString(R.string.eStr2dPerspective),
									 new R66PermanentIcon(IconIDs.CUiShortcuts.sh2DPerspective.getIconId(), shortcutsIconSize, shortcutsIconSize),
									 perspectiveAction);
		}
		else
		{
			optionsAdapter.addOption(getString(R.string.eStr3dPerspective),
					 				 new R66PermanentIcon(IconIDs.CUiShortcuts.sh3DPerspective.getIconId(), shortcutsIconSize, shortcutsIconSize),
					 				 perspectiveAction);
		}

		opt = optionsAdapter.addOption(getString(R.string.eStrTempTripStatistics),
				 					   new R66PermanentIcon(IconIDs.CUiShortcuts.shStatistics.getIconId(), shortcutsIconSize, shortcutsIconSize),
				 					   new SetResultAction(this, 105));
		routeDependentOpts.add(opt);
		optionsAdapter.addOption(getString(R.string.eStrGpsInformation),
								 new R66PermanentIcon(IconIDs.CUiShortcuts.shGpsInfo.getIconId(), shortcutsIconSize, shortcutsIconSize),
							 	 new SetResultAction(this, 107));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.shortcuts_view);
        
        setTitle(R.string.eStrTempShortcuts);
        
		AdapterView shortcutsContainer = (AdapterView)findViewById(R.id.shortcuts_container);
		
		createNfillOptions();

		shortcutsContainer.setAdapter(optionsAdapter);
		
		shortcutsContainer.setOnItemClickListener(new ActionClickListener());
		
		//observe route updates
		Native.addNavigationObserver(this);
		// Applies the current route state straight away, without waiting for the first observer
		// notification.
		routeUpdated();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		// instance state is deliberately not restored
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any result data from a started screen is passed on to this activity's caller with
		// RESULT_CANCELED, and the menu closes; a null intent leaves the menu open.
		if (data != null)
		{
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch(id)
		{
			case SET_ROADBLOCK:
			{				
				// The four entries must keep the order of Constants.RoadBlocks: the click handler
				// maps the tapped index with values()[item], so index 3 must be RB_SELECT.
				CharSequence items[] = new CharSequence[4];
				String txtNext = getString(R.string.eNStrNext);
				final boolean isMetric = ((R66Application)getApplication()).getSettingsManger().isMetric();
				String txtUnit = getString((isMetric ? R.string.eStrMeter : R.string.eStrYd));
				
				items[0] = String.format(txtNext, Integer.valueOf(Constants.RoadBlocks.RB_100.intValue), txtUnit);
				items[1] = String.format(txtNext, Integer.valueOf(Constants.RoadBlocks.RB_1000.intValue), txtUnit);
				items[2] = String.format(txtNext, Integer.valueOf(Constants.RoadBlocks.RB_5000.intValue), txtUnit);
				items[3] = getText(R.string.eStrBlockSelFromList);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.eStrSetBlock);										
				
				builder.setIcon(UIUtils.getBitmapDrawable(IconIDs.CUiShortcuts.shRoadBlock, getResources()));
				
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
				    public void onClick(DialogInterface dialog, int item) 
				    {
				    	final Constants.RoadBlocks roadBlock = Constants.RoadBlocks.values()[item];
						// With imperial units the yard distance is scaled by 0.9144, the number of
						// metres in a yard: a value of 100 gives (int)91.44 = 91, while metric
						// values pass through unchanged.
						float convUnit = (isMetric ? 1.0f : 0.9144f);
						switch(roadBlock)
						{
							case RB_100:
							case RB_1000:
							case RB_5000:
							{
								Native.setRoadblock((int)((float)roadBlock.intValue * convUnit));
								finish();
								break;
							}
							// Unlike the fixed distances, choosing from the list hands control to
							// MainMapActivity and does not finish here.
							case RB_SELECT:
							{
								MainMapActivity.selectRoadBlockFromRouteDescription(ShortcutsOptionsList.this);
								break;
							}
							default:
								break;
						}
				    }
				});
				
				// Back closes the whole shortcuts screen, not just the dialog.
				builder.setNegativeButton(R.string.eStrBack, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
						finish();
					}
				});

				return builder.create();
			}
			// A confirmation dialog: Yes runs the traffic update again, and No only dismisses it,
			// leaving the menu open.
			case UPDATE_TMC:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(getText(R.string.eStrUpdateTraffic));

				builder.setIcon(UIUtils.getBitmapDrawable(IconIDs.CUiShortcuts.shShortcuts, getResources()));
				
				builder.setPositiveButton(R.string.eStrYes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						 updateTrafficInformation();
					}
				});
				
				builder.setNegativeButton(R.string.eStrNo, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				});
				return builder.create();				
			}
			// Same pattern as UPDATE_TMC, but for safety cameras.
			case UPDATE_SAFETY:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(getText(R.string.eStrUpdateSafetyCams));

				builder.setIcon(UIUtils.getBitmapDrawable(IconIDs.CUiShortcuts.shShortcuts, getResources()));
				
				builder.setPositiveButton(R.string.eStrYes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						 updateSafetyCameras();
					}
				});
				
				builder.setNegativeButton(R.string.eStrNo, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				});
				return builder.create();				
			}
			default:
			{
				return super.onCreateDialog(id);
			}
		}
	}	
	
	/**
	 * Starts a traffic update with this activity as listener. KNoError and KCancel show nothing
	 * here; any other code is passed to showDialog as the dialog id, and ids other than 1 to 3 go
	 * to super.onCreateDialog.
	 */
	private void updateTrafficInformation()
	{
		currentAction = UPDATE_TMC;
		
		LicensesManager licensesManager = LicensesManager.getInstance();
		int result = licensesManager.updateContent(LicensesHelper.TExtrasType.ETraffic, this);
		if ((result != R66Error.KNoError.intValue) && (result != R66Error.KCancel.intValue))
		{
			showDialog(result, (String) null);
		}
	}
	
	/**
	 * Mirrors updateTrafficInformation for the safety camera extras type, with the same handling
	 * of result codes.
	 */
	private void updateSafetyCameras()
	{
		currentAction = UPDATE_SAFETY;
		
		LicensesManager licensesManager = LicensesManager.getInstance();
		int result = licensesManager.updateContent(LicensesHelper.TExtrasType.ESafetyCamera, this);
		if ((result != R66Error.KNoError.intValue) && (result != R66Error.KCancel.intValue))
			showDialog(result, (String) null);
	}

	@Override
	public void wizardFinished(boolean isLicenseBought)
	{
		return;// do nothing - we don't start wizard from shortcuts
	}

	@Override
	public void informationCompleted()
	{
		// Hides the progress dialog and clears the engine's information observer before closing,
		// so no further information callbacks reach a finished activity.
		setDlgProgressVisibility(false);		
		Native.setInformationObserver(null);
		finish();
	}

	@Override
	public void onContentUpdateStart(final LicensesHelper.TExtrasType extrasType) 
	{		
		// The progress dialog can be cancelled, and cancelling asks LicensesManager to stop the
		// update of the same extras type that started it.
		showIndeterminateProgress(R.string.eStrUpdating, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				LicensesManager.getInstance().cancelContentUpdate(extrasType);			
			}			
		});	
	}

	@Override
	public void onContentUpdateProgress(LicensesHelper.TExtrasType extrasType, int progress) 
	{
	}

	@Override
	public void onContentUpdateComplete(LicensesHelper.TExtrasType extrasType, int status) 
	{
		setDlgProgressVisibility(false);
		// Success and up-to-date both close the menu. A cancel leaves it open without a message,
		// and any other status shows an error while the menu stays open.
		if (status == R66Error.KNoError.intValue || status == R66Error.KUpToDate.intValue)
		{
			finish();
		}
		else if (status != R66Error.KCancel.intValue)
		{
			AppUtils.showError(this, status, false);
		}
		currentAction = -1;
	}
		
	/**
	 * Affects only routeDependentOpts. notifyDataSetInvalidated makes the list redraw so that the
	 * new enabled state becomes visible.
	 */
	private void enableOptions(boolean enable)
	{
		for (ActionListOption opt : routeDependentOpts)
		{
			opt.setEnabled(enable);
		}
		optionsAdapter.notifyDataSetInvalidated();
	}
	
	@Override
	synchronized public void routeUpdated()
	{
		// Route-dependent options are enabled exactly when NavigationHelper reports an active
		// route, and disabled when it returns null.
		enableOptions(NavigationHelper.getActiveRoute() != null);
	}
	
	/**
	 * This is the navigation observer callback taking an error code, not the Activity lifecycle
	 * onStop; when navigation stops, the shortcuts menu closes.
	 */
	@Override
	public void onStop(int error) 
	{
		finish();		
	}
	
	@Override
	public void onStart(int aState)
	{
		// When navigation starts, the route-dependent options are enabled without checking for an
		// active route.
		enableOptions(true);
	}
	
	@Override
	public void finish()
	{
		// Removed here on finish; onDestroy also removes it when the activity is destroyed without finish.
		Native.removeNavigationObserver(this);
		super.finish();
	}
	
	@Override
	protected void onDestroy()
	{
		Native.removeNavigationObserver(this);
		super.onDestroy();
	}
}
