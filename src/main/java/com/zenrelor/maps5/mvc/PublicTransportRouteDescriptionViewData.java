/*
 * Supplies the data for a public transport route description screen whose content lives in a
 * native engine view identified by viewId. Each getter either answers from a snapshot that
 * fillData builds (routeItem, m_title, m_agencyInfo, m_nItemsCount) or runs the matching jni
 * method inside an EngineCall. When execute yields null, the getters fall back to 0, false or 1.
 * Static helpers open the screen through an Intent, and finish or reload the activity registered
 * for a view id in a static map that all instances share; each of them posts its work to the UI
 * thread. Route and segment getters take zero-based segment indices, while station, stop and
 * instruction getters take one-based indices that map to m_tripSegments[index-1].
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;

/**
 * @brief Data of the public transport route description view
 */
public class PublicTransportRouteDescriptionViewData {
	
	/**
	 * Engine-side identifier of this view. It is the first argument of every jni call here and the
	 * key under which registerPublicTransportRouteDescriptionActivity stores the activity.
	 */
	private long viewId;
	
	/**
	 * Only stores the id and loads nothing, so until fillData runs every getter goes to the
	 * engine.
	 */
	public PublicTransportRouteDescriptionViewData(long viewId) {
		this.viewId = viewId;
	}
	
	/**
	 * Used inside the EngineCall bodies; viewId is assigned only in the constructor, so this
	 * always returns the id the object was built with.
	 */
	public long getViewId() {
		return viewId;
	}
	
