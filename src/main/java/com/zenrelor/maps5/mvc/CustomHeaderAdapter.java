/*
 * Supplies one header row for a list. The row is inflated or reused from a header layout, shows
 * the upper-cased title and the status image that CachedViewData gives for this adapter's chapter,
 * and is padded to suit the title and fast-scroll settings. The list can never select the row, so
 * a touch listener detects taps instead. It records the down time and position in fields shared by
 * the adapter. On up or cancel, it reports a chapter tap to the data when the finger stayed near
 * its start and lifted within 500 ms.
 */
package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.MergeableAdapter;

public class CustomHeaderAdapter extends BaseAdapter implements MergeableAdapter {

	private CachedViewData data;
	private Context context;
	private String title;
	private boolean transparentBackground;
	private int chapter;

	/**
	 * Touch-tracking state shared by every view this adapter returns. A value of -1 or
	 * Float.MIN_VALUE means "nothing recorded", and every up or cancel resets all five fields to
	 * these values.
	 */
	private long prevTouchDownItemTimeMs1 = -1;
	private float prevTouchX1 = Float.MIN_VALUE;
	private float prevTouchY1 = Float.MIN_VALUE;
	private float prevMoveX1 = Float.MIN_VALUE;
	private float prevMoveY1 = Float.MIN_VALUE;
	/**
	 * Largest finger travel, in pixels, that still counts as a tap. The constructor converts it
	 * from 2 mm.
	 */
	private float clickThreshold;
	
	/**
	 * Pixels per dp from the display metrics. It stays 0 when the constructor gets a null context,
	 * but getView then returns before using it.
	 */
	private float density;

	private int textViewResourceId;

	/**
	 * 
	 * @param context
	 *            Context - for loading layout XML and loading supporting
	 *            graphical resources, such as images
	 * @param data
	 *            CachedViewData - the data source for list items and its
	 *            headers
	 */
	public CustomHeaderAdapter(final Context context, String title, boolean transparentBackground, CachedViewData data, int chapter) {

		this.context = context;
		// A null title becomes a single space, which trims to empty, so getView adds no vertical
		// padding for it.
		this.title = title != null ? title.toUpperCase() : " ";
		this.transparentBackground = transparentBackground;
		this.data = data;
		this.chapter = chapter;
		clickThreshold = UIUtils.getSizeInPixelsFromMM(2);
		
		if (context != null) {
			density = context.getResources().getDisplayMetrics().density;
		}
	}

	/**
	 * This method should return the ID of the associated list row item XML
	 * layout resource
	 */
	@Override
	public int getViewId(final int position) {
		// Returns the same id for every position. getView also checks this id to tell whether a
		// recycled view is this header layout.
		return R.id.generic_list_header_status_image;
	}

	// Don't allow list items to be selected
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * The row is disabled, so the list never selects or clicks it. Chapter taps arrive only
	 * through the touch listener set in getView.
	 */
	@Override
	public boolean isEnabled(final int position) {
		return false;
	}

