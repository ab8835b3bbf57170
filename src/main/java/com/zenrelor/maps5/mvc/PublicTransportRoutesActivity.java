/*
 * Shows a list of public transport route options read from a PublicTransportRoutesViewData, which
 * is created from the view id in the launching intent and registered with this activity. The
 * adapter builds each row once, on first request, and caches it in m_views by position. Rows of
 * style 0 are plain button rows; other rows are route summaries whose segment strip is assembled
 * from per-segment icon, text, travel-time and separator views. Taps reach m_data.didTapItem
 * either through the list's item click listener or through a hand-made tap detector on the segment
 * scroll container. reloadData, scrollTo and setFilterView let other code refresh, position or
 * overlay the list after creation.
 */
package com.zenrelor.maps5.mvc;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.data.R66ActionBarData;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.R66FilterView;

import java.util.ArrayList;

/**
 * Every data lookup is by list position, and for segments by position plus segment index, on
 * m_data.
 */
public class PublicTransportRoutesActivity extends R66GenericActivity
{

	/**
	 * Stays null when the intent has no extras or the startup checks fail, which is why every
	 * method checks it first.
	 */
	private PublicTransportRoutesViewData 		m_data;

	private ListView 							m_list;

	/**
	 * Created only in onCreate when the data has at least one item.
	 */
	private BaseAdapter 						m_adapter;

	// these members are used to keep track of scrollview items clicks
	private long								m_prevTouchDownItemTimeMs = -1;
	private float 								m_prevTouchX = Float.MIN_VALUE;
	private float 								m_prevTouchY = Float.MIN_VALUE;
	/**
	 * Largest finger movement in pixels, set from 2 mm in onCreate, that still counts as a tap on
	 * the segment scroll container.
	 */
	private float 								m_clickThreshold;

	private RelativeLayout						m_rootView;
	
	private R66FilterView 						filterView;
    
	// auxiliary
	private ArrayList<View> 					m_views;
	/**
	 * Scratch holder shared by all segments. fillSegmentViews overwrites it on each call, so its
	 * fields are valid only until the next segment is processed.
	 */
	private TSegmentViews 						m_segmentViews = new TSegmentViews();
	/**
	 * Groups the views that make up one route segment: icon, name text, travel time and the
	 * separator after it.
	 */
	class TSegmentViews
	{
		ImageView 				m_iconView;
		TextView 				m_textView;
		RelativeLayout 			m_travelTimeContainerView;
		TextView 				m_travelTimeValueView;
		TextView 				m_travelTimeUnitView;
		ImageView 				m_separatorView;
		
		/**
		 * Called before each lookup so that a failed inflate or find leaves nulls rather than
		 * views from the previous segment.
		 */
		void reset()
		{
			m_iconView = null;
			m_textView = null;
			m_travelTimeContainerView = null;
			m_travelTimeValueView = null;
			m_travelTimeUnitView = null;
			m_separatorView = null;
		}
		
		/**
		 * Only icon, text and separator are touched here; the travel-time container keeps whatever
		 * visibility it has.
		 */
		void makeViewsVisible()
		{
			if (m_iconView != null)
				m_iconView.setVisibility(View.VISIBLE);
			if (m_textView != null)
				m_textView.setVisibility(View.VISIBLE);
			if (m_separatorView != null)
				m_separatorView.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * The static defaultActionBar flag is cleared only for the duration of super.onCreate and then
	 * set back, so the parent sees false for this activity while later activities see true.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		R66ActionBarData.defaultActionBar = false;
		super.onCreate(savedInstanceState);
		R66ActionBarData.defaultActionBar = true;
		
		// Tap tolerance for the scroll-container touch listener below.
		m_clickThreshold = UIUtils.getSizeInPixelsFromMM(2);

		// Check whether the SD card is present and the engine is initialized
		if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized())
			return;
				
        // Content is set only after the checks pass; an early return leaves the activity with no
        // layout and m_data null.
        setContentView(R.layout.routes_view);

	    m_rootView = (RelativeLayout) findViewById(R.id.routes_list_container);
	    if (m_rootView != null)
	    	m_rootView.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.color.generic_form_view_root_night : R.color.generic_form_view_root);

