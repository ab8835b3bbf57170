/*
 * Shows a grid popover whose items come from a CachedViewData built from the serialized
 * UIGenericViewData carried in the launching Intent. onCreate registers that cached data and the
 * grid adapter with JNI_Callbacks under the view id, and records the activity in a static map
 * under the same id. onDestroy removes those entries only while they still point at this instance,
 * then tells the data the view closed and releases it. Native is told the popover grid is visible
 * from onCreate until onDestroy, and reloadData lets callers push updated content into the
 * adapter.
 */
package com.zenrelor.maps5.mvc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.widgets.CustomR66GridView;

import java.util.HashMap;
import java.util.Map;

public class GenericGridActivity extends R66GenericActivity {
	/**
	 * Maps view id to the live activity for getInstance; a later activity with the same id
	 * overwrites the entry.
	 */
	static Map<Long, GenericGridActivity> instancesMap = new HashMap<Long, GenericGridActivity>();
	private CustomR66GridView mGridView;
	private CachedViewData cachedViewData;
	private CustomGridAdapter mAdapter;
	private boolean isThemable;
	private long mViewId;
	private UIGenericViewData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The "viewId" extra holds the whole serialized view data object, not just the numeric id.
		data = (UIGenericViewData) getIntent().getSerializableExtra("r66" + ".viewId");
		long activityId = getIntent().getLongExtra("r66" + ".activityId", -1);
		// Runs after data is read because themability depends on the data's style.
		setActivityThemable();
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		// A fresh Bundle is created when there is no saved state so the style ordinal can always
		// be put in the bundle handed to super.onCreate.
		savedInstanceState.putInt("r66" + ".activity.type", data.getStyleType().ordinal());
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ThemeManager.areNightColorsSet() ? R.layout.popover_grid_view_night : R.layout.popover_grid_view);
		// Falls back to -1 when no data was passed.
		mViewId = (data != null) ? data.getViewId() : -1;
		addActivityToStack(activityId, this);
		instancesMap.put(mViewId, this);
		cachedViewData = new CachedViewData(data, false, false);
		mGridView = (CustomR66GridView) findViewById(R.id.generic_grid_view);
		if(mGridView != null){
			mAdapter = new CustomGridAdapter(this, cachedViewData, mGridView.getItemSize(),
					ThemeManager.areNightColorsSet());
			mGridView.setAdapter(mAdapter);
		}
		// Registering under mViewId gives engine callbacks this data and adapter; the adapter is
		// null if the layout has no grid view.
		JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
		JNI_Callbacks.registerGridAdapter(mViewId, mAdapter);
		setGenericGridView();
		Native.setPopoverGridViewVisibilityState(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(cachedViewData != null){
			cachedViewData.setActivity(this);
			cachedViewData.reloadData();
		}
		if(mGridView != null){
			// The invalidate is posted 50 ms later on the UI handler, after reloadData above has
			// run.
			R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                mGridView.invalidate();
	            }
	        }, 50);
		}
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		Native.setPopoverGridViewVisibilityState(false);
		if(cachedViewData != null){
			// Unregisters only when the registered data is still this instance's, so an activity
			// opened later for the same id keeps its registrations.
			if(cachedViewData == JNI_Callbacks.getCachedViewData(mViewId)){
				JNI_Callbacks.unregisterMapCachedViewData(mViewId);
				JNI_Callbacks.unregisterGridAdapter(mViewId);
			}
			if(notifyCloseView()){
				cachedViewData.notifyCloseView();
			}
			cachedViewData.releaseMVC();
			cachedViewData.setActivity(null);
		}
		// Same identity check as above, so a newer activity's map entry is not removed.
		if (instancesMap.get(mViewId) == this) {
			instancesMap.remove(mViewId);
		}
		removeActivityFromStack(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mGridView != null){
			mGridView.invalidate();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is offered to the cached data first; only when it returns false does the default
		// key handling run.
		return (keyCode == KeyEvent.KEYCODE_BACK && cachedViewData
				.onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal())) || super.onKeyUp(keyCode, event);
	}
	
	public static GenericGridActivity getInstance(long viewId){
		return instancesMap.get(viewId);
	}
	
	@Override
	public boolean isThemable() {
		return isThemable;
	}
	
	/**
	 * Only the popover style turns theming off; any other style, or no data, leaves it on.
	 */
	private void setActivityThemable() {
		isThemable = true;
		if (data != null) {
			UIGenericViewData.TViewStyle style = data.getStyleType();
			if (style == UIGenericViewData.TViewStyle.EVSPopover) {
				isThemable = false;
			}
		}
	}
	
	private void setGenericGridView() {
		if(mGridView != null){
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                    int position, long duration) {
					// Positions whose adapter item is not a CachedViewData.Item are ignored; items
					// pass their chapter and index to onTap.
					Object objItem = mAdapter.getItem(position);
					if (objItem != null && objItem instanceof CachedViewData.Item) {
						CachedViewData.Item item = (CachedViewData.Item) objItem;
						cachedViewData.onTap(item.chapter, item.index);
					}
	            }
	        });
		}
	
	}
	
	/**
	 * The argument only supplies pending updated data, which is copied into this activity's own
	 * cachedViewData; nothing happens when the argument or its updates are null.
	 */
	public void reloadData(CachedViewData cachedViewData) {
		if (cachedViewData != null && cachedViewData.getUpdatedData() != null) {
			this.cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
			// Pending updates are cleared on this activity's cached data, then the adapter is told
			// to redraw.
			this.cachedViewData.clearUpdatedData();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
