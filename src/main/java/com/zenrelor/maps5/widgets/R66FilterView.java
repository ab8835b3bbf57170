/*
 * Shows a dropdown-style list of filter entries fed by a CachedViewData, which is built from
 * engine view data and registered with JNI_Callbacks under that data's view id. The four-argument
 * constructor builds the cache and calls reloadData. When the refresh finishes,
 * onRefreshFilterDataFinished promotes the updated data, sizes the view, animates it in and
 * attaches a fresh SimpleFilterAdapter. Tapping a row while the list is visible passes the tap to
 * the cache through the adapter and hides the list. Hiding the view itself (GONE or INVISIBLE)
 * unregisters the cache, detaches the refresh listener and reports the close, and the adapter
 * reads only chapter 0 of the cached data.
 */
package com.zenrelor.maps5.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.CachedViewData;
import com.zenrelor.maps5.mvc.JNI_Callbacks;
import com.zenrelor.maps5.mvc.UIGenericViewData;
import com.zenrelor.maps5.util.UIUtils;

/**
 * This class loads data from Engine Wrapper and displays information as
 * View in Maps5
 * 
 */
public class R66FilterView extends ListView implements
		CachedViewData.RefreshFilterDataListener {

	
	/**
	 * Source of every row shown; replaced by each setViewData call and registered under the engine
	 * view id so the refresh it starts reports back through onRefreshFilterDataFinished.
	 */
	private CachedViewData cachedViewData;
	/**
	 * Stays null until the first finished refresh, because only setAdapter(Context) creates it.
	 */
	private SimpleFilterAdapter adapter;
	
	//used because drawables and colors are changing for night/day rendering
	private boolean nightColors;
	/**
	 * Set only by the four-argument constructor; with the other constructors it stays null, so
	 * setLayoutParams does nothing.
	 */
	private Context context;
	//used to set filter_view_width dimemsion
	private int maxWidth;
	/**
	 * Fixed id given to this view so onVisibilityChanged can tell its own visibility changes from
	 * those of its ancestors.
	 */
	private final int filterViewId = 1011;
	
	
	/**
	 * Acts only while the list is shown: the position goes to the adapter, which forwards it to
	 * the cache as a tap in chapter 0, and the list is then hidden, which plays the exit animation
	 * and triggers the cleanup in onVisibilityChanged.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(R66FilterView.this.getVisibility() == View.VISIBLE) {
				if(adapter!= null) {
					adapter.onTapItem(position);
				}
				setVisibility(View.GONE);
			}
		
		}
		
	};
	
	public R66FilterView(Context context) {
		super(context);
	}

	public R66FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The width passed in is the available width; it sets both the view's width, as a resource
	 * fraction, and its maximum height, three quarters of it.
	 */
	public R66FilterView(Context context, UIGenericViewData uiData, boolean night, int width) {
		super(context);
		
		this.context = context;
		this.nightColors = night;
		this.maxWidth = width;
		setId(filterViewId);
		setBackgroundResource(nightColors ? R.drawable.filter_view_night_background : R.drawable.filter_view_background);
		setViewData(uiData);
		setOnItemClickListener(itemClickListener);
	}

	/**
	 * The cache is registered and given this view and this listener before reloadData is called,
	 * so the refresh that call starts can report back to this view.
	 */
	public void setViewData(UIGenericViewData uiGenericViewData) {
		cachedViewData = new CachedViewData(uiGenericViewData, false, false);
		JNI_Callbacks.registerFilterCachedViewData(uiGenericViewData.getViewId(), cachedViewData);
		cachedViewData.setFilterView(this);
		cachedViewData.setRefreshFilterDataListener(this);
		cachedViewData.reloadData();
		
	}

	@Override
	public void invalidate() {
		super.invalidate();
		// Each invalidate also reapplies the layout parameters, so the width follows the current
		// maxWidth and fraction.
		setLayoutParams();
	}
	
	public void setLayoutParams() {
		
		// Skipped until the cache exists and a context was given by the four-argument constructor.
		if((cachedViewData != null) && (context!= null) && (context.getResources() != null)) {
			// getFraction with base 1 returns the plain fraction; e.g. maxWidth 1000 and a 40%
			// fraction give a width of 400 pixels.
			int width = (int) (this.maxWidth * context.getResources().getFraction(R.fraction.r66_filter_view_width, 1, 1));
			RelativeLayout.LayoutParams lp = getLayoutParams(width, LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(lp);
		}

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//limit the list height relative to the available width
		int height = (int) (0.75f*maxWidth);

		// AT_MOST lets the list shrink to its content but caps it; e.g. maxWidth 800 caps the
		// height at 600 pixels, and further rows scroll.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private RelativeLayout.LayoutParams getLayoutParams(int width, int height) {
		// Pins the list to the top-right corner of its parent; these parameters assume the parent
		// is a RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				width, height);
		
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		return lp;
	}

	/**
	 * Takes a Context, not an adapter: each call builds a new adapter over the current cache with
	 * the current night style, replacing any earlier one.
	 */
	public void setAdapter(Context context) {

			adapter = new SimpleFilterAdapter(context, cachedViewData);
			adapter.setNightStyle(nightColors);
			this.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		
	}

	@Override
	public void setVisibility(int visibility) {
		// Both hidden states get the exit animation and VISIBLE gets the enter animation; any
		// other value plays nothing, and the animation is started before the visibility itself
		// changes.
		Animation anim = null;
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			anim = AnimationUtils.loadAnimation(context, R.anim.r66_anim_filter_view_exit);
			
		} else if(visibility == View.VISIBLE) {
			 anim = AnimationUtils.loadAnimation(context, R.anim.r66_anim_filter_view_enter);
		}
		if (anim != null) {
			startAnimation(anim);
		}
		super.setVisibility(visibility);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Also called when an ancestor's visibility changes; the id check limits the cleanup to
		// this view being hidden.
		if(changedView != null) {
			
			if(changedView.getId() == filterViewId) {
				if((visibility == View.GONE || visibility == View.INVISIBLE)){

					if(cachedViewData != null) {
						// Drops the registration and the refresh listener, then tells the cache
						// the view has closed; showing the view again does not re-register, which
						// takes another setViewData.
						JNI_Callbacks.unregisterFilterCachedViewData(cachedViewData.getViewId());
						cachedViewData.setRefreshFilterDataListener(null);
						cachedViewData.notifyCloseView();
					}
				}
			}
		}
	}
	
	@Override
	public void onRefreshFilterDataFinished() {
		// The freshly loaded data becomes the cached data and the pending copy is cleared before
		// the adapter is rebuilt, so the new adapter reads only the new data.
		if(cachedViewData != null) {
			//set the updated data as new cached data
			cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
			cachedViewData.clearUpdatedData();
			//reset view and adapter
			setLayoutParams();
			// Each finished refresh shows the list with the enter animation and installs a new
			// adapter.
			setVisibility(View.VISIBLE);
			setAdapter(context);
			
		}
		
	}
	

	public void refreshAdapterData() {
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Maps chapter 0 of the cache to list rows; counts, enabled state, text and images are read
	 * from cvData at bind time, while getItem and getItemId simply echo the position.
	 */
	public class SimpleFilterAdapter extends BaseAdapter {
		/**
		 * Index of the only chapter this adapter reads; other chapters of the cache are never
		 * shown.
		 */
		private final int CHAPTER = 0;

		private CachedViewData cvData;
		private Context context;

		private boolean nightStyle = false;

		public SimpleFilterAdapter(Context activity, CachedViewData cvData) {
			this.context = activity;
			this.cvData = cvData;
		}

		public void setNightStyle(boolean nightStyle) {
			this.nightStyle = nightStyle;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A missing cache or one with no chapters yields zero rows, so chapter 0 is never
			// asked for when it does not exist.
			if (cvData != null && cvData.getChaptersCount() > 0) {
				return cvData.getItemsCount(CHAPTER);
			} else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		/*
		 * Even the items are not enabled they should take events too, to show
		 * the selctor that explains why they aren't enabled
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			// Don't handle the click if it shouldn't be shown
			if (cvData.showSelectionWhenPressed(CHAPTER, position) != null
					&& !cvData.showSelectionWhenPressed(CHAPTER, position)) {
				// A row whose cache says not to show a pressed selection is disabled outright; a
				// null from showSelectionWhenPressed sets no rule.
				return false;
			}

			// Otherwise the cache's enabled flag decides, with null counting as enabled.
			return cvData.isEnabled(CHAPTER, position) == null ? true : cvData
					.isEnabled(CHAPTER, position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				// Rows are inflated once and then reused; the holder kept in the tag avoids
				// repeating the findViewById lookups.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.generic_list_item_status_image, null);
				holder = new ViewHolder();
				holder.contentImage = (ImageView) convertView
						.findViewById(R.id.generic_item_content_icon);
				holder.statusImage = (ImageView) convertView
						.findViewById(R.id.generic_item_status_icon);
				holder.label = (TextView) convertView
						.findViewById(R.id.generic_item_simple_text);
				convertView.setTag(holder);

				// The minimum height is set only on newly inflated rows; reused rows already carry
				// it.
				convertView.setMinimumHeight(UIUtils.ListItemSizes.smallHeight.size);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.setViews(position);
			return convertView;
		}

		private class ViewHolder {
			TextView label;
			ImageView contentImage;
			ImageView statusImage;

			public void setViews(int position) {

				if (cvData != null) {
					// Null from isEnabled counts as enabled, as in isEnabled above.
					boolean enabled = !Boolean.FALSE.equals(cvData.isEnabled(CHAPTER, position));

					if (label != null) {
						label.setEnabled(enabled);
						label.setText(cvData.getSimpleText(CHAPTER, position));
						label.setTypeface(null, Typeface.BOLD);
						// A new colour list is built on every bind: white text in night style or
						// black otherwise while enabled, gray when disabled.
						label.setTextColor(getColorStateList(nightStyle));
					}

					if (contentImage != null) {

						if (cvData.hasContentImage(CHAPTER)) {
							contentImage.setVisibility(View.VISIBLE);
							contentImage.setEnabled(enabled);

							Bitmap contentBitmap = cvData.getContentImage(
									CHAPTER, position);
							// A button-style cell without a bitmap hides the icon instead of
							// showing an empty image; other cells get the bitmap even when it is
							// null.
							if (contentBitmap == null
									&& cvData.getItemCellStyle(CHAPTER,
											position) == UIGenericViewData.ItemCellStyle.EICSButton
											.ordinal()) {
								contentImage.setVisibility(View.GONE);
							} else {
								contentImage.setImageBitmap(contentBitmap);
							}
						} else
							contentImage.setVisibility(View.GONE);
					}

					if (statusImage != null) {
						// Whether to show the status icon is asked per row, whereas
						// hasContentImage above is asked for the whole chapter.
						if (cvData.hasStatusImage(CHAPTER, position)) {
							statusImage.setVisibility(View.VISIBLE);
							statusImage.setImageDrawable(cvData
									.getStatusImageDrawable(CHAPTER, position));
							statusImage.setEnabled(enabled);
						} else
							statusImage.setVisibility(View.GONE);
					}

				}
			}
			
			private ColorStateList getColorStateList(boolean nightMode)
			{
			    // A state list uses the first entry that matches, so the enabled entry comes first
			    // and the negated entry covers disabled rows.
			    ColorStateList cSL = new ColorStateList(
			            new int[][]{
			                new int[]{android.R.attr.state_enabled}, // enabled
			                new int[]{-android.R.attr.state_enabled}, // disabled
			            },
			            new int[] {
                            nightMode ? Color.WHITE : Color.BLACK
                            ,Color.GRAY
			            }
			        );
			    
			    return cSL;
			}
		}

		/**
		 * Forwards the tap as chapter 0 at this position; does nothing without a cache.
		 */
		public void onTapItem(int position) {
			
				if (cvData != null) {
					cvData.onTap(CHAPTER, position);
				}
			
		}

	}
}
