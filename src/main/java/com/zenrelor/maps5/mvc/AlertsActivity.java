/*
 * Shows an alerts form whose bottom strip is a horizontally scrolling grid fed by a
 * CachedViewData. createView builds the launch intent with the view and activity ids and hands it
 * to GenericViewsManager on the UI thread. onCreate builds an AlertsViewData from the view id and
 * registers it in the static map that AlertsViewData's callbacks search. It then inflates the
 * strip and wires its adapter, and only after that reloads the cached data. onDestroy removes the
 * registration and the listeners, and onRefreshFilterDataFinished commits each finished refresh
 * and redraws the strip.
 */
package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.horizontalscroll.CustomHorizontalListAdapter;
import com.zenrelor.maps5.widgets.horizontalscroll.TwoWayAdapterView;
import com.zenrelor.maps5.widgets.horizontalscroll.TwoWayGridView;

public class AlertsActivity extends GenericFormActivity  implements CachedViewData.RefreshFilterDataListener, CustomHorizontalListAdapter.OnCellHeightChanged{

	private AlertsViewData alertsData;
	
	private boolean nightColors = false;
	private CustomHorizontalListAdapter mAdapter;
	private TwoWayGridView mHorizontalScrollView;
	private LinearLayout bottomContainer;

	/**
	 * Building and displaying the intent must happen on the UI thread, so the runnable runs at
	 * once when the caller is already on the UI handler's looper thread and is posted to that
	 * handler otherwise.
	 */
	private static void createView(final long activityId, final long viewId) {
		Runnable r = new Runnable() {
			public void run() {
				Intent intent = new Intent(Native.getTopActivity(), AlertsActivity.class);
				intent.putExtra("r66.viewId", viewId);
				intent.putExtra("r66.activityId", activityId);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GenericViewsManager.getInstance().display(intent);
			}
		};

		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if(Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// Without an SD card, an initialized engine or intent extras, only the base onCreate runs
		// and alertsData stays null, so no views are wired and onDestroy skips its cleanup.
		if(!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) {
			super.onCreate(savedInstanceState);
			return;
		}

		Intent intent = getIntent();
		Bundle extras = (intent != null ? intent.getExtras() : null);
		if( extras == null ) {
			super.onCreate(savedInstanceState);
			return;
		}

		alertsData = new AlertsViewData(extras.getLong("r66.viewId"));
		if( alertsData == null ) {
			super.onCreate(savedInstanceState);
			return;
		}

		hasButtonsInActionBar = true;
		super.onCreate(savedInstanceState);

		alertsData.setActivity(this);
		// Items and background are not initialised here; the items come later from reloadData,
		// once the adapter exists.
		alertsData.initCachedViewData(new UIGenericViewData(alertsData.getViewId()), false, false);
		// Registration keys this instance by view id, so a later activity with the same id
		// replaces this entry in the shared map.
		AlertsViewData.registerAlertsViewData(alertsData);


		nightColors = ThemeManager.areNightColorsSet();
		// The container must be found before addHorizontallScrollView, which attaches the grid
		// only when the container is non-null.
		bottomContainer = (LinearLayout)super.findViewById(R.id.bottom_container);
		addHorizontallScrollView();
		// setupViews needs both the inflated grid and the cached data, so it must follow the two
		// calls above.
		setupViews();
		// Acum ca avem si valorile, dam reloadData() pe pozitia bottom
		if( alertsData.getCachedViewData() != null ) {
			// Activity and listener are attached before reloadData so a finished refresh can
			// report back through onRefreshFilterDataFinished.
			alertsData.getCachedViewData().setActivity(this);
			alertsData.getCachedViewData().setRefreshFilterDataListener(this);
			// Recacuram datele si facem o noua actualizare.
			alertsData.getCachedViewData().reloadData();
		}
	}

	public void onDestroy() {
		super.onDestroy();

		// alertsData is null when onCreate returned early, and then there is nothing to
		// unregister.
		if( alertsData != null ) {
			AlertsViewData.unregisterAlertsViewData(alertsData.getViewId());
			CachedViewData cvd = alertsData.getCachedViewData();
			if( cvd != null ) {
				cvd.setActivity(null);
				cvd.setRefreshFilterDataListener(null);
				// The base class's notifyCloseView decides whether the cached data is told that
				// the view is closing.
				if( notifyCloseView() ) {
					cvd.notifyCloseView();
				}
			}
		}
	}



	/**
	 * The grid is inflated without a parent, so it gets its layout params from
	 * bottomContainer.addView; its background follows nightColors, which onCreate sets before this
	 * call.
	 */
	private void addHorizontallScrollView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHorizontalScrollView = (TwoWayGridView) inflater.inflate(R.layout.horizontal_scroll_view_layout, null);

		if(mHorizontalScrollView != null && bottomContainer != null) {
			mHorizontalScrollView.setSelector(R.drawable.r66_transparent);
			mHorizontalScrollView.setBackgroundResource(nightColors ? R.drawable.generic_horizontal_scroll_night_background : R.drawable.generic_horizontal_scroll_background);
			bottomContainer.addView(mHorizontalScrollView);
			bottomContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A tap first runs updateValues to commit edited form values, then forwards the tapped item's
	 * chapter and index to onTap; objects that are not CachedViewData.Item are ignored.
	 */
	public void setupViews() {
		mAdapter = new CustomHorizontalListAdapter(AlertsActivity.this, alertsData.getCachedViewData(), nightColors);
		mAdapter.setCellHeightChangedListener(AlertsActivity.this);
		mHorizontalScrollView.setAdapter(mAdapter);
		mHorizontalScrollView.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
				if(alertsData != null && alertsData.getCachedViewData() != null) {
					//daca se schimba datele pentru valori
					updateValues();

					Object objItem = mAdapter.getItem(position);
					if(objItem != null && objItem instanceof CachedViewData.Item) {
						CachedViewData.Item item = (CachedViewData.Item)objItem;
						alertsData.getCachedViewData().onTap(item.chapter, item.index);
					}
				}
			}
		});