	@Override
	public int getCount() {
		// Always exactly one row: the header itself.
		return 1;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public void clearCachedViewData() {
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	/**
	 * Returns null when there is no context, data or inflater service. Otherwise it rebinds
	 * everything on each call, both listeners included, so a recycled view picks up this adapter's
	 * title and chapter.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		if (context == null || data == null) {
			return null;
		}

		final View view;
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (vi == null) {
			view = null;
		} else {
			// A recycled view is reused only when its id marks it as this header layout. Any other
			// row type is replaced by a fresh inflation.
			if (convertView == null || convertView.getId() != R.id.generic_list_header_status_image) {
				view = vi.inflate(R.layout.generic_list_header_status_image, parent, false);
			} else {
				view = convertView;
			}
			if (view != null) {

				final ImageView contentImage = (ImageView) view.findViewById(R.id.generic_item_content_icon);
				final ImageView statusImage = (ImageView) view.findViewById(R.id.generic_item_status_icon);
				final TextView simpleText = (TextView) view.findViewById(R.id.generic_item_simple_text);
				final TextView detailedText = (TextView) view.findViewById(R.id.generic_item_detailed_text);

				int dy = 0;

				final String tmp = title.trim();

				final LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tvParams.weight = 1;
				tvParams.gravity = Gravity.RIGHT;

				// For right-to-left scripts the title takes the remaining width and sits on the
				// right.
				if (!UIUtils.IS_LTR_SCRIPT) {
					simpleText.setLayoutParams(tvParams);
				}

				if (tmp.length() > 0) {
					dy = UIUtils.getSizeInPixels(5);
				}

				if (contentImage != null) {
					contentImage.setVisibility(View.GONE);
				}

				if (statusImage != null) {
					statusImage.setVisibility(View.VISIBLE);
					statusImage.setImageBitmap(data.getChapterStatusImage(chapter));
				}

				if (simpleText != null) {
					simpleText.setText(title);
				}

				if (detailedText != null) {
					detailedText.setVisibility(View.GONE);
				}

				// Resource 0 removes the background when transparentBackground is true.
				view.setBackgroundResource(transparentBackground ? 0 : R.color.headerBackgroundTransparent);

				// When fast scroll is both supported and enabled, 30 dp of right padding is
				// reserved. For example, at density 3 that is 90 px.
				if (this.data.supportFastScroll() && this.data.isFastScrollEnabled()) {
					view.setPadding(0, dy, (int)(30 * density), dy);
				} else {
					view.setPadding(0, dy, 0, dy);
				}

				final AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);

				// empty listener, the header just consumes clicks; chapter taps are handled in the touch listener
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				view.setOnTouchListener(
						new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {     
								if (event != null) {
									// we need to track time & position interval between ACTION_DOWN and ACTION_UP
									// we cannot simply rely on onClick, as it wont be called in case if user starts dragging
									if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
										float xMoveThreshold = clickThreshold;
										float yMoveThreshold = clickThreshold;
										float eventX = 0;
										float eventY = 0;
										// A cancel has no usable final position, so the last
										// recorded move is used, with a threshold one fifth as
										// large. If 2 mm is 12 px, a drift of 3 px already rejects
										// the tap. If no move was recorded, both distances stay 0
										// and only the time check decides.
										if (event.getAction() == MotionEvent.ACTION_CANCEL) {
											if (prevMoveX1 != Float.MIN_VALUE || prevMoveY1 != Float.MIN_VALUE) {
												eventX = Math.abs(prevTouchX1 - prevMoveX1);
												eventY = Math.abs(prevTouchY1 - prevMoveY1);
												xMoveThreshold = clickThreshold / 5;
												yMoveThreshold = clickThreshold / 5;
											}
										}

										if (event.getAction() == MotionEvent.ACTION_UP) {
											eventX = Math.abs(prevTouchX1 - event.getX());
											eventY = Math.abs(prevTouchY1 - event.getY());
										}
										
										boolean moveInBorder = (eventX < xMoveThreshold  && eventY < yMoveThreshold);

										// A tap needs less than 500 ms between ACTION_DOWN and
										// this event, and travel under the threshold on both axes.
										// It is reported only if the data marks the chapter as
										// clickable.
										if (data != null && ((Math.abs(event.getEventTime() - prevTouchDownItemTimeMs1) < 500) 
												&& moveInBorder)) {
											//we need to call data to process pressed item
											if (CustomHeaderAdapter.this.data.isChapterClickable(chapter)) {
												CustomHeaderAdapter.this.data.didTapChapter(chapter);
											}
										}

										// These resets make the next gesture start without stale
										// times or positions.
										prevTouchDownItemTimeMs1 = -1;
										prevTouchX1 = Float.MIN_VALUE;
										prevTouchY1 = Float.MIN_VALUE;
										prevMoveX1 = Float.MIN_VALUE;
										prevMoveY1 = Float.MIN_VALUE;										
									} else {
										if (event.getAction() == MotionEvent.ACTION_DOWN) {

											prevTouchDownItemTimeMs1 = event.getEventTime();
											prevTouchX1 = event.getX();
											prevTouchY1 = event.getY();
											prevMoveX1 = Float.MIN_VALUE;
											prevMoveY1 = Float.MIN_VALUE;
										} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
											// track move to distinguish finger move from stationary touch

											if (prevTouchX1 != Float.MIN_VALUE &&
													prevTouchY1 != Float.MIN_VALUE) {
												// A move is recorded only after a down has set the
												// start position. Moves without a start are ignored.
												prevMoveX1 = event.getX();
												prevMoveY1 = event.getY();
											} 
										}
									}
								}
								// Returning false leaves the event unconsumed, so the view's own
								// touch handling still runs.
								return false;
							}});
			}
		}

		return view;
	}

} // end class CustomHeaderAdapter
