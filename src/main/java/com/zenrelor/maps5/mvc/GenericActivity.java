/*
 * Shows one list view described by a serialized UIGenericViewData inside an activity. A
 * CachedViewData wrapper supplies its rows, buttons, filter box and directions fields, and user
 * actions go back through that wrapper. Static start methods run on the UI handler's thread and
 * pick a target from the view's style: an activity launched through GenericViewsManager, a filter
 * overlay on the top activity, or a SlideMenuAdapter for background views. onCreate registers the
 * instance by view id, picks a layout, and posts list, filter, directions and button setup to the
 * UI handler; reloadData later refills the same adapter from the cache's updated data. Public
 * update methods move themselves onto the UI thread before touching views, and onDestroy removes
 * shared registrations only while this instance still owns them.
 */
package com.zenrelor.maps5.mvc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.menu.slide.SlideMenuAdapter;
import com.zenrelor.maps5.mvc.UIGenericViewData.EButtonsPosition;
import com.zenrelor.maps5.mvc.UIGenericViewData.TField;
import com.zenrelor.maps5.mvc.UIGenericViewData.TItemActions;
import com.zenrelor.maps5.mvc.UIGenericViewData.TViewOpenStyle;
import com.zenrelor.maps5.mvc.UIGenericViewData.TViewStyle;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.util.UIUtils.IconSizes;
import com.zenrelor.maps5.util.UIUtils.ListItemSizes;
import com.zenrelor.maps5.widgets.DirectionsEditText;
import com.zenrelor.maps5.widgets.MergeAdapter;
import com.zenrelor.maps5.widgets.R66FilterView;
import com.zenrelor.maps5.widgets.draglistview.DragController;
import com.zenrelor.maps5.widgets.draglistview.DragListView;
import com.zenrelor.maps5.widgets.draglistview.DragListView.DropListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GenericActivity extends R66GenericActivity {

	/**
	 * Launch kinds, passed to handleStartActivity as ordinals: GATDirections adds the
	 * hasDirectionsField extra, GATSettings adds hasStatusIValue, and GATGeneric adds neither.
	 */
	private enum GenericActivityType {
		GATGeneric, GATDirections, GATSettings
	};

	/**
	 * Live activities keyed by view id, filled in onCreate and read by getInstance. A second
	 * activity for the same id replaces the first entry, and onDestroy removes an entry only while
	 * it still points at the instance being destroyed.
	 */
	static Map<Long, GenericActivity> instancesMap = new HashMap<Long, GenericActivity>();
	ListView mGenericList;
	/**
	 * The adapter the list shows for the whole life of the activity; reloadData swaps its contents
	 * rather than the adapter itself.
	 */
	MergeAdapter adapter;
	UIGenericViewData data;
	/**
	 * Style of the view, read once in onCreate; it selects the layout, themability, list padding,
	 * the bottom button container and the drag-handle padding.
	 */
	private TViewStyle activityStyle;

	private long mViewId;
	/**
	 * Recomputed on each onResume: true for the grouped style and also forced true when the view
	 * dims its list while filtering. reloadData passes it to the chapter and header adapters.
	 */
	private boolean groupedStyle;
	/**
	 * Comes from the intent extra set for directions launches; it turns on the directions bar and
	 * per-field IME actions and keeps the bottom buttons from being built.
	 */
	boolean hasDirectionsField;
	boolean hasStatusIValue;
	/**
	 * Guards loadHeader so the header view is added at most once, even though both layout passes
	 * call it.
	 */
	boolean headerLoaded = false;
	private RelativeLayout mGenericActivityRootView;
	private LinearLayout mGenericActivityTopContainer;
	private LinearLayout mGenericActivityBottomContainer;
	/**
	 * Result of Native.makeKeyboardVisible from the last onResume; while true, every keyboard step
	 * forces the soft keyboard instead of restoring its saved visibility state.
	 */
	private boolean forceKeyboard = false;
	private boolean isThemable;
	private SectionController sectionController;
	/**
	 * Fixed at creation: it chooses the drag layout, the MoveAdapter and the SectionController.
	 */
	boolean hasMoveAction;
	/**
	 * May change between reloads; reloadData attaches or detaches the drag hooks whenever the
	 * value differs from the last one seen.
	 */
	boolean canMoveItems;
	/**
	 * Night-color flag captured when the list is set up and handed to every CustomAdapter built in
	 * reloadData.
	 */
	private boolean themeColorNight = false;
	/**
	 * Filter overlay created lazily by setFilterView and hidden again in onPause.
	 */
	private R66FilterView filterView;
	/**
	 * Set only in directions mode; while true the bottom buttons are never built, and
	 * isButtonBarPlacedOnTop() exposes the value.
	 */
	private boolean isButtonBarPlacedOnTop;

	/**
	 * This class only clears this cache, in finish.
	 */
	public HashMap<Long, CachedViewData> map = new HashMap<Long, CachedViewData>();
	CachedViewData cachedViewData;
	/**
	 * Chapter and row of the last long-pressed item. The context menu and the chosen action both
	 * read this pair, so both refer to the row whose menu is open.
	 */
	int selectedChapter, selectedItem;

	/**
	 * Pending runnable that the item click listener removes from the UI handler before dispatching
	 * a tap.
	 */
	private Runnable hideKeyboard;


	/**
	 * Launches a plain generic view. When the caller is already on the UI handler's looper thread
	 * the launch runs at once; otherwise it is posted, so Intent building and top-activity lookups
	 * always happen on that thread.
	 */
	private static void startGenericActivity(final long activityId,
			final long viewId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				handleStartActivity(activityId, viewId,
						GenericActivityType.GATGeneric.ordinal());
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * Builds the view data and a CachedViewData with its last flag set, then hands them to
	 * SlideMenuAdapter instead of opening an activity. It needs a current top activity for the
	 * base context.
	 */
	private static void startGenericBackgroundActivity(final long viewId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				final UIGenericViewData viewData = new UIGenericViewData(viewId);
				SlideMenuAdapter.getInstance(Native.getTopActivity()
						.getBaseContext(), new CachedViewData(viewData, false,
						true));
			}
		};

		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * Picks the target by style. Grid views go to GenericGridActivity. Filter views become an
	 * overlay on the current top activity when it is a GenericActivity or
	 * PublicTransportRoutesActivity. Normal, grouped and dialog views go to
	 * GenericExpandableListActivity when expandable and to this class otherwise. Menu views and
	 * every other case leave the Intent null, so nothing is launched.
	 */
	private static void handleStartActivity(final long activityId,
			final long viewId, final int genericActivityType) {
		final UIGenericViewData viewData = new UIGenericViewData(viewId);
		Intent intent = null;
		if (viewData.isGrid()) {
			intent = new Intent(Native.getTopActivity(),
					GenericGridActivity.class);
		} else {
			if (viewData.getStyleType() != TViewStyle.EVSMenu) {
				if (viewData.getStyleType() == TViewStyle.EVSFilter) {
					if (Native.getTopActivity() != null) {
						if (Native.getTopActivity() instanceof GenericActivity) {
							// The overlay is applied to whichever activity is on top when the
							// runnable runs; no new activity is started for filter views.
							AppUtils.runOnUIThread(new Runnable() {

								@Override
								public void run() {
									((GenericActivity) Native.getTopActivity())
											.setFilterView(viewData);
								}
							});
						} else if (Native.getTopActivity() instanceof PublicTransportRoutesActivity) {
							AppUtils.runOnUIThread(new Runnable() {

								@Override
								public void run() {
									((PublicTransportRoutesActivity) Native
											.getTopActivity())
											.setFilterView(viewData);
								}
							});
						}
					}
				} else if (viewData.getStyleType() == TViewStyle.EVSNormal
						|| viewData.getStyleType() == TViewStyle.EVSGrouped
						|| viewData.getStyleType() == TViewStyle.EVSDialog) {
					if(viewData.isExpandable()) {
						intent = new Intent(Native.getTopActivity(),
								GenericExpandableListActivity.class);
					} else {
						intent = new Intent(Native.getTopActivity(),
								GenericActivity.class);
					}
					// The launch kind's ordinal selects at most one extra; onCreate reads both
					// extras with false as the default.
					if (genericActivityType == GenericActivityType.GATDirections
							.ordinal()) {
						intent.putExtra("hasDirectionsField", true);						
					} else if (genericActivityType == GenericActivityType.GATSettings
							.ordinal()) {
						intent.putExtra("hasStatusIValue", true);
					}
				}
			}
		}
		if (intent != null) {
			// The serialized UIGenericViewData travels under the key r66.viewId, which onCreate
			// reads back. The activity id goes under r66.activityId, with -1 as the reader's
			// default.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("r66.viewId", viewData);
			intent.putExtra("r66.activityId", activityId);
			GenericViewsManager.getInstance().display(intent);
		}
	}

	/**
	 * Same UI-thread dispatch as the two-argument overload, but it passes the launch kind through
	 * so directions and settings views get their extras.
	 */
	private static void startGenericActivity(final long activityId,
			final long viewId, final int genericActivityType) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				handleStartActivity(activityId, viewId, genericActivityType);
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Without an SD card or an initialized engine the activity only runs the base onCreate and
		// every field stays null; onResume checks the same condition and also does nothing.
		if (!R66Application.isSdCardPresent()
				|| !R66Application.getInstance().isEngineInitialized()) {
			super.onCreate(icicle);
			return;
		}
		data = (UIGenericViewData) getIntent().getSerializableExtra(
				"r66.viewId");
		// With no view data in the intent, the activity is themable and shows only what the base
		// class sets up.
		if (data == null) {
			setActivityThemable();
			super.onCreate(icicle);
		} else {
			hasStatusIValue = getIntent().getBooleanExtra(
					"hasStatusIValue", false);
			hasDirectionsField = getIntent().getBooleanExtra(
					"hasDirectionsField", false);
			final long activityId = getIntent().getLongExtra(
					"r66.activityId", -1);
			cachedViewData = new CachedViewData(data, hasStatusIValue, false);
			activityStyle = data.getStyleType();
			hasMoveAction = cachedViewData.supportMoveAction();
			canMoveItems = data.canMoveItems();
			// Themability is fixed before super.onCreate so isThemable() returns the value for
			// this view's style from the start; dialog-style views are the only non-themable ones.
			setActivityThemable();
			// The base class receives the view style under r66.activity.type. A fresh Bundle is
			// created when there is no saved state, because the value must be passed either way.
			if(icicle == null) {
				icicle = new Bundle();
			}
			icicle.putInt("r66.activity.type", activityStyle.ordinal());
			super.onCreate(icicle);

			// Registers the activity with the activity stack under the intent's activity id, and
			// in instancesMap under the view id; onDestroy undoes both.
			addActivityToStack(activityId, this);

			instancesMap.put(data.getViewId(), this);

			// Dialog style has its own layout. The move layout is used only when rows support
			// moving, because the list is then cast to DragListView.
			if (activityStyle == TViewStyle.EVSDialog) {
				setContentView(R.layout.generic_activity_dialog_style);
			} else {
				if (hasMoveAction) {
					setContentView(R.layout.generic_form_list_activity);
				} else {
					setContentView(R.layout.generic_activity);
				}
			}
			if (activityStyle == TViewStyle.EVSDialog) {
				setTitle(UIUtils.getResizedText(cachedViewData.getTitle(),R.fraction.r66_dialog_text_size_scale) );
			}
			mGenericList = (ListView) findViewById(R.id.generic_activity_custom_list);
			// For movable lists, a MoveAdapter backs a DragListView and a SectionController keeps
			// drags inside their section. The drop, float-view and touch hooks are attached only
			// while items can move, and reloadData toggles them when that changes.
			if (hasMoveAction) {
				adapter = new MoveAdapter();
				if (mGenericList != null) {
					DragListView dragListView = (DragListView) mGenericList;
					sectionController = new SectionController(dragListView,
							(MoveAdapter) adapter);
					if (canMoveItems) {
						dragListView
								.setDropListener((DropListener) adapter);
						dragListView.setFloatViewManager(sectionController);
						dragListView.setOnTouchListener(sectionController);
					}
				}
			} else {
				adapter = new MergeAdapter();
			}
			mViewId = data.getViewId();
			// Both registrations are keyed by mViewId. onResume registers the adapter again, and
			// onDestroy removes the pair only while the registered cache is still this instance's.
			JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
			JNI_Callbacks.registerMapCurrentAdapter(mViewId, adapter);

			mGenericActivityRootView = (RelativeLayout) findViewById(R.id.generic_activity_root_view);

			if (mGenericActivityRootView != null
					&& activityStyle == TViewStyle.EVSGrouped) {
				mGenericActivityRootView
						.setBackgroundResource(ThemeManager.areNightColorsSet() ? R.color.generic_form_view_root_night
								: R.color.generic_form_view_root);
			}
			mGenericActivityTopContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
			mGenericActivityBottomContainer = (LinearLayout) findViewById(R.id.generic_activity_bottom_container);

			// List setup, the filter bar, the directions bar and the bottom buttons are all posted
			// to the UI handler. They therefore run after onCreate returns, even though onCreate
			// is already on that thread.
			setGenericListView();

			// Reset before setTopAndBottomContainers, which sets it for directions views and then
			// reads it to skip the bottom buttons.
			isButtonBarPlacedOnTop = false;

			setTopAndBottomContainers();

			// Only the two listed open styles get a custom enter animation; every other style
			// keeps the default transition.
			if (cachedViewData.getViewOpenStyle() == TViewOpenStyle.KVOSFromBottomToTop) {
				overridePendingTransition(R.anim.activity_bottom_to_top_slide_in,
						R.anim.activity_close_exit_custom);
			} else if (cachedViewData.getViewOpenStyle() == TViewOpenStyle.KVOSFromLeftToRight) {
				overridePendingTransition(R.anim.activity_left_to_right_slide_in,
						R.anim.activity_close_exit_custom);
			}
		}
	}
	
	@Override
	public boolean isThemable() {
		return isThemable;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Adds one menu entry per item action of the long-pressed row, using the action id as the
		// menu item id so the chosen id goes back to didChooseAction unchanged. Move actions are
		// left out because moving is done by dragging.
		if (data != null) {
			int nActionsCount = data.getItemActionsCount(selectedChapter,
					selectedItem);
			for (int i = 0; i < nActionsCount; i++) {
				int actionId = data.getItemActionId(selectedChapter,
						selectedItem, i);
				if (actionId != TItemActions.IAMove.ordinal()) {
					// From KitKat on, the label is passed through UIUtils.getLargeResizedText. On
					// those versions the selection handlers treat only entries whose title is a
					// SpannableStringBuilder as item actions.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						menu.add(0, actionId, 0, data.getItemActionLabel(
								selectedChapter, selectedItem, i));
					} else {
						menu.add(
								0,
								actionId,
								0,
								UIUtils.getLargeResizedText(data.getItemActionLabel(
										selectedChapter, selectedItem, i)));
					}
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An entry with a SpannableStringBuilder title counts as an item action and goes to
		// didChooseAction for the long-pressed row. Anything else gets normal handling, where Home
		// acts as the Back hardware button and finishes the activity only when the view does not
		// consume it.
		if (data == null || !(item.getTitle() instanceof SpannableStringBuilder)) {
			switch (item.getItemId()) {
			case android.R.id.home:
				if (!onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal())) {
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		} else {
			data.didChooseAction(selectedChapter, selectedItem,
					item.getItemId());
		}
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Before KitKat, every context item is an item action as long as view data exists. From
		// KitKat on, only entries with a SpannableStringBuilder title are; the rest go to the base
		// class.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			if (data != null) {
				data.didChooseAction(selectedChapter, selectedItem,
						item.getItemId());
				return true;
			}
		} else {
			if (data == null || !(item.getTitle() instanceof SpannableStringBuilder)) {
				return super.onContextItemSelected(item);
			} else {
				data.didChooseAction(selectedChapter, selectedItem,
						item.getItemId());
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Because the base method is not called, not even the view hierarchy state is kept; a
	 * recreated activity rebuilds everything from the intent extras read in onCreate.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// instance state is intentionally not saved
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!R66Application.isSdCardPresent()
				|| !R66Application.getInstance().isEngineInitialized()) {
			return;
		}
		// Views that dim their list while filtering hide the keyboard, take the grouped look and
		// skip the keyboard step below, whatever their style.
		groupedStyle = (activityStyle == TViewStyle.EVSGrouped);
		boolean ignoreKeyboard=false;
		if (data!=null && data.dimListWhenFiltering()) {
			hideKeyboard(getCurrentFocus());
			groupedStyle = true;
			ignoreKeyboard=true;
		}
		if (groupedStyle && mGenericList != null) {
			mGenericList.setDrawSelectorOnTop(true);
		}
		// Registered again on every resume, so the mapping for this view id points back at this
		// activity's adapter whenever it returns to the foreground.
		JNI_Callbacks.registerMapCurrentAdapter(mViewId, adapter);
		if (cachedViewData != null) {
			cachedViewData.setActivity(this);
			// With zero chapters the cache is asked to reload; a view that already has chapters
			// keeps what it shows.
			if (cachedViewData.getChaptersCount() == 0) {
				cachedViewData.reloadData();
			}
		}
		if(!ignoreKeyboard) {
			// Native decides whether the keyboard must be forced. The flag is kept for later
			// configuration changes and directions bar rebuilds, which follow the same
			// forced-or-restored choice.
			forceKeyboard = Native.makeKeyboardVisible();
			if (forceKeyboard) {
				forceSoftKeyboard(getCurrentFocus());
			} else {
				setKeyboardVisibilityState(getCurrentFocus());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The filter overlay does not stay visible once the activity pauses; the next
		// setFilterView call shows it again.
		if(filterView!=null && filterView.isShown()) {
			filterView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cachedViewData != null) {
			// Another instance with the same view id may have registered its own cache since this
			// one did, so the shared registrations are removed only when they still belong to this
			// activity.
			if (cachedViewData == JNI_Callbacks.getCachedViewData(mViewId)) {
				JNI_Callbacks.unregisterMapCachedViewData(mViewId);
				JNI_Callbacks.unregisterMapCurrentAdapter(mViewId);
			}
			// The base class's notifyCloseView() decides whether the close is reported to the
			// cache. The MVC link and the cache's back-reference to this activity are released in
			// every case.
			if (notifyCloseView()) {
				cachedViewData.notifyCloseView();
			}
			cachedViewData.releaseMVC();
			cachedViewData.setActivity(null);
		}
		if (data != null && instancesMap.get(data.getViewId()) == this) {
			instancesMap.remove(data.getViewId());
		}
		removeActivityFromStack(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Back, Menu and Search are first offered to the view as THardwareButton ordinals. Any
		// other key, or one the view does not consume, goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			bRet = onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal());
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			bRet = onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal());
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			bRet = onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal());
		}
		if (!bRet) {
			bRet = super.onKeyUp(keyCode, event);
		}
		return bRet;
	}

	/**
	 * Without cached data (engine not ready or no view data in the intent), no hardware button is
	 * consumed.
	 */
	private boolean onHardwareButtonPressed(int buttonId) {
		if (cachedViewData != null) {
			return cachedViewData.onHardwareButtonPressed(buttonId);
		} else {
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// When a directions bar exists it is rebuilt for the new configuration, which also redoes
		// focus and keyboard. Otherwise the keyboard state is reapplied, unless the list dims
		// while filtering or the filter overlay is open.
		if (hasDirectionsField && mGenericActivityTopContainer != null
				&& mGenericActivityTopContainer.getChildCount() > 0) {
			refreshTopDirectionsBar();
		} else if (data != null && !data.dimListWhenFiltering() && (filterView==null || !filterView.isShown())){
			if (forceKeyboard) {
				forceSoftKeyboard(getCurrentFocus());
			} else {
				setKeyboardVisibilityState(getCurrentFocus(), newConfig);
			}
		}
		if(filterView!=null && filterView.isShown()) {
			filterView.invalidate();
		}

	}
	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		super.onWindowAttributesChanged(attrs);
		// Only landscape matters here. In multi-window mode the routes layout is rebuilt when the
		// window crosses the width limit used by getDirectionsRoutesView; in single-window mode it
		// is rebuilt when the narrow layout is still shown. Example: with a limit of 1000 px, an
		// 800 px window showing the wide layout switches to the narrow one, and a 1200 px window
		// showing the narrow one switches back.
		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			if (hasDirectionsField) {
				if (mGenericActivityTopContainer != null
						&& mGenericActivityTopContainer.getChildCount() > 0) {
					if(!R66Application.isApplicationInSingleWindowMode()){
						int defaultW = (int)(getScreenWidth() * multiWindowMinWidthScale);
						if(attrs.width < defaultW && !layoutTypePortrait) {
							refreshTopDirectionsBar();
						}
						if(attrs.width > defaultW && layoutTypePortrait) {
							refreshTopDirectionsBar();
						}
					} else {
						if(R66Application.isApplicationInSingleWindowMode() && layoutTypePortrait) {
							refreshTopDirectionsBar();
						}
					}
				}
			}
			
			// Top or right action bar buttons are realigned on every landscape window change,
			// except in full-screen mode.
			if (!getFullScreenMode() && cachedViewData != null
					 && (cachedViewData.hasButtons(EButtonsPosition.EBPTop.ordinal())
							 || cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal()))) {
				 updateButtonsAlignment();
		     }
		}
	}

	/**
	 * Assumes child 0 of the top container is the directions bar, as setTopDirectionsBar adds it.
	 * The routes view is replaced rather than updated, and focus returns to the field the cache
	 * names, found by the ordinal id that setRouteField gives it.
	 */
	@SuppressLint("NewApi")
	private void refreshTopDirectionsBar() {
		if (mGenericActivityTopContainer != null) {
			RelativeLayout directionsBar = (RelativeLayout) mGenericActivityTopContainer
					.getChildAt(0);
			if (directionsBar != null) {
				LinearLayout directionsRouteView = (LinearLayout) directionsBar
						.findViewById(R.id.directions_bar_route_view_container);
				RelativeLayout directionsRoutes = getDirectionsRoutesView();
				directionsRouteView.removeAllViews();
				directionsRouteView.addView(directionsRoutes);

				setViewFocus(directionsRoutes, cachedViewData.getFocusedField()
						.ordinal());
				if (forceKeyboard) {
					forceSoftKeyboard(getCurrentFocus());
				} else {
					setKeyboardVisibilityState(getCurrentFocus());
				}
			}
		}
	}

	/**
	 * Does nothing when no descendant has the id.
	 */
	private void setViewFocus(View parent, int viewId) {
		if (parent.findViewById(viewId) != null) {
			parent.findViewById(viewId).requestFocus();
		}
	}

	/**
	 * An activity without view data is themable too.
	 */
	private void setActivityThemable() {
		isThemable = true;
		if (data != null && data.getStyleType() == TViewStyle.EVSDialog) {
			isThemable = false;
		}
	}

	private void setGenericListView() {

		// Set up the list view's adapter and listeners on the UI thread
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (mGenericList != null) {
					themeColorNight = ThemeManager.areNightColorsSet();
					// Fast scroll is on only when the view both supports it and has it enabled.
					if (cachedViewData.supportFastScroll()) {
						if (cachedViewData.isFastScrollEnabled()) {
							mGenericList.setFastScrollEnabled(true);
						} else {
							mGenericList.setFastScrollEnabled(false);
						}
					} else {
						mGenericList.setFastScrollEnabled(false);
					}
					// Grouped lists and lists that dim while filtering drop the divider and get
					// bigPadding on the left and right, with none at the top and bottom.
					if (activityStyle == TViewStyle.EVSGrouped
							|| (data != null && data.dimListWhenFiltering())) {
						mGenericList.setDivider(null);
						mGenericList.setClipToPadding(true);
						mGenericList.setPadding(
								UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding),
								0,
								UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
					}
					// Register the context menu to display when long pressed
					registerForContextMenu(mGenericList);
					mGenericList.setAdapter(adapter);
					mGenericList
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long duration) {
									// Cancels any pending hideKeyboard runnable before the tap is
									// handled; rows whose adapter item is not a
									// CachedViewData.Item are then ignored.
									if(hideKeyboard != null) {
										R66Application.getInstance().getUIHandler().removeCallbacks(hideKeyboard);
									}
									Object objItem = adapter.getItem(position);
									if (objItem != null
											&& objItem instanceof CachedViewData.Item) {
										CachedViewData.Item item = (CachedViewData.Item) objItem;
										cachedViewData.onTap(item.chapter,
												item.index);
									}
								}
							});

					mGenericList
							.setOnItemLongClickListener(new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
										AdapterView<?> adapterView, View view,
										int i, long l) {
									Object objItem = adapter.getItem(i);
									if (objItem != null
											&& objItem instanceof CachedViewData.Item) {
										CachedViewData.Item item = (CachedViewData.Item) objItem;
										selectedChapter = item.chapter;
										selectedItem = item.index;
										// Returning false lets the long press go on to the context
										// menu, which happens only for an item with at least one
										// action. Every other long press is consumed, so no empty
										// menu opens. The selection is stored before this check in
										// either case.
										if (data != null
												&& data.getItemActionsCount(
														selectedChapter,
														selectedItem).intValue() > 0) {
											return false;
										}
									}
									return true;
								}
							});
					setListScrollListener(
							mGenericList,
							(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
				}
			}
		});
	}

	private void setTopAndBottomContainers() {

		// Builds the list's layout rules. The list sits below the top container when a directions
		// bar or header is there, else at the parent top. It sits above the bottom container when
		// bottom buttons exist, else at the parent bottom. Dialog style gets neither bottom rule.
		LayoutParams tlp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		if (hasDirectionsField) {
			tlp.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
			this.isButtonBarPlacedOnTop = true;
			setTopDirectionsBar();
		} else if (data != null && data.hasHeader()) {
			tlp.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
			loadHeader();
		} else {
			tlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if (mGenericActivityTopContainer != null) {
				mGenericActivityTopContainer.setVisibility(View.GONE);
			}
		}
		if (cachedViewData.supportsFiltering()) {
			String filter = cachedViewData.getFilter();
			String hint = cachedViewData.getFilterHint();
			int iconId = cachedViewData.getFilterIconId();
			boolean asHint = false;
			// The action bar box shows the current filter as text. With no filter it falls back to
			// the hint, then to the title, and shows that value as a hint. Example: filter "" with
			// hint "Search" gives "Search" as the hint; filter "abc" gives the text "abc" with
			// asHint false.
			if (filter == null || filter.isEmpty()) {
				filter = hint;
				if (filter == null || filter.isEmpty()) {
					filter = cachedViewData.getTitle();
				}
				asHint = true;
			}
			// If the base class returns no edit text, setTopFilterBar inflates its own filter bar
			// and adds it to the top container instead.
			final EditText searchET = addFitleringToActionBar(filter, asHint,
					iconId, hint);
			setTopFilterBar(searchET);
		} else if (cachedViewData.hasButtons(EButtonsPosition.EBPTop.ordinal())
				|| cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal())) {
			// Without filtering, top or right buttons go into the action bar, with the directions
			// flag passed along. Only a view with no such buttons gets a plain title, and
			// directions views get no title at all.
			if (hasDirectionsField) {
				addTopButtonsToActionBar(cachedViewData, true);
			} else {
				addTopButtonsToActionBar(cachedViewData, false);
			}
		} else {
			if (!hasDirectionsField) {
				addTitleToActionBar(cachedViewData.getTitle());
			}
		}

		if (cachedViewData.hasButtons(EButtonsPosition.EBPBottom.ordinal())) {
			int bottomButtonsCount = cachedViewData
					.getButtonsCount(EButtonsPosition.EBPBottom.ordinal());
			if (bottomButtonsCount > 0) {
				// Directions views set isButtonBarPlacedOnTop above, so their bottom buttons are
				// never built.
				if (!isButtonBarPlacedOnTop) {
					if (data != null && data.getStyleType() != TViewStyle.EVSDialog) {
						tlp.addRule(RelativeLayout.ABOVE,
								R.id.generic_activity_bottom_container);
					}
					setBottomButtons(bottomButtonsCount);
				}
			}
		} else {
			if (data != null && data.getStyleType() != TViewStyle.EVSDialog) {
				tlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
		}
		if(mGenericList != null) {
			mGenericList.setLayoutParams(tlp);
		}
	}
	
	/**
	 * Redoes the list's layout rules after a reload, like setTopAndBottomContainers but without
	 * touching the action bar. It also shows the top container for a header and hides the bottom
	 * container when there are no bottom buttons. setBottomButtons clears its container first, so
	 * repeated reloads do not duplicate buttons.
	 */
	private void refreshGenericListLayoutParams() {
		LayoutParams tlp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		if (hasDirectionsField) {
			tlp.addRule(RelativeLayout.BELOW,
					R.id.generic_activity_top_bar_container);
			this.isButtonBarPlacedOnTop = true;
		} else if (data != null && data.hasHeader()) {
			tlp.addRule(RelativeLayout.BELOW,
					R.id.generic_activity_top_bar_container);
			loadHeader();
			if (mGenericActivityTopContainer != null) {
				mGenericActivityTopContainer.setVisibility(View.VISIBLE);
			}
		} else {
			tlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if (mGenericActivityTopContainer != null) {
				mGenericActivityTopContainer.setVisibility(View.GONE);
			}
		}

		if (cachedViewData.hasButtons(EButtonsPosition.EBPBottom.ordinal())) {
			int bottomButtonsCount = cachedViewData
					.getButtonsCount(EButtonsPosition.EBPBottom.ordinal());
			if (bottomButtonsCount > 0) {
				if (!isButtonBarPlacedOnTop) {
					if (data != null && data.getStyleType() != TViewStyle.EVSDialog) {
						tlp.addRule(RelativeLayout.ABOVE,
								R.id.generic_activity_bottom_container);
					}
					setBottomButtons(bottomButtonsCount);
				}
			}
		} else {
			if (data != null && data.getStyleType() != TViewStyle.EVSDialog) {
				tlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			mGenericActivityBottomContainer.setVisibility(View.GONE);
		}
		if (mGenericList != null) {
			mGenericList.setLayoutParams(tlp);
		}
	}

	/**
	 * On the UI handler, wires the search box passed in, or, when that is null, the box of a newly
	 * inflated filter bar that is then appended to the top container.
	 */
	@SuppressLint("NewApi")
	private void setTopFilterBar(final EditText searchBoxET) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout filterBar = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.generic_activity_filtering_bar, null,
								false);
				EditText searchBox = null;
				if (searchBoxET == null) {
					searchBox = (EditText) (filterBar != null ? filterBar
							.findViewById(R.id.filter_bar_search_box) : null);
				} else {
					searchBox = searchBoxET;
				}
				if (searchBox != null) {
					searchBox
							.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {
									// Key events other than ACTION_DOWN never submit; Enter is
									// still reported as handled so its release is not passed on.
									if (event != null
											&& event.getAction() != KeyEvent.ACTION_DOWN) {
										if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
											return true;
										} else {
											return false;
										}
									}
									// A search action, a callback without an event, or Enter
									// submits the filter. The keyboard hides only when the view
									// reports the submit as handled.
									if ((actionId == EditorInfo.IME_ACTION_SEARCH)
											|| (event == null || event
													.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
										if (genericKeyboardSubmitButtonClicked()) {
											InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													v.getWindowToken(), 0);
										}
										return true;
									}
									return false;
								}
							});

					final EditText text = searchBox;
					searchBox.addTextChangedListener(new TextWatcher() {

						// Debounces filter changes. The first change schedules the notifier 100 ms
						// later; later changes in that window only replace its text; running
						// clears it, so the next change opens a new window. Example: typing a, ab,
						// abc within 100 ms sends one didChangeFilterValue("abc").
						private TextChangeNotifier notifier = null;

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (notifier != null) {
								notifier.setCharSequence(s);
							} else {
								notifier = new TextChangeNotifier(s);
								notifier.start();
							}
							// Icon id 0 picks the offline icon, 1 the online icon, and any other
							// value the plain search icon. A clear icon sits on the trailing side
							// (right in LTR, left in RTL) only while there is text.
							int iconId = 0;
							if (cachedViewData != null) {
								iconId = cachedViewData.getFilterIconId();
							}
							int search_icon_id = R.drawable.r66_search;
							if (iconId == 0) {
								search_icon_id = R.drawable.r66_search_offline;
							} else if (iconId == 1) {
								search_icon_id = R.drawable.r66_search_online;
							}
							if (s != null && s.length() > 0) {
								if (UIUtils.IS_LTR_SCRIPT) {
									text.setCompoundDrawablesWithIntrinsicBounds(
											search_icon_id, 0,
											R.drawable.r66_clear, 0);
								} else {
									text.setCompoundDrawablesWithIntrinsicBounds(
											R.drawable.r66_clear, 0,
											search_icon_id, 0);
								}
							} else {
								if (UIUtils.IS_LTR_SCRIPT) {
									text.setCompoundDrawablesWithIntrinsicBounds(
											search_icon_id, 0, 0, 0);
								} else {
									text.setCompoundDrawablesWithIntrinsicBounds(
											0, 0, search_icon_id, 0);
								}
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
							cachedViewData.stopImageLoader();
						}

						@Override
						public void afterTextChanged(Editable editable) {
							// After every edit, fast scroll follows isFastScrollEnabled alone,
							// whereas list setup also checks supportFastScroll.
							if(mGenericList != null) {
								if(!cachedViewData.isFastScrollEnabled()) {
									mGenericList.setFastScrollEnabled(false);
								} else {
									mGenericList.setFastScrollEnabled(true);
								}
							}
						}

						class TextChangeNotifier implements Runnable {

							private CharSequence charSequence;

							public void setCharSequence(CharSequence s) {
								charSequence = s;
							}

							TextChangeNotifier(CharSequence s) {
								this.charSequence = s;
							}

							@Override
							public void run() {
								cachedViewData
										.didChangeFilterValue(charSequence
												.toString());
								notifier = null;
							}

							public void start() {
								R66Application.getInstance().getUIHandler()
										.postDelayed(this, 100);
							}

						}
					});
					searchBox.setVisibility(View.VISIBLE);
					
					// Right buttons join the action bar's custom view after the box. The box keeps
					// weight 1 at zero width with no right margin, so it takes the space the
					// buttons leave.
					if (cachedViewData.hasButtons(EButtonsPosition.EBPRight.ordinal())) {
						int rightButtonsCount = cachedViewData
								.getButtonsCount(EButtonsPosition.EBPRight.ordinal());
						if (rightButtonsCount > 0 && getSupportActionBar() != null) {
								LinearLayout ll = (LinearLayout) getSupportActionBar().getCustomView();
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchBox.getLayoutParams();
								if(lp == null) {
									lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
								}
								lp.rightMargin = 0;
								searchBox.setLayoutParams(lp);
								addTopButtonsToView(ll, cachedViewData, EButtonsPosition.EBPRight.ordinal(), rightButtonsCount);
						}
					}
					
					// Only the inflated bar needs its initial text and icons here. Existing filter
					// text is shown with a clear icon; otherwise the hint is shown. Here icon id 1
					// means online and any other value offline, unlike the text watcher's
					// three-way choice.
					if (searchBoxET == null) {
						int iconId = 0;
						String filter = null;
						String filterHint = null;
						if (cachedViewData != null) {
							iconId = cachedViewData.getFilterIconId();
							filter = cachedViewData.getFilter();
							filterHint = cachedViewData.getFilterHint();
						}
						if (filter != null && filter.length() > 0) {
							if (UIUtils.IS_LTR_SCRIPT) {
								searchBox
										.setCompoundDrawablesWithIntrinsicBounds(
												(iconId == 1 ? R.drawable.r66_search_online
														: R.drawable.r66_search_offline),
												0, R.drawable.r66_clear, 0);
							} else {
								searchBox
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.r66_clear,
												0,
												(iconId == 1 ? R.drawable.r66_search_online
														: R.drawable.r66_search_offline),
												0);
							}
							searchBox.setText(filter);
						} else {
							if (UIUtils.IS_LTR_SCRIPT) {
								searchBox
										.setCompoundDrawablesWithIntrinsicBounds(
												(iconId == 1 ? R.drawable.r66_search_online
														: R.drawable.r66_search_offline),
												0, 0, 0);
							} else {
								searchBox
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												0,
												(iconId == 1 ? R.drawable.r66_search_online
														: R.drawable.r66_search_offline),
												0);
							}
							searchBox.setHint(filterHint);
						}

						if (mGenericActivityTopContainer != null) {
							mGenericActivityTopContainer.addView(filterBar);
						}
					}
					
					if( getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
						searchBox.requestFocus();
					}
					
					// Existing text gets the cursor at its end.
					if (searchBox.getText() != null
							&& !searchBox.getText().toString().isEmpty()) {
						searchBox.setSelection(searchBox.getText().length());
					}
					
					searchBox.setOnTouchListener(new OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// In LTR, a down event whose x is at least getWidth() minus 2.5
							// clear-icon widths clears the text; with a 24 px icon that is the
							// last 60 px. In RTL the band is measured from the left. Returning
							// false lets the field still handle the touch.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// clear the text when the clear icon is touched
								Drawable[] compoundDrawables = text.getCompoundDrawables();
								if (UIUtils.IS_LTR_SCRIPT) {
									if (compoundDrawables != null && compoundDrawables.length > 2
											&& compoundDrawables[2] != null
											&& compoundDrawables[2].getBounds() != null
											&& event.getX() >= text.getWidth()
													- compoundDrawables[2].getBounds().width() * 2.5f) {
										text.setText("");
									}
								} else if (compoundDrawables != null && compoundDrawables.length > 2
										&& compoundDrawables[0] != null
										&& compoundDrawables[0].getBounds() != null
										&& event.getX() < compoundDrawables[0].getBounds().width() * 2.5f) {
									text.setText("");
								}
							}
							return false;
						}
						});
				}
			}
		});
	}

	/**
	 * Inflates the directions bar with its routes view and appends it to the top container;
	 * refreshTopDirectionsBar and updateExtraButtonState rely on it being child 0. Below API 11
	 * the routes view also gets top padding.
	 */
	private void setTopDirectionsBar() {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout directionsBar = (RelativeLayout) getLayoutInflater()
						.inflate(R.layout.generic_activity_directions_bar, null);
				LinearLayout directionsRouteView = (LinearLayout) directionsBar
						.findViewById(R.id.directions_bar_route_view_container);
				RelativeLayout directionsRoutes = getDirectionsRoutesView();
				directionsRouteView.addView(directionsRoutes);
				if (Build.VERSION.SDK_INT < 11) {
					directionsRouteView
							.setPadding(0, UIUtils
									.getSizeInPixelsFromRes(R.dimen.defaultPadding),
									0, 0);
				}
				if (mGenericActivityTopContainer != null) {
					mGenericActivityTopContainer.addView(directionsBar);
				}
			}
		});
	}

	@Override
	protected void listScrollChanged(int scrollState) {
		// The top container's shadow is removed only when scrolling has stopped with the list at
		// its very top: no rows, or the first row at position 0 with its top at 0. Any other state
		// adds the shadow back.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mGenericList != null
				&& (mGenericList.getChildCount() == 0 || (mGenericList.getFirstVisiblePosition() == 0
						&& mGenericList.getChildAt(0) != null && mGenericList.getChildAt(0)
						.getTop() == 0))) {
			removeTopContainerShadow();
		} else {
			addTopContainerShadow();
		}
	}

	private RelativeLayout getDirectionsRoutesView() {
		int layoutId;
		// The narrow layout is used only in landscape multi-window mode when the window is
		// narrower than the screen width times multiWindowMinWidthScale. layoutTypePortrait
		// records the choice for setDirectionsSwitchButton and onWindowAttributesChanged, so it
		// must be set before the switch button is built below.
		if (!R66Application.isApplicationInSingleWindowMode() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& getWindow().getAttributes().width < (int)(getScreenWidth() * multiWindowMinWidthScale)) {
			layoutId = R.layout.directions_bar_route_portrait_view;
			layoutTypePortrait = true;
		} else {
			layoutId = R.layout.directions_bar_route_view;
			layoutTypePortrait = false;
		}
		
		RelativeLayout directionsRoutes = (RelativeLayout) getLayoutInflater().inflate(layoutId, null);
		if (directionsRoutes != null) {
			ImageButton directionsSwitchButton = (ImageButton) directionsRoutes
					.findViewById(R.id.directions_bar_route_switch_button);
			DirectionsEditText routeDeparture = (DirectionsEditText) directionsRoutes
					.findViewById(R.id.directions_bar_route_departure);
			DirectionsEditText routeDestination = (DirectionsEditText) directionsRoutes
					.findViewById(R.id.directions_bar_route_destination);

			setDirectionsSwitchButton(directionsSwitchButton);

			// Departure and destination are always wired; via fields, extra buttons and the
			// transit bar appear only when the cache reports them.
			setRouteField(routeDeparture, TField.EFDeparture);
			setRouteField(routeDestination, TField.EFDestination);

			/**
			 * Add field hint images
			 */
			ImageView departureHint = (ImageView) directionsRoutes
					.findViewById(R.id.r66_departure_hint);
			ImageView destinationHint = (ImageView) directionsRoutes
					.findViewById(R.id.r66_destination_hint);
			setHintImage(departureHint, TField.EFDeparture);
			setHintImage(destinationHint, TField.EFDestination);

			if (cachedViewData != null) {
				boolean bHasVia1 = cachedViewData.hasItem(TField.EFVia1
						.ordinal());
				boolean bHasVia2 = cachedViewData.hasItem(TField.EFVia2
						.ordinal());
				boolean bDestinationHasExtraButton = cachedViewData
						.hasExtraButton(TField.EFDestination.ordinal());
				boolean bVia1HasExtraButton = cachedViewData
						.hasExtraButton(TField.EFVia1.ordinal());
				boolean bVia2HasExtraButton = cachedViewData
						.hasExtraButton(TField.EFVia2.ordinal());
				boolean bDestinationExtraButtonIsEnabled = cachedViewData
						.isExtraButtonEnabled(TField.EFDestination.ordinal());
				boolean bVia1ExtraButtonIsEnabled = cachedViewData
						.isExtraButtonEnabled(TField.EFVia1.ordinal());
				boolean bVia2ExtraButtonIsEnabled = cachedViewData
						.isExtraButtonEnabled(TField.EFVia2.ordinal());
				boolean bHasPTBar = cachedViewData.hasPTBar();

				// Fields the cache marks as disabled are disabled after setRouteField has filled
				// them, so they still show their text or hint.
				if (routeDeparture != null
						&& !cachedViewData.isDirectionsFieldEnabled(TField.EFDeparture
								.ordinal())) {
					routeDeparture.disableField();
				}
				if (routeDestination != null
						&& !cachedViewData.isDirectionsFieldEnabled(TField.EFDestination
								.ordinal())) {
					routeDestination.disableField();
				}
				if (bHasVia1) {
					View via1Container = directionsRoutes
							.findViewById(R.id.directions_bar_route_via1_container);
					if (via1Container != null) {
						via1Container.setVisibility(View.VISIBLE);
						DirectionsEditText routeVia1 = (DirectionsEditText) directionsRoutes
								.findViewById(R.id.directions_bar_route_via1);
						setRouteField(routeVia1, TField.EFVia1);

						/**
						 * Add field hint images
						 */
						ImageView routeVia1Hint = (ImageView) directionsRoutes
								.findViewById(R.id.r66_via1_hint);
						setHintImage(routeVia1Hint, TField.EFVia1);

						if (bVia1HasExtraButton) {
							ImageView via1ExtraButton = (ImageView) directionsRoutes
									.findViewById(R.id.r66_via1_extra_button);
							if (via1ExtraButton != null) {
								via1ExtraButton.setVisibility(View.VISIBLE);
								setExtraButtonImage(via1ExtraButton,
										TField.EFVia1, bVia1ExtraButtonIsEnabled);
							}
						}
						if (routeVia1 != null
								&& !cachedViewData.isDirectionsFieldEnabled(TField.EFVia1
										.ordinal())) {
							// A disabled via1 field is truncated at the end in LTR scripts and
							// gets no ellipsis in RTL.
							routeVia1.disableField();
							routeVia1
									.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END
											: null);
						}
					}
				}
				if (bHasVia2) {
					View via2Container = directionsRoutes
							.findViewById(R.id.directions_bar_route_via2_container);
					if (via2Container != null) {
						via2Container.setVisibility(View.VISIBLE);
						DirectionsEditText routeVia2 = (DirectionsEditText) directionsRoutes
								.findViewById(R.id.directions_bar_route_via2);
						setRouteField(routeVia2, TField.EFVia2);

						/**
						 * Add field hint images
						 */
						ImageView routeVia2Hint = (ImageView) directionsRoutes
								.findViewById(R.id.r66_via2_hint);
						setHintImage(routeVia2Hint, TField.EFVia2);

						if (bVia2HasExtraButton) {
							ImageView via2ExtraButton = (ImageView) directionsRoutes
									.findViewById(R.id.r66_via2_extra_button);
							if (via2ExtraButton != null) {
								via2ExtraButton.setVisibility(View.VISIBLE);
								setExtraButtonImage(via2ExtraButton,
										TField.EFVia2, bVia2ExtraButtonIsEnabled);
							}
						}
					}
				}

				ImageView destinationExtraButton = (ImageView) directionsRoutes
						.findViewById(R.id.r66_destination_extra_button);
				// The destination extra button is hidden when the cache reports none, rather than
				// left as the layout declares it.
				if (destinationExtraButton != null) {
					if (bDestinationHasExtraButton) {
						destinationExtraButton.setVisibility(View.VISIBLE);
						setExtraButtonImage(destinationExtraButton,
								TField.EFDestination,
								bDestinationExtraButtonIsEnabled);
					} else {
						destinationExtraButton.setVisibility(View.GONE);
					}
				}

				// The transit bar's icons get click handlers only when the cache has a bitmap for
				// them; the description text is set regardless.
				if (bHasPTBar) {
					View ptBarContainer = directionsRoutes
							.findViewById(R.id.directions_pt_bar_container);
					if (ptBarContainer != null) {
						ptBarContainer.setVisibility(View.VISIBLE);
						ImageView ptBarLeftImage = (ImageView) ptBarContainer
								.findViewById(R.id.directions_pt_bar_left_icon);
						ImageView ptBarRightImage = (ImageView) ptBarContainer
								.findViewById(R.id.directions_pt_bar_right_icon);
						TextView ptBarDescription = (TextView) ptBarContainer
								.findViewById(R.id.directions_pt_bar_description_text);
						if (ptBarLeftImage != null) {
							Bitmap bmp = cachedViewData.getPTBarLeftIcon();
							if (bmp != null) {
								ptBarLeftImage.setImageBitmap(bmp);
								ptBarLeftImage
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												cachedViewData
														.onPushPTBarLeftButton();
											}
										});
							}
						}
						if (ptBarRightImage != null) {
							Bitmap bmp = cachedViewData.getPTBarRightIcon();
							if (bmp != null) {
								ptBarRightImage.setImageBitmap(bmp);
								ptBarRightImage
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												cachedViewData
														.onPushPTBarRightButton();
											}
										});
							}
						}
						if (ptBarDescription != null) {
							ptBarDescription.setText(cachedViewData
									.getPTBarDescriptionText());
						}
					}
					View ptBarSeparator = directionsRoutes
							.findViewById(R.id.directions_pt_bar_separator);
					if (ptBarSeparator != null) {
						ptBarSeparator.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return directionsRoutes;
	}

	/**
	 * Rebuilds all bottom buttons on the UI handler. Each button's id is its index, which the
	 * click handler passes to onPushButton and the update methods use to look up labels. Dialog
	 * style uses the inner buttons container and inflated dialog buttons that share the width
	 * equally; other styles use plain Buttons in the bottom container. A count of 0 hides the
	 * container.
	 */
	private void setBottomButtons(final int buttonsCount) {

		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				final int position = EButtonsPosition.EBPBottom.ordinal();
				boolean dialogHoloStyle = (activityStyle == TViewStyle.EVSDialog);

				LinearLayout bContainer = dialogHoloStyle ?
						(LinearLayout) mGenericActivityBottomContainer
						.findViewById(R.id.generic_activity_bottom_container_buttons)
						: mGenericActivityBottomContainer;
				if (buttonsCount > 0 && bContainer != null) {
					bContainer.removeAllViews();
					for (int i = 0; i < buttonsCount; i++) {
						Button button;
						if (dialogHoloStyle) {
							button = (Button) LayoutInflater.from(
									GenericActivity.this).inflate(
									R.layout.r66_alert_dialog_button, null);
						} else {
							button = new Button(getBaseContext());
						}
						if (button != null) {
							button.setId(i);
							button.setText(cachedViewData.getButtonLabel(
									position, i));
							button.setEnabled(cachedViewData.isButtonEnabled(
									position, i));
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									genericButtonClicked(position, v.getId());
								}
							});
							if (dialogHoloStyle) {
								button.setLayoutParams(new LinearLayout.LayoutParams(
										0,
										LinearLayout.LayoutParams.WRAP_CONTENT,
										1.0f));
							}
							bContainer.addView(button);
						}
					}
					mGenericActivityBottomContainer.setVisibility(View.VISIBLE);
				} else {
					mGenericActivityBottomContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * The scale comes from a fraction resource that differs for the narrow layout. When the
	 * natural orientation reads 0 and the wide layout is shown, the top-left size-by-size square
	 * of the icon is rotated 90 degrees. Example: a 48 px generic icon size and a 0.75 scale give
	 * 36, so a bitmap at least 36 px wide is cropped to 36x36 and rotated. A missing bitmap
	 * becomes a transparent one.
	 */
	private void setDirectionsSwitchButton(ImageButton swButton) {
		if (swButton != null) {
			int scaleId;
			if(layoutTypePortrait) {
				scaleId = R.fraction.r66_direction_switch_portrait_button_icon;
			} else {
				scaleId = R.fraction.r66_direction_switch_button_icon;
			}
			float scale = getResources().getFraction(scaleId, 1, 1);
			boolean rotate = (getNaturalDeviceOrientation() == 0 && !layoutTypePortrait);
			Bitmap swBitmap = cachedViewData.getSwitchFieldsButtonIcon(scale);
			
			if (rotate) {
				int size = (int) (IconSizes.genericButtonIcon.size * scale);
				Bitmap b = null;
				
				if(swBitmap == null) {
					b = UIUtils.getTransparentBitmap(size, size);
				} else if (size > 0 &&  size <= swBitmap.getWidth()) {
					Matrix matrix = new Matrix();
		            matrix.postRotate(90);
					b = Bitmap.createBitmap(swBitmap, 0, 0, size, size, matrix, true);
				} 
				swButton.setImageDrawable(new BitmapDrawable(b));
			} else {
		        if(swBitmap == null) {
		        	swBitmap = UIUtils.getTransparentBitmap(IconSizes.genericButtonIcon.size, IconSizes.genericButtonIcon.size);
		        }
				swButton.setImageDrawable(new BitmapDrawable(swBitmap));
			}
			swButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchFieldsButtonClicked();
				}
			});
		}
	}

	/**
	 * The view id becomes the TField ordinal, which setFieldImeOptions, refreshFieldValue,
	 * requestFocus, enableField, disableField and focus restoring all rely on. Search hides the
	 * keyboard unless desiredScreenOrientationAndSize holds, Go submits, and Next is consumed
	 * (keeping focus) only when the cache refuses to move on.
	 */
	private void setRouteField(final DirectionsEditText routeField,
			final TField fieldId) {
		routeField.setId(fieldId.ordinal());
		setFieldImeOptions(routeField);
		routeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean mReturnValue = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mReturnValue = true;
					if(!desiredScreenOrientationAndSize()) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						if(imm != null) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				} else if (actionId == EditorInfo.IME_ACTION_GO) {
					mReturnValue = true;
					if (cachedViewData != null) {
						cachedViewData.onPushKeyboardSubmitButton();
					}
				} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (cachedViewData != null
							&& !cachedViewData.canMoveToNextField()) {
						mReturnValue = true;
					}
				}
				return mReturnValue;
			}
		});
		String fieldValue;
		// The field that stands for the current location shows that text and enters its
		// current-location state; other fields get their hint and stored text.
		if (cachedViewData.getFieldForCurrentLocation() == fieldId) {
			fieldValue = cachedViewData.getCurrentLocationText();
			routeField.setFieldInCurrentLocationState();
		} else {
			routeField.setHint(cachedViewData.getFieldHint(fieldId.ordinal()));
			fieldValue = cachedViewData.getFieldText(fieldId.ordinal());
		}
		if (fieldValue != null && fieldValue.length() > 0) {
			routeField.setText(fieldValue);
		}
		// The cache itself listens to text and focus changes; the field gets the input method
		// manager for its touch handling.
		routeField.addTextChangedListener(cachedViewData);
		routeField.setOnFocusChangedListener(cachedViewData);
		routeField.setOnTouchListener((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Only the field the cache reports as focused takes focus, followed by the same
		// forced-or-restored keyboard choice used elsewhere.
		if (cachedViewData.getFocusedField() == fieldId) {
			routeField.requestFocus();
			if (forceKeyboard) {
				forceSoftKeyboard(routeField);
			} else {
				setKeyboardVisibilityState(routeField);
			}
		}
	}

	/**
	 * Leaves the image untouched when the cache has no bitmap for the field.
	 */
	public void setHintImage(ImageView imageView, final TField fieldId) {
		if (cachedViewData != null && imageView != null) {
			Bitmap bmp = cachedViewData.getFieldHintIcon(fieldId.ordinal());
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
			}
		}
	}

	/**
	 * Leaves the view untouched when the cache has no bitmap. Disabled buttons are tinted dark
	 * grey and get no click handler here; enabled ones clear the tint and send onPushExtraButton
	 * with the field ordinal.
	 */
	public void setExtraButtonImage(ImageView imageView, final TField fieldId,
			boolean bEnabled) {
		if (cachedViewData != null && imageView != null) {
			Bitmap bmp = cachedViewData.getExtraButtonIcon(fieldId.ordinal());
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				if (!bEnabled) {
					imageView.setColorFilter(Color.DKGRAY);
				} else {
					imageView.setColorFilter(null);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cachedViewData.onPushExtraButton(fieldId.ordinal());
						}
					});
				}
			}
		}
	}

	/**
	 * In directions mode, the IME action is Search when isSearchImeOption holds, otherwise Go for
	 * the destination and Next for other fields. The destination is recognized by its ordinal id,
	 * which setRouteField assigns before calling this. The base class then applies its own
	 * options.
	 */
	@Override
	@SuppressLint("NewApi")
	public void setFieldImeOptions(EditText field) {
		if (hasDirectionsField) {
			field.setImeOptions(isSearchImeOption() ? EditorInfo.IME_ACTION_SEARCH
					: (field.getId() == TField.EFDestination.ordinal() ? EditorInfo.IME_ACTION_GO
							: EditorInfo.IME_ACTION_NEXT));
		}
		super.setFieldImeOptions(field);
	}

	/**
	 * True only in landscape below API 11 when desiredScreenSize is false.
	 */
	@SuppressLint("NewApi")
	private boolean isSearchImeOption() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& Build.VERSION.SDK_INT < 11 && !desiredScreenSize());
	}

	private void genericButtonClicked(int position, int buttonId) {
		cachedViewData.onPushButton(position, buttonId);
	}

	@SuppressWarnings("unused")
	private void genericFilterBarButtonClicked(int buttonId) {
		cachedViewData.onPushFilterBarButton(buttonId);
	}

	private boolean genericKeyboardSubmitButtonClicked() {
		return cachedViewData.onPushKeyboardSubmitButton();
	}

	private void switchFieldsButtonClicked() {
		cachedViewData.onPushSwitchFieldsButton();
	}

	/**
	 * Returns null when no live activity is registered for the view id.
	 */
	public static GenericActivity getInstance(long viewId) {
		return instancesMap.get(viewId);
	}

	/**
	 * Rebuilds the list from the argument's updated data: one CustomAdapter per chapter, preceded
	 * by a CustomHeaderAdapter when the chapter has a title or the look is grouped. Example: three
	 * chapters titled "", "A" and "B" give five adapters, or six when grouped. It returns early
	 * without a list, adapter, view data or argument.
	 */
	public void reloadData(CachedViewData cachedViewData) {
		if (cachedViewData == null || mGenericList == null || adapter == null || data == null) 
			return;
		// Drag support follows canMoveItems from the view data; hooks are attached or removed only
		// when the value differs from the one seen at creation or the last reload.
		if (mGenericList instanceof DragListView
				&& adapter instanceof MoveAdapter) {
			boolean bCanMoveItems = data.canMoveItems();
			if (bCanMoveItems != canMoveItems) {
				canMoveItems = bCanMoveItems;
				DragListView dragListView = (DragListView) mGenericList;
				if (canMoveItems) {
					dragListView.setDropListener((DropListener) adapter);
					dragListView.setFloatViewManager(sectionController);
					dragListView.setOnTouchListener(sectionController);
				} else {
					dragListView.setDropListener(null);
					dragListView.setFloatViewManager(null);
					dragListView.setOnTouchListener(null);
				}
			}
		}

		MergeAdapter _adapter = new MergeAdapter();

		if (cachedViewData.getUpdatedData() != null) {
				for (int i = 0; i < cachedViewData.getUpdatedData()
						.getChaptersCount(); i++) {

					CustomAdapter listadapter = new CustomAdapter(
							GenericActivity.this, cachedViewData, i,
							hasStatusIValue, groupedStyle, themeColorNight);

					// get header title
					String title = cachedViewData.getUpdatedData()
							.getChapterTitle(i);

					if (title.length() > 0 || groupedStyle) {
						// create simple adapter which will create rows with
						// header text
						CustomHeaderAdapter headerAdapter = new CustomHeaderAdapter(
								GenericActivity.this, title, groupedStyle,
								cachedViewData, i);
						_adapter.addAdapter(headerAdapter);
					}
					_adapter.addAdapter(listadapter);
				}
			}
		if (cachedViewData.getUpdatedData() != null) {
			mGenericList.setFastScrollEnabled(cachedViewData.getUpdatedData().getSupportFastScroll() 
					&& cachedViewData.getUpdatedData().getIsFastScrollEnabled());
		}
		// The live adapter stays attached to the list and is emptied. The activity's cache takes
		// the updated data before the new chapter adapters are moved in and the change is
		// announced, so the chapter adapters draw from the new data. The temporary adapter is then
		// emptied, and the updated data is cleared until the next update.
		adapter.removeData();
		this.cachedViewData.updateCachedData(cachedViewData.getUpdatedData());

		this.cachedViewData.clearUpdatedData();
		adapter.addAllData(_adapter);
		adapter.notifyDataSetChanged();
		_adapter.removeData();	
		
		// Layout rules are redone because the header and the bottom buttons depend on the data.
		refreshGenericListLayoutParams();
	}

	/**
	 * On the UI thread, finds the directions field whose id is the given TField ordinal. The
	 * current-location field shows that text; other fields show their stored text, or empty text
	 * with the hint when there is none. The refresh flag is set on the field before its text
	 * changes.
	 */
	public void refreshFieldValue(final int fieldId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (mGenericActivityTopContainer != null) {
					LinearLayout directionsRouteView = (LinearLayout) mGenericActivityTopContainer
							.findViewById(R.id.directions_bar_route_view_container);
					if (directionsRouteView != null) {
						EditText edit = (EditText) directionsRouteView
								.findViewById(fieldId);
						if (edit != null) {
							String fieldValue;
							if (cachedViewData.getFieldForCurrentLocation()
									.ordinal() == fieldId) {
								((DirectionsEditText) edit)
										.inCurrentLocation(true);
								fieldValue = cachedViewData
										.getCurrentLocationText();
							} else {
								((DirectionsEditText) edit)
										.inCurrentLocation(false);
								fieldValue = cachedViewData
										.getFieldText(fieldId);
							}
							((DirectionsEditText) edit).setRefreshText(true);
							if (fieldValue != null && fieldValue.length() > 0) {
								edit.setText(fieldValue);
							} else {
								edit.setText("");
								edit.setHint(cachedViewData.getFieldHint(fieldId));
							}
						}
					}
				}
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * Focuses the directions field whose id is the given TField ordinal, on the UI thread.
	 */
	public void requestFocus(final int fieldId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if(mGenericActivityTopContainer != null){
					LinearLayout directionsRouteView = (LinearLayout) mGenericActivityTopContainer
							.findViewById(R.id.directions_bar_route_view_container);
					if(directionsRouteView != null){
						EditText edit = (EditText)directionsRouteView.findViewById(fieldId);
						edit.requestFocus();
					}
				}
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}				        	
	}

	/**
	 * On the UI thread, enables the directions field with this ordinal id; ids that do not match a
	 * DirectionsEditText are ignored.
	 */
	public void enableField(final int fieldId) {
     	Runnable r = new Runnable() {
     		@Override
     		public void run() {
     			if(mGenericActivityTopContainer != null){
     				LinearLayout directionsRouteView = (LinearLayout)mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
     				if(directionsRouteView != null){
     					View edit = (View)directionsRouteView.findViewById(fieldId);					
						if (edit != null && edit instanceof DirectionsEditText) {
							((DirectionsEditText) edit).enableField();
						}
     				}
     			}
     		}
     	};
     	Handler uiHandler = R66Application.getInstance().getUIHandler();
     	if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
     		r.run();
     	} else { 
     		uiHandler.post(r);
     	}		        	
     }
	
	/**
	 * On the UI thread, disables the directions field with this ordinal id; ids that do not match
	 * a DirectionsEditText are ignored.
	 */
	public void disableField(final int fieldId) {
     	Runnable r = new Runnable() {
     		@Override
     		public void run() {
     			if(mGenericActivityTopContainer != null){
     				LinearLayout directionsRouteView = (LinearLayout)mGenericActivityTopContainer.findViewById(R.id.directions_bar_route_view_container);
     				if(directionsRouteView != null){
     					View edit = (View)directionsRouteView.findViewById(fieldId);					
						if (edit != null && edit instanceof DirectionsEditText) {
							((DirectionsEditText) edit).disableField();
						}
     				}
     			}
     		}
     	};
     	Handler uiHandler = R66Application.getInstance().getUIHandler();
     	if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
     		r.run();
     	} else { 
     		uiHandler.post(r);
     	}		        	
	}
			
	/**
	 * For the bottom position only that button's label is refreshed; other positions go to the
	 * base class's top button update with this cache.
	 */
	public void updateButton(final int position, final int buttonIndex) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (position == EButtonsPosition.EBPBottom.ordinal()) {
					updateBottomButton(buttonIndex);
				} else {
					updateTopButton(cachedViewData, position, buttonIndex);
				}
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * Finds the button by id, which equals its index as set by setBottomButtons; findViewById also
	 * searches the dialog style's inner container. Nothing happens while the bottom container has
	 * no children.
	 */
	private void updateBottomButton(int buttonIndex) {
		if (mGenericActivityBottomContainer != null
				&& mGenericActivityBottomContainer.getChildCount() > 0) {
			final int position = EButtonsPosition.EBPBottom.ordinal();
			View b = mGenericActivityBottomContainer
					.findViewById(buttonIndex);
			if (b != null) {
				Button button = (Button)mGenericActivityBottomContainer
						.findViewById(buttonIndex);
				button.setText(cachedViewData.getButtonLabel(position,
						buttonIndex));
			}
		}
	}

	public void updateAllButtons(final int position) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (position == EButtonsPosition.EBPBottom.ordinal()) {
					updateAllBottomButtons();
				} else {
					updateAllTopButtons(cachedViewData, position);
				}
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * This walks the buttons of the bottom container, or of its inner container in dialog style,
	 * and labels each one by its id.
	 */
	private void updateAllBottomButtons() {
		LinearLayout bContainer = (activityStyle == TViewStyle.EVSDialog && mGenericActivityBottomContainer != null) ?
				(LinearLayout) mGenericActivityBottomContainer
				.findViewById(R.id.generic_activity_bottom_container_buttons)
				: mGenericActivityBottomContainer;
		if (bContainer != null) {
			int btnsCount = bContainer.getChildCount();
			final int position = EButtonsPosition.EBPBottom.ordinal();
			View v;
			for (int i = 0; i < btnsCount; i++) {
				v = bContainer.getChildAt(i);
				if(v instanceof Button) {
					((Button)v).setText(cachedViewData.getButtonLabel(position,
									v.getId()));
				}
			}
		}
	}

	/**
	 * Refreshes the action bar switch from the cache through the base class, on the UI thread.
	 */
	public void updateSwitchButton() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				updateActionSwitch(cachedViewData);
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * Rebuilds the directions routes view on the UI thread, so field texts, buttons and focus all
	 * come fresh from the cache.
	 */
	public void updateHeader() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				refreshTopDirectionsBar();
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * Only the destination field's extra button is refreshed, shown or hidden by what the cache
	 * now reports; other field ids do nothing.
	 */
	public void updateExtraButtonState(final int fieldId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (mGenericActivityTopContainer != null
						&& cachedViewData != null) {
					RelativeLayout directionsBar = (RelativeLayout) mGenericActivityTopContainer
							.getChildAt(0);
					LinearLayout directionsRoutes;
					if (directionsBar != null) {
						directionsRoutes = (LinearLayout) directionsBar
								.findViewById(R.id.directions_bar_route_view_container);
						if (directionsRoutes != null) {
							if (fieldId == TField.EFDestination.ordinal()) {
								ImageView destinationExtraButton = (ImageView) directionsRoutes
										.findViewById(R.id.r66_destination_extra_button);
								if (destinationExtraButton != null) {
									boolean bDestinationHasExtraButton = cachedViewData
											.hasExtraButton(TField.EFDestination
													.ordinal());
									boolean bDestinationExtraButtonIsEnabled = cachedViewData
											.isExtraButtonEnabled(TField.EFDestination
													.ordinal());
									if (bDestinationHasExtraButton) {
										destinationExtraButton
												.setVisibility(View.VISIBLE);
										setExtraButtonImage(
												destinationExtraButton,
												TField.EFDestination,
												bDestinationExtraButtonIsEnabled);
									} else {
										destinationExtraButton
												.setVisibility(View.GONE);
									}
									destinationExtraButton.invalidate();
								}
							}
						}
					}
				}
			}
		};
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		if (Thread.currentThread().getId() == uiHandler.getLooper()
				.getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}

	/**
	 * Tells the base class whether a directions bar is present when realigning the top buttons.
	 */
	private void updateButtonsAlignment() {
		if (hasDirectionsField) {
			 updateTopButtonsAlignment(cachedViewData, true);
		} else {
			 updateTopButtonsAlignment(cachedViewData, false);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (map != null) {
			map.clear();
		}
	}
	
	/**
	 * getChildAt covers only attached rows, so rows without a view add 0, and the sum is the
	 * height of the rows currently laid out.
	 */
	public int getTListHeight() {
		int tHeight = 0;
		if(mGenericList != null) {
			for(int i=0;i<mGenericList.getCount();i++) {
				tHeight += mGenericList.getChildAt(i) != null ? mGenericList.getChildAt(i).getHeight() : 0;
			}
		}
		return tHeight;
	}
	
	public boolean isButtonBarPlacedOnTop() {
		return isButtonBarPlacedOnTop;
	}
	
	/**
	 * Allows drags to start only from a handle strip at the trailing edge of non-divider rows, and
	 * keeps the dragged row between the section dividers around it. mDivPos holds the divider
	 * positions.
	 */
	private class SectionController extends DragController {

		private int mPos;
		private ArrayList<Integer> mDivPos = new ArrayList<Integer>();
		private DragListView mDlv;
		private MoveAdapter mAdapter;
		private int origHeight = -1;

		public SectionController(DragListView dslv, MoveAdapter adapter) {
			// Removal by drag is turned off; only reordering is supported.
			super(dslv, 0, 0, 0);
			setRemoveEnabled(false);
			mDlv = dslv;
			mAdapter = adapter;

		}

		@Override
		public int startDragPosition(MotionEvent ev) {
			int res = -1;
			if (mDlv != null && ev != null) {
				res = super.dragHandleHitPosition(ev);
				// Divider positions never start a drag; -1 means no drag.
				if (mDivPos.contains(res)) {
					res = -1;
				} else {
					int width = mDlv.getWidth();
					int extraPadd = (activityStyle == TViewStyle.EVSGrouped ? UIUtils
							.getSizeInPixelsFromRes(R.dimen.extraPadding) : 0);
					// Only a strip as wide as the status icon plus the left padding (plus
					// extraPadding when grouped) starts a drag: at the right edge in LTR, at the
					// left edge in RTL. Example: a 1080 px list with 48 px and 16 px and no extra
					// padding accepts LTR x above 1016.
					if (!UIUtils.IS_LTR_SCRIPT) {
						if ((int) ev.getX() > (UIUtils
								.getSizeInPixelsFromRes(R.dimen.genericStatusIconSize)
								+ UIUtils
										.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) + extraPadd)) {
							res = -1;
						}
					} else {
						if ((int) ev.getX() <= (width - (UIUtils
								.getSizeInPixelsFromRes(R.dimen.genericStatusIconSize)
								+ UIUtils
										.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding) + extraPadd))) {
							res = -1;
						}
					}
				}
			}
			return res;
		}

		@Override
		public View onCreateFloatView(int position) {
			View v = null;
			// The float view is a fresh row view from the adapter with the section handle
			// background at full level; mPos remembers the dragged position for the divider
			// search.
			if (mAdapter != null && mDlv != null) {
				// Guaranteed that this is not a section position
				mPos = position;
				v = mAdapter.getView(position, null, mDlv);
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_handle_section));
				v.getBackground().setLevel(10000);
			}
			return v;
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint,
				Point touchPoint) {

			if(mDlv != null) {

				int first = mDlv.getFirstVisiblePosition();
				int lvDivHeight = mDlv.getDividerHeight();

				if (origHeight == -1) {
					origHeight = floatView.getHeight();
				}

				// find the nearest section dividers above and below the dragged item
				int mDivPosUP = -1;
				int mDivPosDOWN = Integer.MAX_VALUE;
				// Walks mDivPos in stored order, keeping the largest divider before mPos and
				// stopping at the first one after it; that is the nearest one only when positions
				// were added in ascending order.
				for (int _divPos : mDivPos) {
					if (_divPos < mPos && _divPos > mDivPosUP) {
						mDivPosUP = _divPos;
					} else if (_divPos > mPos && _divPos < mDivPosDOWN) {
						mDivPosDOWN = _divPos;
						break;
					}
				}

				View divUp = null;
				View divDown = null;
				// A divider that is not on screen gives a null child, so no limit is set on that
				// side.
				if (mDivPosUP != -1) {
					// there is a visible divider ABOVE the float View being
					// dragged
					divUp = mDlv.getChildAt(mDivPosUP - first);
				}

				if (mDivPosDOWN != Integer.MAX_VALUE) {
					// there is a visible divider BELOW the float View being
					// dragged
					divDown = mDlv.getChildAt(mDivPosDOWN - first);
				}

				// Clamp example: with a divider above whose bottom is at 200 and a 2 px list
				// divider, the float's top cannot go above 202. Below, the float stops where its
				// bottom meets the lower divider's top minus the list divider.
				if (divUp != null) {
					int limit = divUp.getBottom() + lvDivHeight;
					if (floatPoint.y < limit) {
						floatPoint.y = limit;
					}
				}

				if (divDown != null) {
					int limit = divDown.getTop() - lvDivHeight - floatView.getHeight();
					if (floatPoint.y > limit) {
						floatPoint.y = limit;
					}
				}
			}
		}

		@Override
		public void onDestroyFloatView(View floatView) {
			// do nothing
		}

		public void addSectionPosition(int divPos) {
			mDivPos.add(divPos);
		}

		public void clearSections() {
			mDivPos.clear();
		}

	}
	
	/**
	 * Drops are reported to the view data as positions in chapter 0 and mirrored in the cache
	 * before the list is redrawn; a drop onto the same position does nothing.
	 */
	private class MoveAdapter extends MergeAdapter implements DragListView.DropListener{

		public MoveAdapter() {
			super();
		}

		@Override
		public void drop(int from, int to) {
			if (from != to
					&& GenericActivity.this.data != null
					&& GenericActivity.this.cachedViewData != null) {
				GenericActivity.this.data.didChooseMoveAction(0, from, 0, to);

				GenericActivity.this.cachedViewData.moveItem(0, from, to);
				notifyDataSetChanged();
			}		
					
		}
	}
	
	/**
	 * The overlay is created once, sized by the smaller screen dimension, and added to the root
	 * view; later calls swap its data and show it again. Nothing happens without a root view, as
	 * when onCreate returned early.
	 */
	public void setFilterView(UIGenericViewData viewData) {
		if(mGenericActivityRootView != null) {
			if(filterView==null) {
				filterView = new R66FilterView(this, viewData, ThemeManager.areNightColorsSet(), Math.min(getScreenWidth(),getScreenHeight()));
				mGenericActivityRootView.addView(filterView);
			} else {
				filterView.setViewData(viewData);
				filterView.setVisibility(View.VISIBLE);
				filterView.invalidate();
			}
		}

	}
	
	/**
	 * The index is a position in the merged list, so header rows count.
	 */
	public void scrollTo(int index) {
		if(mGenericList!=null) {
			mGenericList.setSelection(index);
		}
	}
	
	/**
	 * Clears the search box text and shows the cache's new hint; nothing happens when no view has
	 * that id.
	 */
	public void didUpdateFilterHint() {
		if(cachedViewData != null) {
			EditText viewSearch = (EditText) findViewById(R.id.r66_edit_text_search);
			if (viewSearch != null) {
				String filter = cachedViewData.getFilterHint();
				viewSearch.setText("");
				viewSearch.setHint(filter);
			}
		}
	}
	
	/**
	 * Uses the same icon choice as the text watcher; the clear icon shows only when the cache has
	 * a filter value.
	 */
	public void didUpdateFilterIcon() {
		if (cachedViewData != null) {
			EditText viewSearch = (EditText) findViewById(R.id.r66_edit_text_search);
			if (viewSearch != null) {
				String filter = cachedViewData.getFilter();
				int iconId = cachedViewData.getFilterIconId();
				boolean asHint = false;
				if (filter == null || filter.isEmpty()) {
					asHint = true;
				}
				int search_icon_id = R.drawable.r66_search;
				if (iconId == 0) {
					search_icon_id = R.drawable.r66_search_offline;
				} else if (iconId == 1) {
					search_icon_id = R.drawable.r66_search_online;
				}
				if (asHint) {
					if (!UIUtils.IS_LTR_SCRIPT) {
						viewSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, search_icon_id, 0);
					} else {
						viewSearch.setCompoundDrawablesWithIntrinsicBounds(search_icon_id, 0, 0, 0);
					}
				} else {
					if (!UIUtils.IS_LTR_SCRIPT) {
						viewSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.r66_clear, 0, search_icon_id, 0);
					} else {
						viewSearch.setCompoundDrawablesWithIntrinsicBounds(search_icon_id, 0, R.drawable.r66_clear, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Adds a row of equally weighted square header buttons, each reporting its index through
	 * didTapHeaderButton. headerLoaded is set even when nothing was added (no container, no data
	 * or no buttons), so later calls never retry.
	 */
	private void loadHeader() {
		if (!headerLoaded) {
			if(mGenericActivityTopContainer != null && data != null) {
				int nHeaderButtonsCount = data.getHeaderButtonsCount();
				if(nHeaderButtonsCount > 0){
					RelativeLayout headerView = (RelativeLayout)getLayoutInflater().inflate(R.layout.generic_list_header_view,null,false);
					if(headerView != null){
						LinearLayout headerHorizontalContainer = (LinearLayout) headerView.findViewById(R.id.header_horizontal_container);
						if(headerHorizontalContainer != null) {
							for (int i=0; i < nHeaderButtonsCount; i++ ) {
						        ImageView img = new ImageView(this);
						        img.setImageBitmap(data.getHeaderButtonImage(i));
							    img.setScaleType(ScaleType.CENTER_INSIDE);
							    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(IconSizes.genericIcon.size, IconSizes.genericIcon.size, 1.0f);
							    layoutParams.gravity = Gravity.CENTER_VERTICAL;
							    img.setLayoutParams(layoutParams);
							    final int btnIndex = i;
							    img.setOnClickListener(new OnClickListener(){
						        	@Override					        	
						        	public void onClick(View v) {
						        		if (data != null)
				        				data.didTapHeaderButton(btnIndex);
							    	}
						        });
							    headerHorizontalContainer.addView(img);
							}
							headerHorizontalContainer.setMinimumHeight(ListItemSizes.mediumHeight.size);	
						    mGenericActivityTopContainer.addView(headerView);
						}
					}	
				}
			}
			headerLoaded = true;
		}
	}
}
