/*
 * Holds one alerts screen's view id, activity and data objects, plus a static map from view id to
 * instance that the private static callbacks use to find the right screen. Each callback posts its
 * work to the UI handler and looks the id up only when the work runs, so a callback that arrives
 * after unregistration finds nothing and does nothing. releaseAlertsView finishes the registered
 * activity. The two update callbacks forward to GenericFormData, except that an all-values update
 * for the bottom position reloads the cached data instead.
 */
package com.zenrelor.maps5.mvc;

import com.zenrelor.maps5.app.R66Application;

import java.util.HashMap;

public class AlertsViewData {

	private long viewId;
	private AlertsActivity activity;
	private GenericFormData genericFormData;
	private CachedViewData cachedViewData;
	
	/**
	 * The map is not synchronized; every read and write shown here runs on the UI thread, either
	 * from activity lifecycle methods or from runnables posted to the UI handler.
	 */
	private static HashMap<Long, AlertsViewData> mapAlertsData = new HashMap<Long, AlertsViewData>();

	
	public AlertsViewData(long viewId) {
		super();
		this.viewId = viewId;
	}
	
	public static void registerAlertsViewData(AlertsViewData avd) {
		if( avd != null ) {
			mapAlertsData.put(avd.getViewId(), avd);
		}
	}
	
	public static void unregisterAlertsViewData(long viewId) {
		mapAlertsData.remove(Long.valueOf(viewId));
	}
	
	public void initGenericFormData(long viewId) {
		this.genericFormData = new GenericFormData(viewId);
	}

	public void initCachedViewData(UIGenericViewData data, boolean initializeItems, boolean initializeBackground) {
		this.cachedViewData = new CachedViewData(data, initializeItems, initializeBackground);
	}

	public GenericFormData getGenericFormData() {
		return this.genericFormData;
	}
	
	public CachedViewData getCachedViewData() {
		return cachedViewData;
	}

	public void setActivity(AlertsActivity activity) {
		this.activity = activity;
	}

	public void _releaseAlertsView() {
		if( activity != null ) {
			activity.finish();
		}
	}
	
	public long getViewId() {
		return viewId;
	}
	
	// JNI Callbacks
	
	private static void releaseAlertsView(final long viewId) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if( mapAlertsData != null ) {
					AlertsViewData avd = mapAlertsData.get(viewId);
					if( avd != null ) {
						avd._releaseAlertsView();
					}
				}
			}
		});
	}

	private static void didUpdateValue(final long viewId, int viewPosition, final int group, final int row) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if( mapAlertsData != null ) {
					AlertsViewData avd = mapAlertsData.get(viewId);
					if( avd != null ) {
						avd.getGenericFormData();
						GenericFormData.didUpdateValue(viewId, group, row);
					}
				}
			}
		});
	}

	private static void didUpdateAllValues(final long viewId, final int viewPosition) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if( mapAlertsData != null ) {
					AlertsViewData avd = mapAlertsData.get(viewId);
					if( avd != null ) {
						// viewPosition is read as a TViewPosition ordinal; an out-of-range value
						// such as -1 counts as not bottom and takes the form path.
						boolean isBottomView = (viewPosition >= 0 && viewPosition < UIGenericViewData.TViewPosition.values().length && UIGenericViewData.TViewPosition.values()[viewPosition] == UIGenericViewData.TViewPosition.VPBottom);
						if( isBottomView ) {
							avd.getCachedViewData().reloadData();
						} else {
							avd.getGenericFormData();
							GenericFormData.didUpdateAllValues(viewId); // notify the form view as well
						}
					}
				}
			}
		});
	}
}