	/**
	 * @brief Create view and display it on the UI thread
	 * @param activityId Activity Identifier from UIManager
	 * @param viewId Identifier of the view
	 */
	private static void createView(long activityId, final long viewId)
	{
		// The Intent is built inside the runnable, so Native.getTopActivity() is read when the
		// runnable actually runs on the UI thread rather than when createView is called; both ids
		// travel as extras under the r66.viewId and r66.activityId keys.
		Runnable r = new Runnable() 
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(Native.getTopActivity(), PublicTransportRouteDescriptionActivity.class);				
				// Android requires FLAG_ACTIVITY_NEW_TASK whenever an activity is started from
				// outside an Activity context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("r66.viewId", viewId);
				intent.putExtra("r66.activityId", activityId);
		        GenericViewsManager.getInstance().display(intent);
			}
		};
		
		// The launch is deferred to the UI thread, so the caller's own thread never touches the
		// Intent or the views manager.
		AppUtils.runOnUIThread(r);
	}
		
	/**
	 * Shared by all instances; it maps a view id to its live activity so the static release and
	 * update helpers, which receive only an id, can reach it. It holds at most one activity per
	 * id, and registering the same id again replaces the earlier entry.
	 */
	private static HashMap<Long, PublicTransportRouteDescriptionActivity> publicTransportRouteDescriptionActivitiesMap = new HashMap<Long, PublicTransportRouteDescriptionActivity>();
	
	/**
	 * Keys the activity by this instance's viewId rather than by anything on the activity, so an
	 * activity must be registered through the data object of its own view.
	 */
	public void registerPublicTransportRouteDescriptionActivity(PublicTransportRouteDescriptionActivity activity) {
		publicTransportRouteDescriptionActivitiesMap.put(viewId, activity);
	}
	
	/**
	 * Takes the id explicitly, so it can remove an entry registered through any instance; removing
	 * an id that is absent does nothing.
	 */
	public void unregisterPublicTransportRouteDescriptionActivity(long viewId) {
		publicTransportRouteDescriptionActivitiesMap.remove(viewId);
	}
	
	/**
	 * @brief Releases view. Used when engine does not need more a particular view.
	 * It does nothing when no activity is registered for the view id or when it is already finishing
	 * @param viewId Identifier of the view to release
	 */
	private static void releasePublicTransportRouteDescriptionView(final long viewId) {
		// The activity is looked up when the runnable runs, not when it is posted, so a
		// registration or unregistration made in between is taken into account. The map entry is
		// left in place; only unregisterPublicTransportRouteDescriptionActivity removes it.
		Runnable r = new Runnable() {
			@Override
			public void run() {				
				PublicTransportRouteDescriptionActivity activity = publicTransportRouteDescriptionActivitiesMap.get(viewId);
				if (activity != null && !activity.isFinishing())
					activity.finish();
			}
		};
		
		AppUtils.runOnUIThread(r);
	}
		
	/**
	 * -1 marks the count as not loaded yet. fillData overwrites it, and getItemsCount then returns
	 * it without an engine call; a negative engine count leaves the cache bypassed.
	 */
	private int m_nItemsCount = -1;
	/**
	 * Snapshot built by fillData. While it is null, every getter that checks it queries the engine
	 * instead. Each fillData replaces it as a whole, and nothing in this class sets it back to
	 * null.
	 */
	private RouteItem routeItem;
	
	
	/**
	 * Posts to the application's UI handler and asks the registered activity, if there is one, to
	 * reload all rows. routeItem is not refreshed here, so the cached getters keep returning the
	 * values of the last fillData until fillData runs again.
	 */
	private static void didUpdateAllItems(final long view_id) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run()
			{ 
				if(publicTransportRouteDescriptionActivitiesMap.get(view_id) != null)
					publicTransportRouteDescriptionActivitiesMap.get(view_id).reloadData();				
			}			
		});
	}
	
	/**
	 * Same as didUpdateAllItems but reloads a single row; item_index is handed unchanged to
	 * reloadData(int) with no range check here.
	 */
	private static void didUpdateItem(final long view_id,final int item_index) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run(){ 
				if(publicTransportRouteDescriptionActivitiesMap.get(view_id) != null)
					publicTransportRouteDescriptionActivitiesMap.get(view_id).reloadData(item_index);			
			}			
		});
	}
	
	/**
	 * @ingroup Generic View MVC
	 * @brief Get view title
	 */
	private String m_title;
	/**
	 * Returns the title cached by fillData when it is non-null. Otherwise it asks the engine on
	 * every call and does not store the answer, so a null title from fillData also falls through
	 * to the engine.
	 */
	public String getTitle() {
		if(this.m_title != null)
			return this.m_title;
		
		// Wraps the jni call in an EngineCall, the pattern every engine query in this class
		// follows; callers of execute treat a null result as a missing value.
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetTitle(getViewId());
			}			
		};
		
		return call.execute();
	}

	/**
	* @ingroup Generic View MVC
	* @brief Get view open style
	* @return UIGenericViewData.TViewOpenStyle
	*/
	public UIGenericViewData.TViewOpenStyle getViewOpenStyle() {
		EngineCall<UIGenericViewData.TViewOpenStyle> call = new EngineCall<UIGenericViewData.TViewOpenStyle>() {
			@Override
			protected UIGenericViewData.TViewOpenStyle callEngine() {
				// Not cached: every call reaches the engine, which returns an ordinal of
				// TViewOpenStyle.
				int positionIndex = jniGetViewOpenStyle(viewId);
				// An ordinal outside the enum falls back to the first constant instead of
				// throwing. With three constants, for example, a returned -1 or 3 both become
				// values()[0].
				if (positionIndex < 0 || positionIndex >= UIGenericViewData.TViewOpenStyle.values().length) {
					positionIndex = 0;
				}
				return UIGenericViewData.TViewOpenStyle.values()[positionIndex];
			}
		};
		return call.execute();
	}
	
	/**
	 * Filled lazily by getSeparatorIcon and never by fillData; a null bitmap is not treated as
	 * cached, so the next call tries again.
	 */
	private Bitmap m_separatorIcon;
	/**
	 * Filled lazily by getPedestrianIcon and never by fillData; a null bitmap is retried on the
	 * next call, just like the separator icon.
	 */
	private Bitmap m_pedestrianIcon;
	/**
	 * Set only by fillData; getAgencyInfo returns it when it is non-null.
	 */
	private String m_agencyInfo;
	
	/**
	 * @ingroup Single List View MVC
	 * @brief Gets number of items in list in current view
	 */
	public int getItemsCount()
	{
		// Serves the count cached by fillData once it is zero or more; the initial -1 sends the
		// call to the engine.
		if (m_nItemsCount >= 0)
			return m_nItemsCount;

		EngineCall<Integer> call = new EngineCall<Integer>()
		{
			@Override
			protected Integer callEngine() {
				return jniGetItemsCount(getViewId());
			}
		};
		
		Integer count = call.execute();
		// A null result counts as 0 items, because unboxing a null Integer would throw
		// NullPointerException.
		return count == null ? 0 : count;
	}
	
	/**
	 * @ingroup Single List View MVC
	 * @brief Gets style of item
	 * @param itemIndex Zero based item index
	 * @return UIListViewData::TItemStyle
	 */
	public int getItemStyle(final int itemIndex) {
		// Never cached; returns the engine's item style code, or 0 when execute yields null.
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetItemStyle(getViewId(), itemIndex);
			}
		};
		Integer count = call.execute();
		return count != null ? count : 0;
		
	}
	
	/**
	 * @ingroup PublicTransport View MVC
	 * @brief Gets time range for travel train
	 */
	public String getTripTimeInterval() {
		// Route-level strings come from the snapshot whenever it exists, even when the stored
		// value is null or empty; only a missing snapshot sends the call to the engine.
		if(routeItem != null)
			return routeItem.m_tripTimeInterval;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetTripTimeInterval(getViewId());
			}			
		};
		
		return call.execute();
	}

	/**
	 * @ingroup PublicTransport View MVC
	 * @brief Gets trip duration
	 * @return String
	 */
	
	public String getTripDuration() {
		
		if(routeItem != null)
			return routeItem.m_tripDuration;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetTripDuration(getViewId());
			}			
		};	
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransport View MVC
	 * @brief Gets number of changes in route
	 * @return String
	 */

	public String getNumberOfChanges() {
		
		if(routeItem != null)
			return routeItem.m_numberOfChanges;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetNumberOfChanges(getViewId());
			}			
		};	
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransport View MVC
	 * @brief Gets number of route segments
	 */
	public int getRouteSegmentsCount()
	{
		// With a snapshot, the count is the length of m_tripSegments, which fillData keeps at zero
		// or more. Without one, the raw engine count is returned, or 0 on null.
		if(routeItem != null)
			return routeItem.m_tripSegments.length;
		
		EngineCall<Integer> call = new EngineCall<Integer>()
		{
			@Override
			protected Integer callEngine() {				
				return jniGetRouteSegmentsCount(getViewId());
			}			
		};
		
		Integer count = call.execute();
		return count == null ? 0 : count;
	}
	
	/**
	 * @ingroup PublicTransport View MVC
	 * @brief Gets whether route segment is visible
	 */
	
	public boolean isRouteSegmentVisible(final int segmentIndex)
	{
		// Segment getters take a zero-based segmentIndex and use the snapshot only when it is in
		// range. An out-of-range index still goes to the engine unchanged: with 3 cached segments,
		// index 2 is read from the cache and index 3 is passed to jniIsRouteSegmentVisible.
		if(routeItem != null && (segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[segmentIndex].m_visible;
		
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			@Override
			protected Boolean callEngine() {				
				return jniIsRouteSegmentVisible(getViewId(),segmentIndex);
			}			
		};
		
		// A null Boolean becomes false, so unboxing cannot throw.
		Boolean visible = call.execute();		
		return visible == null ? false : visible;
	}

	/**
	 * @ingroup PublicTransport View MVC
	 * @brief Gets route segment icon
	 */
	public Bitmap getRouteSegmentIcon(final int segmentIndex)
	{
		if(routeItem != null && (segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[segmentIndex].m_icon;
		
		// Height is the generic icon size and width follows the segment's aspect ratio, rounded.
		// If the size were 48 and the ratio 1.5, the width would be Math.round(72.0) = 72. The
		// ratio costs an extra engine call, and the bitmap is rebuilt on every call.
		final int height = UIUtils.IconSizes.genericIcon.size;
		float aspectRation = getRouteSegmentIconAspectRatio(segmentIndex);
		final int width = Math.round(height * aspectRation);
		
		EngineCall<byte[]> call = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetRouteSegmentIcon(getViewId(), segmentIndex, width, height);
			}
		};
		
		final byte[] img = call.execute();
		// The width and height passed to createBitmap are the same ones sent to the engine, so the
		// image buffer and the bitmap agree on size.
		return UIUtils.createBitmap(img, width, height);		
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Gets aspect ratio of route segment icon
	 */
	public float getRouteSegmentIconAspectRatio(final int segmentIndex)
	{
		// Never cached, not even by fillData, which reads the ratio through jni directly.
		EngineCall<Float> call = new EngineCall<Float>()
		{
			@Override
			protected Float callEngine() {				
				return jniGetRouteSegmentIconAspectRatio(getViewId(),segmentIndex);
			}			
		};
		
		Float ratio = call.execute();
		
		// A null ratio becomes 1, which makes the icon square at the generic size.
		return ratio == null ? 1 : ratio;
	}
	
	/**
	 * Get route segment name
	 * @param segmentIndex Zero based segment index
	 */
	public String getRouteSegmentName(final int segmentIndex)
	{
		if(routeItem != null && (segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[segmentIndex].m_name;
		
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetRouteSegmentName(getViewId(), segmentIndex);
			}
		};
		
		return call.execute();
	}
	
	/**
	 * Get background color
	 */
	public int getRouteSegmentBackgroundColor(final int segmentIndex) {
		
		// Colors are plain int values from the engine; 0 is returned when execute yields null.
		if(routeItem != null && (segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[segmentIndex].m_backgroundColor;
		
		EngineCall<Integer> call = new EngineCall<Integer>()
		{
			@Override
			protected Integer callEngine() {				
				return jniGetRouteSegmentBackgroundColor(getViewId(),segmentIndex);
			}			
		};
		
		Integer bg_color = call.execute();		
		return bg_color == null ? 0 : bg_color;
	}
	
	/**
	 * Get foreground color of destination text
	 */
	public int getRouteSegmentForegroundColor(final int segmentIndex)
	{
		if(routeItem != null && (segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[segmentIndex].m_foregroundColor;
		
		EngineCall<Integer> call = new EngineCall<Integer>()
		{
			@Override
			protected Integer callEngine() {				
				return jniGetRouteSegmentForegroundColor(getViewId(),segmentIndex);
			}			
		};
		
		Integer ft_color = call.execute();		
		return ft_color == null ? 0 : ft_color;
	}
	
	/**
	 * Get travel time in route
	 */
	public String getRouteSegmentTravelTimeValue(final int segmentIndex)
	{
		if(routeItem != null && (segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[segmentIndex].m_travelTimeValue;
		
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetRouteSegmentTravelTimeValue(getViewId(), segmentIndex);
			}
		};
		
		return call.execute();
	}
	
	/**
	 * Get travel time unit in route
	 */
	public String getRouteSegmentTravelTimeUnit(final int segmentIndex)
	{
		if(routeItem != null && (segmentIndex >= 0 && segmentIndex < routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[segmentIndex].m_travelTimeUnit;
		
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetRouteSegmentTravelTimeUnit(getViewId(), segmentIndex);
			}
		};
		
		return call.execute();
	}
	
	/**
	 * Never cached: fillData does not read this value, so each call reaches the engine.
	 */
	public String getFrom() {
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetFrom(getViewId());
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * 
	 * @brief Get the pedestrian icon
	 */
	public Bitmap getPedestrianIcon()
	{	
		// Keeps the first non-null bitmap for the life of this object. The first call costs two
		// engine calls, one for the ratio and one for the image.
		if (m_pedestrianIcon != null)
			return m_pedestrianIcon;
		
		// Same sizing as getRouteSegmentIcon: a fixed height and a width derived from the rounded
		// aspect ratio.
		final int height = UIUtils.IconSizes.genericIcon.size;
		float aspectRation = getPedestrianIconAspectRatio();
		final int width = Math.round(height * aspectRation);
		
		EngineCall<byte[]> call = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetPedestrianIcon(getViewId(), width, height);
			}
		};
		
		final byte[] img = call.execute();
		
		// The result is stored even when it is null; the non-null check above then lets the next
		// call rebuild it.
		m_pedestrianIcon = UIUtils.createBitmap(img, width, height);
		
		return m_pedestrianIcon;
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get aspect ratio of the pedestrian icon
	 */
	public float getPedestrianIconAspectRatio()
	{
		EngineCall<Float> call = new EngineCall<Float>()
		{
			@Override
			protected Float callEngine() {				
				return jniGetPedestrianIconAspectRatio(getViewId());
			}			
		};
		
		Float ratio = call.execute();
		return ratio == null ? 1 : ratio;
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get the separator icon
	 */
	public Bitmap getSeparatorIcon()
	{
		// Cached in the same way as getPedestrianIcon, with the same ratio-based sizing.
		if (m_separatorIcon != null)
			return m_separatorIcon;
		
		final int height = UIUtils.IconSizes.genericIcon.size;
		float aspectRation = getSeparatorIconAspectRatio();
		final int width = Math.round(height * aspectRation);
		
		EngineCall<byte[]> call = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetSeparatorIcon(getViewId(), width, height);
			}
		};
		
		final byte[] img = call.execute();
		
		m_separatorIcon = UIUtils.createBitmap(img, width, height);
		
		return m_separatorIcon;
	
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get aspect ratio of the separator icon
	 * 
	 */
	public float getSeparatorIconAspectRatio()
	{
		EngineCall<Float> call = new EngineCall<Float>()
		{
			@Override
			protected Float callEngine() {				
				return jniGetSeparatorIconAspectRatio(getViewId());
			}			
		};
		
		Float ratio = call.execute();
		return ratio == null ? 1 : ratio;				
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get walking info
	 */
	public String getWalkingInfo()
	{
		if(routeItem != null)
			return routeItem.m_walkingInfo;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetWalkingInfo(getViewId());
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get frequency time
	 */
	public String getFrequency() 
	{
		if(routeItem != null)
			return routeItem.m_frequency;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetFrequency(getViewId());
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get warning message
	 */
	public String getWarning() 
	{
		if(routeItem != null)
			return routeItem.m_warning;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetWarning(getViewId());
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get estimated fare
	 */
	public String getFare() 
	{
		if(routeItem != null)
			return routeItem.m_fare;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetFare(getViewId());
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get departure station name
	 */
	public String getStartStationName(final int index)
	{
		// Station-level getters take a one-based index, so index 1 reads m_tripSegments[0]. Index
		// 0, or one past the last segment, bypasses the snapshot and goes to the engine unchanged.
		// This matches fillData, which queries these values with segmentIndex+1.
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_startStationName;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetStartStationName(getViewId(), index);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get destination station name
	 */
	public String getStopStationName(final int index) 
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_stopStationName;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetStopStationName(getViewId(),index);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get station time info
	 */
	public String getStationTimeInfo(final int index)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_stationTimeInfo;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetStationTimeInfo(getViewId(),index);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get station time info text color
	 */
	public int getStationTimeInfoColor(final int index) 
	{
		// Same one-based mapping as the other station getters; a null color from the engine path
		// becomes 0.
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_stationTimeInfoColor;
		
		EngineCall<Integer> call = new EngineCall<Integer>()
		{
			@Override
			protected Integer callEngine() {				
				return jniGetStationTimeInfoColor(getViewId(), index);
			}			
		};
		
		Integer color = call.execute();		
		return color == null ? 0 : color;
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get platform
	 */ 
	public String getStationPlatform(final int index) 
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_stationPlatform;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetStationPlatform(getViewId(),index);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get departure time
	 */ 
	public String getStationDepartureTime(final int index)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_departureTime;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetStationDepartureTime(getViewId(),index);
			}			
		};
		
		return call.execute();		
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get arrival time
	 */
	public String getStationArrivalTime(final int index) 
	{	
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_arrivalTime;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetStationArrivalTime(getViewId(),index);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get time schedule icon
	 */
	public Bitmap getTimeScheduleIcon(final int index)
	{
		// Square icon at the generic size; it is neither cached nor collected by fillData, so
		// every call renders it anew.
		final int size = UIUtils.IconSizes.genericIcon.size;
		
		EngineCall<byte[]> call = new EngineCall<byte[]>()
		{
			@Override
			protected byte[] callEngine() {				
				return jniGetTimeScheduleIcon(getViewId(),index,size,size);
			}			
		};
		
		final byte[] img = call.execute();
				
		return UIUtils.createBitmap(img, size, size);
	
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get A to B Line Name
	 */
	public String getAtoBLineName(final int index) 
	{
		// Unlike getToBLineName, this has no snapshot path, because fillData does not read this
		// value; every call goes to the engine.
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetAtoBLineName(getViewId(),index);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get To B Line Name
	 */
	public String getToBLineName(final int index)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_toBLineName;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetToBLineName(getViewId(),index);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get support line info
	 */
	public String getSupportLineInfo(final int index) 
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_supportLineInfo;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetSupportLineInfo(getViewId(),index);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * Expansion ability is read live from the engine each time and is never part of the snapshot.
	 */
	public boolean canExpand(final int index)
	{
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return jniCanExpand(getViewId(), index);
			}
		};
		
		Boolean ex = call.execute();
		return ex == null ? false : ex;		
	}
	
	/**
	 * Read live from the engine like canExpand, so it reflects didExpandItem without needing a new
	 * fillData.
	 */
	public boolean isExpanded(final int index) {
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			@Override
			protected Boolean callEngine() {				
				return jniIsExpanded(getViewId(),index);
			}			
		};
		
		Boolean ex = call.execute();		
		return ex == null ? false : ex;
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get segment type
	 */
	public boolean isWalking(final int index)
	{
		// In the snapshot, this flag decides which list fillData filled for the segment: stop
		// names for a non-walking segment, instructions for a walking one.
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_isWalk;
		
		EngineCall<Boolean> call = new EngineCall<Boolean>()
		{
			@Override
			protected Boolean callEngine() {				
				return jniIsWalking(getViewId(),index);
			}			
		};
		
		Boolean is_walk = call.execute();
		
		return is_walk == null ? false : is_walk;
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get stop names amount
	 */
	public int getNumberOfStops(final int index)
	{
		// For a walking segment, the cached stop list is the empty array set by fillData, so the
		// answer is 0 without asking the engine.
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_stopNames.length;
		
		EngineCall<Integer> call = new EngineCall<Integer>()
		{
			@Override
			protected Integer callEngine() {				
				return jniGetNumberOfStops(getViewId(),index);
			}			
		};
		
		Integer num_stations = call.execute();
		
		return num_stations == null ? 0 : num_stations;
	
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get stop name by row
	 */
	public String getStopName(final int index, final int stopIndex)
	{
		// Both indices must be in range to use the snapshot: index is one-based over segments and
		// stopIndex is zero-based over that segment's stops. If the first of two segments has 3
		// stops, (1, 2) reads the cache and (1, 3) goes to the engine.
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) && (stopIndex >= 0 && stopIndex < routeItem.m_tripSegments[index-1].m_stopNames.length) )
			return routeItem.m_tripSegments[index-1].m_stopNames[stopIndex];
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetStopName(getViewId(),index,stopIndex);
			}			
		};
		
		return call.execute();	
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get Time to next station
	 */
	public String getTimeToNextStation(final int index)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_timeToNextStation;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetTimeToNextStation(getViewId(),index);
			}			
		};
		
		return call.execute();	
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get Distance to Next Station
	 */
	public String getDistanceToNextStation(final int index)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_distanceToNextStation;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetDistanceToNextStation(getViewId(),index);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get stay on same vehicle text
	 */
	public String getStayOnSameVehicle(final int index)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_stayOnSameVehicle;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetStayOnSameVehicle(getViewId(),index);
			}			
		};
		
		return call.execute();
	}

	/**
	 * Notifies engine that view was closed
	 */	
	public void notifyCloseView()
	{
		// Only informs the engine; it neither unregisters the activity nor clears any cached data.
		EngineCall<Void> call = new EngineCall<Void>()
		{
			@Override
			protected Void callEngine() 
			{ 
				jniNotifyCloseView(getViewId()); 
				return null;
			}			
		};		
		
		call.execute();
	}
	
	/**
	 * Tap at item with specified index
	 * @param index
	 */
	public void didTapItem(final int index)
	{
		// Forwards the tap to the engine and returns nothing; the snapshot is not changed here.
		EngineCall<Void> call = new EngineCall<Void>()
		{
			@Override
			protected Void callEngine()
			{ 
				jniDidTapItem(getViewId(), index);
				return null;
			}			
		};		
		
		call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Expands/Collapses item with specified index
	 */
	public void didExpandItem(final int index)
	{
		// Changes expansion only in the engine and leaves the snapshot untouched, while canExpand
		// and isExpanded read the engine and so see the new state.
		EngineCall<Void> call = new EngineCall<Void>()
		{
			@Override
			protected Void callEngine() 
			{ 
				jniDidExpandItem(getViewId(), index); 
				return null;
			}			
		};
		
		call.execute();
	}

	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get Agency info
	 */
	public String getAgencyInfo() 
	{
		if(m_agencyInfo != null)
			return m_agencyInfo;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetAgencyInfo(getViewId());
			}			
		};
		
		// The engine answer is not stored, so until fillData runs each call reaches the engine.
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get instructions list count
	 */
	public int getInstructionsListCount(final int index)
	{
		// Non-walking segments keep the default empty instruction array, so their cached count is
		// 0; walking segments hold the list that fillData built.
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) )
			return routeItem.m_tripSegments[index-1].m_routeInstructionsList.length;
		
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetInstructionsListCount(getViewId(), index);
			}
		};
		Integer count = call.execute();
		return count != null ? count : 0;	
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get simple text in row
	 */
	public String getInstructionListSimpleText(final int index, final int routeInstructionIndex)
	{
		// Instruction getters use the snapshot only when the one-based segment index and the
		// zero-based instruction index are both in range; otherwise both are sent to the engine
		// unchanged.
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) && 
				(routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index-1].m_routeInstructionsList.length) )
			return routeItem.m_tripSegments[index-1].m_routeInstructionsList[routeInstructionIndex].m_simpleText;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetInstructionListSimpleText(getViewId(),index,routeInstructionIndex);
			}			
		};
		
		return call.execute();
	}
		
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get detail text in row
	 */
	public String getInstructionListDetailText(final int index, final int routeInstructionIndex)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) && 
				(routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index-1].m_routeInstructionsList.length) )
			return routeItem.m_tripSegments[index-1].m_routeInstructionsList[routeInstructionIndex].m_detailText;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetInstructionListDetailText(getViewId(),index,routeInstructionIndex);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get simple status text in row
	 */
	public String getInstructionListSimpleStatusText(final int index, final int routeInstructionIndex)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) && 
				(routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index-1].m_routeInstructionsList.length) )
			return routeItem.m_tripSegments[index-1].m_routeInstructionsList[routeInstructionIndex].m_simpleStatusText;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetInstructionListSimpleStatusText(getViewId(),index,routeInstructionIndex);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get detail status text in row
	 */
	public String getInstructionListDetailStatusText(final int index, final int routeInstructionIndex)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) && 
				(routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index-1].m_routeInstructionsList.length) )
			return routeItem.m_tripSegments[index-1].m_routeInstructionsList[routeInstructionIndex].m_detailStatusText;
		
		EngineCall<String> call = new EngineCall<String>()
		{
			@Override
			protected String callEngine() {				
				return jniGetInstructionListDetailStatusText(getViewId(),index,routeInstructionIndex);
			}			
		};
		
		return call.execute();
	}
	
	/**
	 * @ingroup PublicTransportViewMVC
	 * @brief Get image in row
	 */
	public Bitmap getInstructionListImage(final int index, final int routeInstructionIndex)
	{
		if(routeItem != null && (index >= 1 && index <= routeItem.m_tripSegments.length) && 
				(routeInstructionIndex >= 0 && routeInstructionIndex < routeItem.m_tripSegments[index-1].m_routeInstructionsList.length) )
			return routeItem.m_tripSegments[index-1].m_routeInstructionsList[routeInstructionIndex].m_icon;
		
		// Instruction images are square at the generic icon size, the same size fillData requests.
		final int width = UIUtils.IconSizes.genericIcon.size;
		final int height = UIUtils.IconSizes.genericIcon.size;
		
		EngineCall<byte[]> call = new EngineCall<byte[]>()
		{
			@Override
			protected byte[] callEngine() {				
				
				return jniGetInstructionListImage(getViewId(),index,routeInstructionIndex, width, height);
			}			
		};
		
		final byte[] img = call.execute();
		
		// Builds a fresh bitmap on every call; cached instruction icons come only from fillData.
		return UIUtils.createBitmap(img, width, height);		
	}
	
	/**
	 * Native entry points. Each is static and takes the engine view id first. Counts and ordinals
	 * come back as raw ints, which getViewOpenStyle and fillData range-check before use.
	 */
	public native static String jniGetTitle(long viewId);
	public native static int jniGetViewOpenStyle(long view_id);
	public native static int jniGetItemsCount(long viewId);
	public native static int jniGetItemStyle(long viewId, int itemIndex);
	public native static String jniGetTripTimeInterval(long viewId);
	public native static String jniGetTripDuration(long viewId);
	public native static String jniGetNumberOfChanges(long viewId);
	public native static int jniGetRouteSegmentsCount(long viewId);
	public native static boolean jniIsRouteSegmentVisible(long viewId, int segmentIndex);
	public native static String jniGetRouteSegmentName(long viewId,int segmentIndex);
	public native static byte[] jniGetRouteSegmentIcon(long viewId, int segmentIndex, int width, int height);
	public native static float jniGetRouteSegmentIconAspectRatio(long viewId, int segmentIndex);
	public native static int jniGetRouteSegmentBackgroundColor(long viewId,int segmentIndex);
	public native static int jniGetRouteSegmentForegroundColor(long viewId, int segmentIndex);
	public native static String jniGetRouteSegmentTravelTimeValue(long viewId, int segmentIndex);
	public native static String jniGetRouteSegmentTravelTimeUnit(long viewId,int segmentIndex);
	public native static String jniGetFrom(long viewId);
	public native static byte[] jniGetPedestrianIcon(long viewId, int width, int height);
	public native static float jniGetPedestrianIconAspectRatio(long viewId);
	public native static byte[] jniGetSeparatorIcon(long viewId,int width, int height);
	public native static float jniGetSeparatorIconAspectRatio(long viewId);
	public native static String jniGetWalkingInfo(long viewId);
	public native static String jniGetFrequency(long viewId);
	public native static String jniGetWarning(long viewId);
	public native static String jniGetFare(long viewId);
	public native static String jniGetStartStationName(long viewId,int index);
	public native static String jniGetStopStationName(long viewId,int index);
	public native static String jniGetStationTimeInfo(long viewId, int index);
	public native static int jniGetStationTimeInfoColor(long viewId, int index);
	public native static String jniGetStationPlatform(long viewId,int index);
	public native static String jniGetStationDepartureTime(long viewId, int index);
	public native static String jniGetStationArrivalTime(long viewId, int index);
	public native static byte[] jniGetTimeScheduleIcon(long viewId, int index, int width ,int height);
	public native static String jniGetAtoBLineName(long viewId, int index);
	public native static String jniGetToBLineName(long viewId, int index);
	public native static String jniGetSupportLineInfo(long viewId, int index);
	public native static boolean jniCanExpand(long viewId,int index);
	public native static boolean jniIsExpanded(long viewId,int index);
	public native static boolean jniIsWalking(long viewId,int index);
	public native static int jniGetNumberOfStops(long viewId,int index);
	public native static String jniGetStopName(long viewId, int index, int stopIndex);
	public native static String jniGetTimeToNextStation(long viewId,int index);
	public native static String jniGetDistanceToNextStation(long viewId, int index);
	public native static String jniGetStayOnSameVehicle(long viewId, int index);
	public native static void jniNotifyCloseView(long viewId);
	public native static void jniDidTapItem(long viewId, int index);
	public native static void jniDidExpandItem(long viewId, int index);
	public native static String jniGetAgencyInfo(long viewId);
	public native static int jniGetInstructionsListCount(long viewId, int index);
	public native static String jniGetInstructionListSimpleText(long viewId,int index, int routeInstructionIndex);
	public native static String jniGetInstructionListDetailText(long viewId,int index, int routeInstructionIndex);
	public native static String jniGetInstructionListSimpleStatusText(long viewId,int index, int routeInstructionIndex);
	public native static String jniGetInstructionListDetailStatusText(long viewId,int index, int routeInstructionIndex);
	public native static byte[] jniGetInstructionListImage(long viewId,int index,int routeInstructionIndex, int width, int height);
	
	/**
	 * Builds the whole snapshot in one EngineCall: the title, agency info, item count and
	 * route-level strings, then for each segment its display data, its icon, its station data, and
	 * either its stop names or its walking instructions. Afterwards most getters answer from
	 * memory instead of calling into the engine. Calling it again picks up engine changes, with
	 * routeItem replaced by a fresh object.
	 */
	public void fillData () {
      EngineCall<Void> call = new EngineCall<Void>()
      {
          @Override
          protected Void callEngine()
          {
        	  // Assigned first and filled in place; anything the loop does not set keeps the
        	  // empty-string and empty-array defaults of RouteItem.
        	  routeItem = new RouteItem();
        	  
        	 // The title and agency info are cached on this object rather than on routeItem.
        	 m_title = jniGetTitle(viewId);
        	 m_agencyInfo = jniGetAgencyInfo(viewId);
        	 
        	 // Sets the count cache read by getItemsCount; a negative value keeps that getter on
        	 // the engine path.
        	 m_nItemsCount = jniGetItemsCount(viewId);
        	 
        	 // Route-level strings go into routeItem and are later returned as they are, null
        	 // included.
        	 routeItem.m_tripTimeInterval = jniGetTripTimeInterval(viewId);
        	 routeItem.m_tripDuration = jniGetTripDuration(viewId);
        	 routeItem.m_numberOfChanges = jniGetNumberOfChanges(viewId);
        	 routeItem.m_walkingInfo = jniGetWalkingInfo(viewId);
        	 routeItem.m_frequency = jniGetFrequency(viewId);
        	 routeItem.m_fare = jniGetFare(viewId);
        	 routeItem.m_warning = jniGetWarning(viewId);
        	 
        	 // Negative engine counts are clamped to 0, so the array allocation below never gets a
        	 // negative size, which would throw NegativeArraySizeException.
        	 int nSegments = Math.max(jniGetRouteSegmentsCount(viewId), 0);
        	 
        	 routeItem.m_tripSegments = new RouteSegmentItem[nSegments];
        	 for(int segmentIndex = 0; segmentIndex < nSegments; segmentIndex++)
        	 {
        		 routeItem.m_tripSegments[segmentIndex] = new RouteSegmentItem();
        		 routeItem.m_tripSegments[segmentIndex].m_backgroundColor = jniGetRouteSegmentBackgroundColor(viewId, segmentIndex);
        		 routeItem.m_tripSegments[segmentIndex].m_foregroundColor = jniGetRouteSegmentForegroundColor(viewId, segmentIndex);
        		 routeItem.m_tripSegments[segmentIndex].m_name = jniGetRouteSegmentName(viewId, segmentIndex);
        		 routeItem.m_tripSegments[segmentIndex].m_travelTimeValue = jniGetRouteSegmentTravelTimeValue(viewId, segmentIndex);
        		 routeItem.m_tripSegments[segmentIndex].m_travelTimeUnit = jniGetRouteSegmentTravelTimeUnit(viewId, segmentIndex);
        		 routeItem.m_tripSegments[segmentIndex].m_visible = jniIsRouteSegmentVisible(viewId, segmentIndex);                			        		
        		 
        		 // Same sizing as getRouteSegmentIcon, but through the jni methods directly, like
        		 // the rest of this body. Several wrappers would answer from the half-built
        		 // routeItem for indices already in range.
        		 final int height = UIUtils.IconSizes.genericIcon.size;
        		 float aspectRation = jniGetRouteSegmentIconAspectRatio(getViewId(),segmentIndex);
        		 final int width = Math.round(height * aspectRation);
        		 final byte[] img = jniGetRouteSegmentIcon(getViewId(), segmentIndex, width, height);
        		 routeItem.m_tripSegments[segmentIndex].m_icon =  UIUtils.createBitmap(img, width, height);
        		 
        		 // station data is queried with one based indices
        		 int indx = segmentIndex+1;
        		 // For example, the first segment (segmentIndex 0) is queried with indx 1, which
        		 // is the slot the one-based getters reach through index-1.
        		 routeItem.m_tripSegments[segmentIndex].m_departureTime = jniGetStationDepartureTime(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_arrivalTime = jniGetStationArrivalTime(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_startStationName = jniGetStartStationName(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_stopStationName = jniGetStopStationName(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_stationTimeInfo = jniGetStationTimeInfo(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_stationTimeInfoColor = jniGetStationTimeInfoColor(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_stationPlatform = jniGetStationPlatform(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_toBLineName = jniGetToBLineName(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_timeToNextStation = jniGetTimeToNextStation(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_distanceToNextStation = jniGetDistanceToNextStation(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_stayOnSameVehicle = jniGetStayOnSameVehicle(viewId, indx);
        		 routeItem.m_tripSegments[segmentIndex].m_supportLineInfo = jniGetSupportLineInfo(viewId,indx);
        		 
        		 routeItem.m_tripSegments[segmentIndex].m_isWalk = jniIsWalking(viewId,indx);
        		
        		 // Walking segments get instructions and an empty stop list, and other segments
        		 // get stop names while keeping the default empty instruction list, so at most one
        		 // of the two lists is non-empty.
        		 if(routeItem.m_tripSegments[segmentIndex].m_isWalk == false)
        		 {
        			 int nStops = jniGetNumberOfStops(viewId,indx);        			 
        			 // Clamped for the same reason as the segment count: a negative stop count
        			 // would make the array allocation throw.
        			 nStops = Math.max(0, nStops);
        			 routeItem.m_tripSegments[segmentIndex].m_stopNames = new String[nStops];
        			 for(int stopIndex = 0; stopIndex < nStops; stopIndex++)
        			 {
        				 routeItem.m_tripSegments[segmentIndex].m_stopNames[stopIndex] = jniGetStopName(viewId, indx, stopIndex);
        			 }
        		 }
        		 else
        		 {        			 
        			 // Set explicitly so that a walking segment's stop count reads 0 from the
        			 // snapshot.
        			 routeItem.m_tripSegments[segmentIndex].m_stopNames = new String[0];
        			 int nRouteIstructionsCount = jniGetInstructionsListCount(viewId,indx);
        			 nRouteIstructionsCount = Math.max(0, nRouteIstructionsCount);
        			 routeItem.m_tripSegments[segmentIndex].m_routeInstructionsList = new RouteInstructionItem[nRouteIstructionsCount];
        			 for(int instructionIndex = 0; instructionIndex <nRouteIstructionsCount; instructionIndex++)
        			 {
        				 RouteInstructionItem routeInstruction = new RouteInstructionItem();
        				 // Instruction icons are square, matching the size getInstructionListImage
        				 // requests.
        				 final int w = UIUtils.IconSizes.genericIcon.size;
        				 final int h = UIUtils.IconSizes.genericIcon.size;
        				 routeInstruction.m_icon = UIUtils.createBitmap(jniGetInstructionListImage(viewId,indx,instructionIndex,w,h), w, h);
        				 routeInstruction.m_simpleText = jniGetInstructionListSimpleText(viewId,indx,instructionIndex);
        				 routeInstruction.m_detailText = jniGetInstructionListDetailText(viewId,indx,instructionIndex);
        				 routeInstruction.m_simpleStatusText = jniGetInstructionListSimpleStatusText(viewId,indx,instructionIndex);
        				 routeInstruction.m_detailStatusText = jniGetInstructionListDetailStatusText(viewId,indx,instructionIndex);
        				 
        				 routeItem.m_tripSegments[segmentIndex].m_routeInstructionsList[instructionIndex] = routeInstruction;
        				 
        			 }
        			 
        		 }        		 
        	 }        	 
        	 
      		
          	return null;
          }
      };
      // All the jni reads happen inside this single execute, rather than through one EngineCall
      // per value as the getters do.
      call.execute();
	}

	/**========================================================================
	 * 
	 * RouteItem class for keeping the Route Details object
	 *
	 *======================================================================*/
	class RouteItem
	{
        /**
         * The empty-string defaults hold until fillData overwrites them with engine results, and
         * those results may themselves be null.
         */
        String m_tripTimeInterval = "";        
        String m_tripDuration = "";
        String m_numberOfChanges = "";
        String m_walkingInfo = "";
        String m_frequency = "";
        String m_fare = "";
        String m_warning = "";
		
        /**
         * Starts as an empty array, so the getters' length checks work before any segments are
         * assigned.
         */
        RouteSegmentItem[] m_tripSegments = new RouteSegmentItem[0];
	}
	
	class RouteSegmentItem
	{
        /**
         * One entry per segment, stored at segmentIndex. Zero-based getters read it directly and
         * one-based station getters read it at index-1, so both reach the same slot.
         */
        String m_name = "";
        String m_travelTimeValue = "";
        String m_travelTimeUnit = "";
        String m_departureTime = "";
        String m_arrivalTime = "";
        String m_startStationName = "";
        String m_stopStationName = "";
        String m_stationTimeInfo = "";
        String m_stationPlatform = "";
        String m_toBLineName = "";
        String m_timeToNextStation = "";
        String m_distanceToNextStation = "";
        String m_stayOnSameVehicle = "";
        String m_supportLineInfo = "";
               	
    	int m_backgroundColor;
    	int m_foregroundColor;
    	int m_stationTimeInfoColor;
    	boolean m_visible;
    	boolean m_isWalk;
    	Bitmap m_icon;
    	
    	/**
    	 * The empty default lets getNumberOfStops and getStopName take the array length before any
    	 * stops are assigned.
    	 */
    	String[] m_stopNames = new String[0];
    	
    	/**
    	 * Stays empty for non-walking segments, since fillData builds instruction lists only for
    	 * walking ones.
    	 */
    	RouteInstructionItem[] m_routeInstructionsList = new RouteInstructionItem[0];
	}
	
	class RouteInstructionItem
	{
		/**
		 * Every field is set by fillData right after the object is created; unlike the other item
		 * classes, there are no empty-string defaults.
		 */
		String m_simpleText; 
		String m_detailText;
		String m_simpleStatusText; 
		String m_detailStatusText;
		
		Bitmap m_icon;		
	}
}