        // Bundle.getLong gives 0 for a missing key, so absent ids reach the data object as 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
        	m_data = new PublicTransportRoutesViewData(getIntent().getExtras().getLong("r66.viewId"));
            final long activityId = getIntent().getExtras().getLong("r66.activityId");
            addActivityToStack(activityId, this);
        }
        if (m_data != null) {
        	// Registering before reading counts lets the data object reach this activity from now
        	// on; onDestroy undoes it.
        	m_data.registerPublicTransportRoutesActivity(this);
    		final int nItemsCount = m_data.getItemsCount();
    		if (nItemsCount > 0) {
    			m_list = (ListView) findViewById(R.id.routes_list);
    			if (m_list != null) {
    				// m_views must hold one slot per item before the adapter is attached, because
    				// getView indexes it directly. Null marks a row not built yet.
    				m_views = new ArrayList<View>(nItemsCount);
    				for (int i = 0; i < nItemsCount; ++i) 
    	    			m_views.add(null);
    				initListAdapter();
    				m_list.setAdapter(m_adapter);

    				// Plain list clicks forward the zero-based row position.
    				m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    						if (m_data != null)
    							m_data.didTapItem(position);
    					}
    				});
    			}
    		}
        }
	}

	/**
	 * Unregisters by view id, tells the data object the view closed only when the inherited
	 * notifyCloseView() allows it, and always removes this activity from the stack.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (m_data != null) {
			m_data.unregisterPublicTransportRoutesActivity(m_data.getViewId());
			if (notifyCloseView())
				m_data.notifyCloseView();
		}
		removeActivityFromStack(this);
	}

	private void initListAdapter()
	{
		if (m_data != null) {
			m_adapter = new BaseAdapter() {

				// Read live from m_data, so it must match m_views.size() or getView will index
				// past the cache; reloadData keeps the two in step.
				public int getCount() {
					return m_data != null ? m_data.getItemsCount() : 0;
				}
	
				public Object getItem(int position) {
					return null;
				}
	
				// Ids are position + 1, so the first row has id 1.
				public long getItemId(int position) {
					return position + 1;
				}
	
				// The recycled view argument is ignored: each row is built once and then returned
				// from m_views, so rows are never rebound to other positions.
				public View getView(final int position, View view, ViewGroup parent) {
					View itemView = m_views.get(position);
					// item index used by the OnTouchListener below
					final int itemIndex = position; 
					if (m_data != null && itemView == null) {
						boolean bNightColors = ThemeManager.areNightColorsSet();
						// Style 0 yields a button row showing only the button label.
						if (m_data.getItemStyle(position) == 0)
		    			{
		    		        itemView = getLayoutInflater().inflate(R.layout.route_item_btn, parent, false);
		    		        if (itemView != null) {
		    		        	itemView.setBackgroundResource(bNightColors ? R.drawable.generic_list_item_night_background : R.drawable.generic_list_item_background);
		                		TextView txt = (TextView) itemView.findViewById(R.id.btntext);
		                		if (txt != null)
		                			txt.setText(m_data.getButtonLabel(position));
		    		        }
		    			}
		    			else
		    			{
		    				// Asks the data object to prepare this route before any per-route
		    				// getters below are called.
		    				m_data.fillRouteItem(position);
		    				
		    		        itemView = getLayoutInflater().inflate(R.layout.route_item, parent, false);
		    		        if (itemView != null) {
		    		        	itemView.setBackgroundResource(bNightColors ? R.drawable.generic_list_item_night_background : R.drawable.generic_list_item_background);
		    		        	
		    		        	final int nRouteSegmentsCount = m_data.getRouteSegmentsCount(position);

		    		        	// trip interval
		                		TextView prop_view = (TextView) itemView.findViewById(R.id.trip_time_interval);
		                		if (prop_view != null)
		                			prop_view.setText(m_data.getTripTimeInterval(position));
		                		// trip duration
		                		prop_view = (TextView) itemView.findViewById(R.id.trip_duration);
		                		if (prop_view != null)
		                			prop_view.setText(m_data.getTripDuration(position));
	                			// trip description
		    		        	LinearLayout rdContainerView = (LinearLayout) itemView.findViewById(R.id.route_description_container);
		                		// -2 is WRAP_CONTENT and -1 MATCH_PARENT: icons wrap width and
		                		// fill height, while text and separators get fixed heights from
		                		// dimension resources.
		                		LinearLayout.LayoutParams iv_lp = new LinearLayout.LayoutParams(-2, -1);
		                		LinearLayout.LayoutParams tv_lp = new LinearLayout.LayoutParams(-2, UIUtils.getSizeInPixelsFromRes(R.dimen.route_list_icon_size));
		                		LinearLayout.LayoutParams sep_lp = new LinearLayout.LayoutParams(-2, UIUtils.getSizeInPixelsFromRes(R.dimen.route_list_separator_size));

		                		iv_lp.gravity = Gravity.CENTER_VERTICAL;
		                		tv_lp.gravity = Gravity.CENTER_VERTICAL;
		                		sep_lp.gravity = Gravity.CENTER_VERTICAL;
		                		// for each route add segment: icon, text and separator
		    		        	for (int i = 0; i < nRouteSegmentsCount; ++i)
		    		        	{
		    		        		// The first and last segments are always drawn; middle ones
		    		        		// only if the data marks them visible. With 4 segments,
		    		        		// indexes 0 and 3 always appear and 1 and 2 are tested.
		    		        		if (i == 0 || i == (nRouteSegmentsCount - 1) || m_data.isRouteSegmentVisible(position, i))
		    		        		{
			    		        		// For segment 0 the views already sit inside the row
			    		        		// layout, so this returns false and they are filled but
			    		        		// not added again; later segments get freshly inflated
			    		        		// views that do need adding.
			    		        		boolean bAddSegmentViews = fillSegmentViews(i, itemView);
		
			    		        		final ImageView iconView = m_segmentViews.m_iconView;
			    		        		final boolean bAddIconView = bAddSegmentViews && iconView != null;
			    		        		final TextView textView = m_segmentViews.m_textView;
			    		        		boolean bAddTextView = bAddSegmentViews && textView != null;
			    		        		final RelativeLayout travelTimeContainerView = m_segmentViews.m_travelTimeContainerView;
			    		        		final TextView travelTimeValueView = m_segmentViews.m_travelTimeValueView;
			    		        		final TextView travelTimeUnitView = m_segmentViews.m_travelTimeUnitView;
			    		        		boolean bAddTravelTimeContainer = bAddSegmentViews && travelTimeContainerView != null;
			    		        		final ImageView separatorView = m_segmentViews.m_separatorView;
			    		        		boolean bAddSeparatorView = bAddSegmentViews && separatorView != null;
		
		                				if (iconView != null) {
		                					iconView.setImageBitmap(m_data.getRouteSegmentIcon(position, i));
		                					iconView.setAdjustViewBounds(true);
		                	        	}
		                				String txtStr = m_data.getRouteSegmentName(position, i);
		                				// A null name is treated as empty so the length checks
		                				// below are safe.
		                				txtStr = txtStr != null && txtStr.length() > 0 ? txtStr : "";
		                				final boolean bDisplayText = txtStr.length() > 0;
		                				// Padding spaces keep the text off the edges of its
		                				// rounded background.
		                				if (bDisplayText)
		                					txtStr = " " + txtStr + " ";
		                				// Decided by index, not visibility: only the last segment
		                				// has no separator, even when the segments before it were
		                				// skipped.
		                				final String separatorStr = i < nRouteSegmentsCount - 1 ? " > " : "";
		                				if (textView != null)
		                				{
		                					if (bDisplayText)
		                					{
		                						textView.setText(txtStr);
		                						textView.setBackgroundResource(R.drawable.route_text_bgnd);

		                						int bgndColor = m_data.getRouteSegmentBackgroundColor(position, i);
	                							int fgndColor = m_data.getRouteSegmentForegroundColor(position, i);

	                							// Pure white background with pure black text is
	                							// detected by RGB alone; alpha is ignored in this
	                							// test.
	                							boolean isBgndWhite = UIUtils.R66R_COLOR(bgndColor) == 255 &&
									            			  UIUtils.R66G_COLOR(bgndColor) == 255 &&
									            			  UIUtils.R66B_COLOR(bgndColor) == 255;
									            		boolean isFgndBlack = UIUtils.R66R_COLOR(fgndColor) == 0 &&
									            			  UIUtils.R66G_COLOR(fgndColor) == 0 &&
									            			  UIUtils.R66B_COLOR(fgndColor) == 0;
									            		// this is rather hard coded situation:
									            		// if background is white and foreground is black: we make text unreadable ...
									            		// => if we are in night mode, then text should be visible and background shouldn't
		                								if (isBgndWhite && isFgndBlack)
		                								{
		                									// In that case the background becomes fully
		                									// transparent and the text white at night or black
		                									// by day, so it stays readable against the row.
		                									bgndColor = bNightColors ? Color.argb(0, 0, 0, 0) : Color.argb(0, 255, 255, 255);
		                									fgndColor = bNightColors ? Color.argb(255, 255, 255, 255) : Color.argb(255, 0, 0, 0);
		                								}
		                								else
		                								{
		                									// ...otherwise this setup is used
		                									bgndColor = Color.argb(UIUtils.R66A_COLOR(bgndColor), 
		                											UIUtils.R66R_COLOR(bgndColor), UIUtils.R66G_COLOR(bgndColor), UIUtils.R66B_COLOR(bgndColor));
			                								// Otherwise both colours are rebuilt as Android ARGB
			                								// ints from their unpacked channels.
			                								fgndColor = Color.argb(UIUtils.R66A_COLOR(fgndColor), 
				                        							UIUtils.R66R_COLOR(fgndColor), UIUtils.R66G_COLOR(fgndColor), UIUtils.R66B_COLOR(fgndColor));
		                								}

		                								// mutate() gives this text view its own drawable, so
		                								// setting the colour does not recolour other views
		                								// that share the resource. The cast requires
		                								// route_text_bgnd to be a GradientDrawable.
		                								GradientDrawable gd = (GradientDrawable) textView.getBackground().mutate();
		                	                			gd.setColor(bgndColor);
		                	                			textView.setTextColor(fgndColor);
		                					}
		                					else
		                					{
		                						// An empty name hides the text view and keeps it out
		                						// of the container.
		                						textView.setVisibility(View.GONE);
		                						bAddTextView = false;
		                					}
		                	        	}

		                				// Travel time is shown only for segments without a name,
		                				// and only when value, unit and both text views are
		                				// present.
		                				if (!bDisplayText && travelTimeContainerView != null)
		                				{
		                					final String travelTimeValueStr = m_data.getRouteSegmentTravelTimeValue(position, i);
		                					final String travelTimeUnitStr = m_data.getRouteSegmentTravelTimeUnit(position, i);
		                					if (travelTimeValueStr != null && travelTimeValueStr.length() > 0 &&
		                						travelTimeUnitStr != null && travelTimeUnitStr.length() > 0 &&
		                						travelTimeValueView != null && travelTimeUnitView != null)
		                					{
		                						travelTimeContainerView.setVisibility(View.VISIBLE);
		                						travelTimeValueView.setText(travelTimeValueStr);
		                						travelTimeUnitView.setText(travelTimeUnitStr);
		                					}
		                					else
		                						bAddTravelTimeContainer = false;
		                				}
		                				else
		                					bAddTravelTimeContainer = false;
		                				
		                				// A missing separator view or a last segment means no
		                				// separator is added.
		                				if (separatorView != null)
		                				{
		                					if (separatorStr.length() > 0)
		                						separatorView.setImageBitmap(m_data.getSeparatorIcon());
		                					else
		                					{
		                						separatorView.setVisibility(View.GONE);
		                						bAddSeparatorView = false;
		                					}
		                				}
		                				else
		                					bAddSeparatorView = false;

		                				// Views are appended in the order icon, text, travel time,
		                				// separator, so segments read left to right; travel time
		                				// reuses the text layout params.
		                				if (rdContainerView != null)
		                				{
				                			if (bAddIconView)
				                				rdContainerView.addView(iconView, iv_lp);
				                			if (bAddTextView)
				                				rdContainerView.addView(textView, tv_lp);
				                			if (bAddTravelTimeContainer)
				                				rdContainerView.addView(travelTimeContainerView, tv_lp);
				                			if (bAddSeparatorView)
				                				rdContainerView.addView(separatorView, sep_lp);
		                				}
		    		        		}
		    		        	}

	    		        	
	                			// trip walking time
	                			prop_view = (TextView) itemView.findViewById(R.id.trip_walk_dist_time);
	                			// This and each detail field below follow one rule: set the text
	                			// when the data returns a non-empty string, otherwise hide the
	                			// view.
	                			if (prop_view != null) {
	                				String trip_walk_dist_time = m_data.getWalkingInfo(position);
	                				if (trip_walk_dist_time != null && trip_walk_dist_time.length() > 0)
	                					prop_view.setText(trip_walk_dist_time);
	                				else
	                					prop_view.setVisibility(View.GONE);
	    		        		}
	                			// trip fare
	                			prop_view = (TextView) itemView.findViewById(R.id.trip_fare);
	                			if (prop_view != null) {
	                				String trip_fare = m_data.getFare(position);
	                				if (trip_fare != null && trip_fare.length() > 0)
	                					prop_view.setText(trip_fare);
	                				else
	                					prop_view.setVisibility(View.GONE);
	    		        		}
	                			// trip frequency
	                			prop_view = (TextView) itemView.findViewById(R.id.trip_frequency);
	                			if (prop_view != null) {
	                				String trip_frequency = m_data.getFrequency(position);
	                				if (trip_frequency != null && trip_frequency.length() > 0)
	                					prop_view.setText(trip_frequency);
	                				else
	                					prop_view.setVisibility(View.GONE);
	    		        		}
	                			// trip changes
	                			prop_view = (TextView) itemView.findViewById(R.id.trip_changes);
	                			if (prop_view != null) {
	                				String trip_changes = m_data.getNumberOfChanges(position);
	                				if (trip_changes != null && trip_changes.length() > 0)
	                    				prop_view.setText(trip_changes);
	                				else
	                					prop_view.setVisibility(View.GONE);
	    		        		}
	                			// trip warnings
	                			prop_view = (TextView) itemView.findViewById(R.id.trip_warning);
	                			if (prop_view != null) {
	                				String trip_warning = m_data.getWarning(position);
	                				if (trip_warning != null && trip_warning.length() > 0)
	                    				prop_view.setText(trip_warning);
	                				else
	                					prop_view.setVisibility(View.GONE);
	    		        		}

	                			// Touches inside the scroll container may not produce a list item
	                			// click, so taps are detected by hand: DOWN stores time and
	                			// position, and UP within 500 ms and within m_clickThreshold on
	                			// both axes counts as a tap. If 2 mm were 12 px, an UP 5 px away
	                			// after 200 ms would trigger didTapItem.
	                			View scrollView = itemView.findViewById(R.id.route_description_scroll_container);
	                			if (scrollView != null) {
	                				scrollView.setOnTouchListener(new View.OnTouchListener() {
	                					public boolean onTouch(View v, MotionEvent event) {
	                						if (event != null) {
	                							if (event.getAction() == MotionEvent.ACTION_UP) {
	                								if (m_data != null
	                									&& Math.abs(event.getEventTime() - m_prevTouchDownItemTimeMs) < 500
	                									&& Math.abs(m_prevTouchX - event.getX()) < m_clickThreshold
	                									&& Math.abs(m_prevTouchY - event.getY()) < m_clickThreshold) {
	                									// Uses the position captured when this row was
	                									// built, which matches because rows are never reused
	                									// for other positions.
	                									m_data.didTapItem(itemIndex);
	                								}
	                								
	                								// Cleared after every UP. A time of -1 makes the
	                								// next elapsed-time test fail unless a new DOWN
	                								// arrives first.
	                								m_prevTouchDownItemTimeMs = -1;
	                								m_prevTouchX = Float.MIN_VALUE;
	                								m_prevTouchY = Float.MIN_VALUE;
	                							}
	                							else if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                								m_prevTouchDownItemTimeMs = event.getEventTime();
	                								m_prevTouchX = event.getX();
	                								m_prevTouchY = event.getY();
	                								
	                							}
	                						}

	                						// Returning false leaves the event to the scroll
	                						// container, so scrolling keeps working.
	                						return false;
	                					}
	                				});
	                			}
		    		        }
		    			}

						// Caches the built row; later calls for this position return it unchanged.
						m_views.set(position, itemView);
					}
					return itemView;
				}
			};
		}
	}

	/**
	 * Resets every cache slot to null for the current item count, so all rows are rebuilt from
	 * fresh data. If onCreate never created the list or the cache (no items at start), this does
	 * nothing.
	 */
	public void reloadData() {

		if (m_data != null && m_adapter != null && m_views != null) {
			m_views.clear();
			final int nItemsCount = m_data.getItemsCount();
			for (int i = 0; i < nItemsCount; ++i) {
    			m_views.add(null);
			}
			
			m_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * setSelection jumps the list so the given row is at the top.
	 */
	public void scrollTo(int position) {
		if (m_list != null)
			m_list.setSelection(position);
	}

	@Override
	protected boolean canUseTransparentToolbar() {
		return false;
	}

	/**
	 * Back and menu key releases go to the data object as the ordinal of the matching
	 * THardwareButton; only when it does not consume them does the normal handling run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean bConsumed = false;
		if (m_data != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				bConsumed = m_data.onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal());
			else if (keyCode == KeyEvent.KEYCODE_MENU)
				bConsumed = m_data.onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal());
		}
		return bConsumed ? true : super.onKeyUp(keyCode, event);
	}

	// returns true only when new segment views were inflated and have to be added to the container
	private boolean fillSegmentViews(int segmentIndex, View view)
	{
		// default
		m_segmentViews.reset();
		
		// Stays false for segment 0 and when the extra layout fails to inflate.
		boolean bSuccess = false;
		// Segment 0 reuses the views built into the row layout, looked up in the given row view.
		if (segmentIndex == 0)
		{
			if (view != null) 
			{
		        m_segmentViews.m_iconView = (ImageView) view.findViewById(R.id.transport_mean_icon);
		        m_segmentViews.m_textView = (TextView) view.findViewById(R.id.transport_mean_text);
		        m_segmentViews.m_travelTimeContainerView = (RelativeLayout) view.findViewById(R.id.transport_travel_time_container);
		        m_segmentViews.m_travelTimeValueView = (TextView) view.findViewById(R.id.transport_travel_time_value);
		        m_segmentViews.m_travelTimeUnitView = (TextView) view.findViewById(R.id.transport_travel_time_unit);
		        m_segmentViews.m_separatorView = (ImageView) view.findViewById(R.id.transport_mean_separator);
			}
		}
		else
		{
			// Later segments inflate a separate layout with no parent and take its children.
			LinearLayout extraView = (LinearLayout) getLayoutInflater().inflate(R.layout.route_item_extra, null);
			if (extraView != null)
			{
				m_segmentViews.m_iconView = (ImageView) extraView.findViewById(R.id.transport_mean_extra_icon);
		        m_segmentViews.m_textView = (TextView) extraView.findViewById(R.id.transport_mean_extra_text);
		        m_segmentViews.m_travelTimeContainerView = (RelativeLayout) extraView.findViewById(R.id.transport_travel_time_extra_container);
		        m_segmentViews.m_travelTimeValueView = (TextView) extraView.findViewById(R.id.transport_travel_extra_time_value);
		        m_segmentViews.m_travelTimeUnitView = (TextView) extraView.findViewById(R.id.transport_travel_extra_time_unit);
		        m_segmentViews.m_separatorView = (ImageView) extraView.findViewById(R.id.transport_mean_extra_separator);
		        // Detaching the children is required before they can be added to the route
		        // container, since Android refuses to add a view that still has a parent.
		        extraView.removeAllViews();
		        bSuccess = true;
			}
		}
		return bSuccess;
	}
	
	/**
	 * The first call creates the filter view and adds it to the root layout; later calls give the
	 * same view new data and make it visible again. Nothing happens before the root layout exists.
	 */
	public void setFilterView(UIGenericViewData filterViewData)
	{
		if (m_rootView != null)
		{
			if (filterView == null)
			{
				// The filter view is sized from the shorter screen side, so it is the same in
				// portrait and landscape.
				filterView = new R66FilterView(this, filterViewData, ThemeManager.areNightColorsSet(), Math.min(getScreenWidth(), getScreenHeight()));
				m_rootView.addView(filterView);
			}
			else
			{
				filterView.setViewData(filterViewData);
				filterView.setVisibility(View.VISIBLE);
				filterView.invalidate();
			}
		}
	}
}