		// Atasam un listener ca sa vedem cand tastatura e ascunsa si afisata. Se actualizeaza data: acum stim dimensiunea tastaturii
		final RelativeLayout root = (RelativeLayout) findViewById(R.id.generic_form_activity_root);
		if(root != null) {
			root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if(bottomContainer != null) {
						// The keyboard counts as open when the window is more than a third taller
						// than the layout root. For example, 1920 px against 1100 px gives 820,
						// above 640, so the strip is hidden. When the keyboard closes the strip
						// fades back in, but only if it is hidden, so repeated layout passes do
						// not restart the animation.
						int heightDiff = root.getRootView().getHeight() - root.getHeight();
						if( heightDiff > root.getRootView().getHeight()/3 ) {
							if( bottomContainer.isShown() ) {
								bottomContainer.setVisibility(View.GONE);
							}
						} else {
							if( !bottomContainer.isShown() ) {
								R66Application.getInstance().getUIHandler().post(new Runnable() {
									@Override
									public void run() {
										Animation fadeInAnimation = AnimationUtils.loadAnimation(AlertsActivity.this, R.anim.fade_in);
										bottomContainer.startAnimation(fadeInAnimation);
										bottomContainer.setVisibility(View.VISIBLE);
									}
								});

							}
						}
					}
				}

			});
		}
	}

	@Override
	public void onRefreshFilterDataFinished() {
		CachedViewData cachedViewData = alertsData.getCachedViewData();
		if( cachedViewData != null ) {
			cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
			cachedViewData.clearUpdatedData();
			mAdapter.notifyDataSetChanged();
		}


	}


	@Override
	protected TextView getFieldLabel(int group, int row) {
		TextView tv = new TextView(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
		params.gravity = Gravity.CENTER_VERTICAL;
		tv.setLayoutParams(params);
		tv.setTextAppearance(this, R.style.Text);
		tv.setText( data != null ? data.getLabel(group, row) : "" );
		tv.setMaxLines(2);
		tv.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
		tv.setClickable(false);
		tv.setFocusable(false);

		return tv;
	}


	@Override
	protected LinearLayout.LayoutParams getEditFieldLayoutParams(boolean addMargin) {
		return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5);
	}

	@Override
	public void onCellHeightChenged(int newCellHeight, int newRowSize) {
		if(mHorizontalScrollView != null) {
			LinearLayout.LayoutParams hScrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newCellHeight);
			mHorizontalScrollView.setLayoutParams(hScrollLayoutParams);
			mHorizontalScrollView.setRowHeight(newRowSize);

			int topPadding = mHorizontalScrollView.getPaddingTop();
			int bottomPadding = mHorizontalScrollView.getPaddingBottom();

			mHorizontalScrollView.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding), topPadding, UIUtils.getSizeInPixelsFromRes(R.dimen.listItemVerticallPadding), bottomPadding);

			//un simplu flag
			mAdapter.setCellHeightChangedListener(null);
		}
	}

	@Override
	protected LinearLayout setSeekBarFormView(int group, int row) {
		LinearLayout seekBarRowContainer = new LinearLayout(this);
		seekBarRowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
		seekBarRowContainer.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout seekBarContainer = super.setSeekBarFormView(group, row);
		if(seekBarContainer != null) {
			seekBarContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5));
		}

		TextView seekBarLabel = (TextView)getFieldLabel(group, row);
		seekBarRowContainer.addView(seekBarLabel);
		seekBarRowContainer.addView(seekBarContainer);

		return seekBarRowContainer;
	}
}
