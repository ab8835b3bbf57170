/*
 * Shows a swipeable set of list pages, each backed by a CachedViewData taken from
 * GenericPagerActivityData, with optional dot indicators under a ViewPager. onCreate builds every
 * page up front: an inflated layout, a ListView and a MergeAdapter per page, with each page's data
 * and adapter registered in JNI_Callbacks and in a static view-id map. The pager adapter hands
 * back those prebuilt views. Page changes arrive through onPageSelected or showPage, which update
 * currentPageIndex and rebuild the action bar title or filter box. The public did... methods and
 * reloadData are page-indexed entry points that refresh content, and onDestroy undoes the
 * registrations.
 */
package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.mvc.CachedViewData.Item;
import com.zenrelor.maps5.mvc.UIGenericViewData.TViewOpenStyle;
import com.zenrelor.maps5.mvc.UIGenericViewData.TViewStyle;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.MergeAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic pager activity showing several generic list pages in a ViewPager.
 */
public class GenericPagerActivity  extends R66GenericActivity implements OnPageChangeListener {

	/**
	 * Created from the "r66.viewId" extra; it stays null when storage or engine is not ready or
	 * the intent has no extras, which is why most methods test it first.
	 */
	private GenericPagerActivityData m_data = null;
	private ViewPagerAdapter mAdapter;
	private ViewPager viewPager;
	/**
	 * Set once in onCreate; every per-page array below has this length and is indexed by page
	 * number.
	 */
	private int mPagesCount;
	/**
	 * Taken from the data on create, then kept in step by onPageSelected and showPage;
	 * setTopAndBottomContainers only ever works on this page.
	 */
	private int currentPageIndex;
	private ListView[] mGenericLists;
	private MergeAdapter[] mAdapters;
	/**
	 * Prebuilt page roots served by ViewPagerAdapter; an entry stays null if inflation returned
	 * null.
	 */
	private View[] itemViews;
	private LinearLayout[] mGenericActivityTopContainer;
	private LinearLayout[] mGenericActivityBottomContainer;
	private RelativeLayout[] mGenericActivityRootView;
	/**
	 * Shared by all instances so getInstance can find the activity showing a given page view id;
	 * each page of this activity adds its own id in onCreate.
	 */
	private static Map<Long, GenericPagerActivity> instancesMap = new HashMap<Long, GenericPagerActivity>();
	private boolean themeColorNight = false;
	private ImageView[] ivArrayDotsPager;
	private LinearLayout llPagerDots;
	/**
	 * These three are captured together on a long press and read later by onCreateContextMenu and
	 * onContextItemSelected.
	 */
	private int selectedChapter;
	private int selectedItem;
	private CachedViewData selectedCachedViewData;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Without storage and an initialized engine nothing is built, mPagesCount stays 0 and the
		// range checks in later callbacks reject every page.
		if (R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized()) {

			setContentView(R.layout.pager_view);

			// Captured once here; reloadData reuses this value for its adapters, so both paths
			// colour pages the same way.
			if (ThemeManager.areNightColorsSet()) {
				themeColorNight = true;
			} else {
				themeColorNight = false;
			}

			if (getIntent() != null && getIntent().getExtras() != null) {
				// The data object is registered with this activity before loadPagesData, and page
				// index and count are read only after loading, so the arrays are sized from loaded
				// data.
				m_data = new GenericPagerActivityData(getIntent().getExtras().getLong("r66.viewId"));
				long activityId = getIntent().getExtras().getLong("r66.activityId");
				this.addActivityToStack(activityId, this);
				m_data.registerPagerViewActivity(this);
				m_data.loadPagesData();
				currentPageIndex = m_data.getCurrentPageIndex();
				mPagesCount = m_data.getPagesCount();
				mAdapters = new MergeAdapter[mPagesCount];
				mGenericLists = new ListView[mPagesCount];
				mGenericActivityTopContainer = new LinearLayout[mPagesCount];
				mGenericActivityBottomContainer = new LinearLayout[mPagesCount];
				mGenericActivityRootView = new RelativeLayout[mPagesCount];
				itemViews = new View[mPagesCount];

				// A page with null data still gets an inflated view and an empty adapter, but it
				// gets no registration and no list setup.
				for (int i = 0; i < mPagesCount; i++) {
					mAdapters[i] = null;
					mGenericLists[i] = null;
					mGenericActivityTopContainer[i] = null;
					mGenericActivityBottomContainer[i] = null;
					mGenericActivityRootView[i] = null;
					itemViews[i] = null;
					boolean	isGroupedStyle = false;
					View itemView = null;
					CachedViewData cachedViewData = m_data.getCachedViewData(i);
					if (cachedViewData != null) {
						instancesMap.put(cachedViewData.getViewId(), this);
						cachedViewData.setActivity(this);
					}
					// Inflated with a null parent and no attach, so the view is free until the
					// pager adds it in instantiateItem.
					itemView = getLayoutInflater().inflate(R.layout.generic_activity, null, false);
					if (itemView != null) {
						itemViews[i] = itemView;
						mGenericLists[i] = (ListView) itemView.findViewById(R.id.generic_activity_custom_list);
						if (mGenericLists[i] != null) {
							if (mAdapters[i] == null) {
								mAdapters[i] = new MergeAdapter();
							}
							if (m_data != null && cachedViewData != null) {
								long viewId = cachedViewData.getViewId();

								if (cachedViewData.getStyleType() == TViewStyle.EVSGrouped) {
									isGroupedStyle = true;
								}

								// Callbacks that carry this view id resolve to this page's data
								// and adapter; onDestroy removes both only while the registered
								// data is still this object.
								JNI_Callbacks.registerMapCachedViewData(viewId, cachedViewData);
								JNI_Callbacks.registerMapCurrentAdapter(viewId, mAdapters[i]);

								mGenericActivityRootView[i] = (RelativeLayout) itemView.findViewById(R.id.generic_activity_root_view);
								if (mGenericActivityRootView[i] != null && isGroupedStyle) {
									if (themeColorNight) {
										mGenericActivityRootView[i].setBackgroundResource(R.color.generic_form_view_root_night);
									} else {
										mGenericActivityRootView[i].setBackgroundResource(R.color.generic_form_view_root);
									}
								}

								// top bar container
								mGenericActivityTopContainer[i] = (LinearLayout) itemView.findViewById(R.id.generic_activity_top_bar_container);
								// bottom container
								mGenericActivityBottomContainer[i] = (LinearLayout) itemView.findViewById(R.id.generic_activity_bottom_container);

								// The setup is posted to the UI handler, so it runs after this
								// loop and after onCreate has returned.
								setGenericListView(i, mGenericLists[i], mAdapters[i], cachedViewData);

								// keyboard
								boolean listDimmed = false;
								// A dimming list is treated like a grouped one for the selector,
								// and the keyboard is hidden only for the page currently shown.
								if (cachedViewData.dimListWhenFiltering()) {
									if (i == currentPageIndex)
										hideKeyboard(getCurrentFocus());
									isGroupedStyle = true;
									listDimmed = true;
								}
								if (isGroupedStyle) {
									mGenericLists[i].setDrawSelectorOnTop(true);
								}
								if (cachedViewData.getChaptersCount() == 0) {
									cachedViewData.reloadData();
								}

								// For the visible page that does not dim, the engine decides
								// whether the soft keyboard is forced open or restored from its
								// saved state.
								if (i == currentPageIndex && listDimmed == false) {
									boolean makeKeybrdVis = Native.makeKeyboardVisible();
									if (makeKeybrdVis) {
										forceSoftKeyboard(getCurrentFocus());
									} else {
										setKeyboardVisibilityState(getCurrentFocus());
									}
								}
							}
						}
					}
				}

				addTitleToActionBar(m_data.getTitle());

				// Only these two open styles pick an enter animation; any other style keeps the
				// default transition.
				if (m_data.getViewOpenStyle() == TViewOpenStyle.KVOSFromBottomToTop) {
					overridePendingTransition(R.anim.activity_bottom_to_top_slide_in,
							R.anim.activity_close_exit_custom);
				} else if (m_data.getViewOpenStyle() == TViewOpenStyle.KVOSFromLeftToRight) {
					overridePendingTransition(R.anim.activity_left_to_right_slide_in,
							R.anim.activity_close_exit_custom);
				}

				// The adapter is attached only after itemViews is filled. setCurrentItem runs
				// before the listener is set, so the first selection is not reported to
				// onPageSelected and the action bar is set up by the explicit call below.
				viewPager = (ViewPager) findViewById(R.id.pager);
				if (viewPager != null) {
					mAdapter = new ViewPagerAdapter();
					viewPager.setAdapter(mAdapter);
					viewPager.setCurrentItem(currentPageIndex);
					viewPager.setOnPageChangeListener(this);
					setTopAndBottomContainers();
				}
				// With one page, ivArrayDotsPager stays null and onPageSelected skips repainting
				// the dots.
				if (mPagesCount > 1) {
					setupPagerIndidcatorDots();
				}

			}

		}

	}

	/**
	 * Wires a page list on the UI thread. Fast scroll is on only when the data both supports and
	 * enables it. Grouped or dimming lists lose their dividers and get bigPadding on the left and
	 * right. Taps and long presses are mapped back to chapter and index through the adapter row.
	 */
	private void setGenericListView(final int page, final ListView listView, final MergeAdapter adapter, final CachedViewData cachedViewData) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				if (listView != null && adapter != null && cachedViewData != null) {
					if (cachedViewData.supportFastScroll() && cachedViewData.isFastScrollEnabled()) {
						listView.setFastScrollEnabled(true);
					} else {
						listView.setFastScrollEnabled(false);
					}
					TViewStyle activityStyle = cachedViewData.getStyleType();
					if (activityStyle == TViewStyle.EVSGrouped ||
							cachedViewData.dimListWhenFiltering()) {
						listView.setDivider(null);
						listView.setClipToPadding(true);
						listView.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding),
								0, UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
					}

					registerForContextMenu(listView);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
							// Only rows whose adapter object is an Item are forwarded to onTap;
							// tapping any other row does nothing.
							Object objItem = (Object) adapter.getItem(position);
							if (objItem != null && objItem instanceof Item) {
								Item itemFObj = (Item) objItem;
								cachedViewData.onTap(itemFObj.chapter, itemFObj.index);
							}
						}

					});
					// Returning false lets the press go on to open the context menu registered
					// above, and returning true consumes it. For example, an item with 0 actions
					// returns true and shows no menu, but the selection fields are still
					// overwritten.
					listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
													   long id) {
							Object objItem = (Object) adapter.getItem(position);
							if (objItem != null && objItem instanceof Item) {
								Item itemFObj = (Item) objItem;
								selectedChapter = itemFObj.chapter;
								selectedItem = itemFObj.index;
								selectedCachedViewData = cachedViewData;
								// let the context menu open only when the item has actions
								if (cachedViewData != null &&
										cachedViewData.getItemActionsCount(selectedChapter,
												selectedItem) > 0) {
									return false;
								}
							}
							return true;
						}

					});
					setListScrollListener(listView, (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE));
				}
			}
		});
	}

	@Override
	public boolean isThemable() {
		return true;
	}


	/**
	 * Adds one entry per action of the long-pressed item. The menu id is the action id, so
	 * onContextItemSelected can pass it straight to didChooseAction. From KITKAT on, the label is
	 * passed through getLargeResizedText.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (selectedCachedViewData != null) {
			for (int i = 0; i < selectedCachedViewData.getItemActionsCount(selectedChapter, selectedItem); i++) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					menu.add(Menu.NONE, selectedCachedViewData.getItemActionId(selectedChapter, selectedItem, i), Menu.NONE, selectedCachedViewData.getItemActionLabel(selectedChapter, selectedItem, i));
				} else {
					menu.add(Menu.NONE, selectedCachedViewData.getItemActionId(selectedChapter, selectedItem, i), Menu.NONE,
							UIUtils.getLargeResizedText(selectedCachedViewData.getItemActionLabel(selectedChapter, selectedItem, i)));
				}
			}
		}
	}

	/**
	 * From KITKAT on, an action is accepted only when its title is a SpannableStringBuilder, which
	 * ties it to the resized labels added in onCreateContextMenu. Every other item falls through
	 * to super.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (selectedCachedViewData != null) {

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				if (selectedCachedViewData != null) {
					selectedCachedViewData.didChooseAction(selectedChapter, selectedItem, item.getItemId());
					return true;
				}
			} else {
				// on KITKAT and later the labels are added as resized spannable text
				if (selectedCachedViewData != null && item.getTitle() instanceof SpannableStringBuilder) {
					selectedCachedViewData.didChooseAction(selectedChapter, selectedItem, item.getItemId());
					return true;
				}
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * The body is empty and super is not called, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * The data object is unregistered, and the close notification is sent only when the inherited
	 * notifyCloseView() agrees. For each page, the static map and JNI_Callbacks entries are
	 * removed only while they still point at this activity and data. That way, a newer activity
	 * registered for the same view id keeps its entries.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		R66Log.debug(this, "GenericPagerActivity.onDestroy()");
		if (m_data != null) {
			R66Log.debug(this, "GenericPagerActivity.onDestroy(1)");
			m_data.unregisterPagerViewActivity(m_data.getViewId());
			if(notifyCloseView()){
				R66Log.debug(this, "GenericPagerActivity.onDestroy(2)");
				m_data.notifyCloseView();
			}
			int nPages = m_data.getPagesCount();
			for(int i = 0; i < nPages; i++) {
				CachedViewData cachedViewData = m_data.getCachedViewData(i);
				if(cachedViewData != null) {
					if (instancesMap.get(cachedViewData.getViewId()) == this) {
						instancesMap.remove(cachedViewData.getViewId());
					}
					if (cachedViewData == JNI_Callbacks.getCachedViewData(cachedViewData.getViewId())) {
						JNI_Callbacks.unregisterMapCachedViewData(cachedViewData.getViewId());
						JNI_Callbacks.unregisterMapCurrentAdapter(cachedViewData.getViewId());
					}
				}
			}
		}
		this.removeActivityFromStack(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

	}

	/**
	 * Out-of-range positions are ignored. Otherwise the data is told of the new page, the dots are
	 * repainted so only the current one uses the selected drawable, and the action bar is rebuilt
	 * for the page.
	 */
	@Override
	public void onPageSelected(int position) {
		if (position >= 0 && position < mPagesCount) {
			currentPageIndex = position;
			if(m_data != null) {
				m_data.didChangePage(currentPageIndex);
			}
			if (ivArrayDotsPager != null) {
				for (int i = 0; i < ivArrayDotsPager.length; i++) {
					if (i != currentPageIndex) {
						ivArrayDotsPager[i].setImageResource(R.drawable.tab_indicator_default);
					} else {
						ivArrayDotsPager[i].setImageResource(R.drawable.tab_indicator_selected);
					}
				}
			}
			setTopAndBottomContainers();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Serves the views built in onCreate. instantiateItem returns the view itself as the page key,
	 * so isViewFromObject is an identity check.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPagesCount;
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return container == ((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = null;
			if(position >= 0 && position < mPagesCount) {
				itemView = itemViews[position];
			}

			container.addView(itemView);

			return itemView;
		}

		/**
		 * The view is only detached here; it stays in itemViews with its list and adapter and is
		 * added again when the page comes back.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Adds one ImageView per page with 20-pixel margins on the left and right, marking the current
	 * page as selected. If the layout has no pager_dots view, ivArrayDotsPager stays null.
	 */
	private void setupPagerIndidcatorDots() {

		llPagerDots = (LinearLayout) findViewById(R.id.pager_dots);
		if (llPagerDots != null) {
			this.ivArrayDotsPager = new ImageView[this.mPagesCount];

			for (int i = 0; i < this.ivArrayDotsPager.length; i++) {
				this.ivArrayDotsPager[i] = new ImageView(this);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 0, 20, 0);
				this.ivArrayDotsPager[i].setLayoutParams(params);

				if (i == currentPageIndex) {
					ivArrayDotsPager[i].setImageResource(R.drawable.tab_indicator_selected);
				} else {
					ivArrayDotsPager[i].setImageResource(R.drawable.tab_indicator_default);
				}
				llPagerDots.addView(ivArrayDotsPager[i]);
				llPagerDots.bringToFront();
			}
		}
	}

	/**
	 * Returns null when no live activity has registered this view id.
	 */
	public static GenericPagerActivity getInstance(long viewId) {
		return instancesMap.get(viewId);
	}

	/**
	 * The page is found by object identity between the given data and each page's data; data that
	 * belongs to no page is ignored.
	 */
	public void reloadData(CachedViewData cachedViewData) {
		if(cachedViewData != null) {
			int pageIndex = -1;
			if(m_data != null) {
				for(int i = 0; i < this.mPagesCount; i++) {
					if(cachedViewData == m_data.getCachedViewData(i)) {
						pageIndex = i;
						break;
					}
				}
			}
			if(pageIndex >= 0) {
				ListView currentListView = mGenericLists[pageIndex];
				MergeAdapter currentAdapter = mAdapters[pageIndex];
				CachedViewData currentCachedViewData = cachedViewData;
				if (currentListView != null && currentAdapter != null && currentCachedViewData != null) {
					// build the new content in a temporary adapter, then move it into the current one
					MergeAdapter _adapter = new MergeAdapter();
					boolean isGroupedStyle = false;
					if (cachedViewData.getStyleType() == TViewStyle.EVSGrouped) {
						isGroupedStyle = true;
					}

					// One header adapter is added per chapter when its title is non-empty or the
					// style is grouped, followed by that chapter's CustomAdapter. For example,
					// non-grouped titles "A", "", "C" give five parts: header A, list 0, list 1,
					// header C, list 2.
					if (cachedViewData.getUpdatedData() != null) {
						for (int i = 0; i < cachedViewData.getUpdatedData().getChaptersCount(); i++) {
							CustomAdapter listadapter = new CustomAdapter(this, cachedViewData, i, false, isGroupedStyle, themeColorNight);
							String title = cachedViewData.getUpdatedData().getChapterTitle(i);
							if (title.length() > 0 || isGroupedStyle) {
								_adapter.addAdapter(new CustomHeaderAdapter(this, title, isGroupedStyle, cachedViewData, i));
							}
							_adapter.addAdapter(listadapter);

						}
					}
					// The MergeAdapter already attached to the list, and registered in
					// JNI_Callbacks, keeps its identity; only its parts are swapped. The pending
					// update is committed and cleared between emptying the adapter and refilling
					// it.
					currentAdapter.removeData();
					currentCachedViewData.updateCachedData(cachedViewData.getUpdatedData());
					currentCachedViewData.clearUpdatedData();
					currentAdapter.addAllData(_adapter);
					currentAdapter.notifyDataSetChanged();
					_adapter.removeData();
					refreshGenericListLayoutParams(currentCachedViewData);


				}
			}
		}
	}


	/**
	 * Hides the given page's top and bottom containers. The list is then aligned to both parent
	 * edges, so it spans the full height.
	 */
	private void refreshGenericListLayoutParams(CachedViewData cachedViewData) {
		// The page is found by object identity, falling back to the current page when the data is
		// not found.
		RelativeLayout.LayoutParams layoutParam;
		int page = currentPageIndex;
		for (int i = 0; i < mPagesCount; i++) {
			if (cachedViewData == m_data.getCachedViewData(i)) {
				page = i;
				break;
			}
		}

		// Both ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM end up on the same params.
		layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if(mGenericActivityTopContainer[page] != null) {
			mGenericActivityTopContainer[page].setVisibility(View.GONE);
		}

		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if(mGenericActivityBottomContainer[page] != null) {
			mGenericActivityBottomContainer[page].setVisibility(View.GONE);
		}
		if(mGenericLists[page] != null) {
			mGenericLists[page].setLayoutParams(layoutParam);
		}
	}

	/**
	 * Only the current page is handled. Its top container is hidden, and the action bar shows
	 * either a filter box or the page title.
	 */
	private void setTopAndBottomContainers() {
		if(m_data != null) {
			if (currentPageIndex >= 0 && currentPageIndex < mPagesCount) {
				CachedViewData cachedViewData = m_data.getCachedViewData(currentPageIndex);
				ListView currentListView = mGenericLists[currentPageIndex];
				if (cachedViewData != null && currentListView != null) {
					if (mGenericActivityTopContainer[currentPageIndex] != null) {
						mGenericActivityTopContainer[currentPageIndex].setVisibility(View.GONE);
					}

					// a filter box replaces the title in the action bar
					if (cachedViewData.supportsFiltering()) {
						String filterPlaceholder = cachedViewData.getFilter();
						String hintPlaceholder = cachedViewData.getFilterHint();
						boolean loadAsHint = false;

						// without a filter value, show the hint (or the title) as hint text
						if (filterPlaceholder == null || filterPlaceholder.isEmpty()) {
							filterPlaceholder = hintPlaceholder;
							if (filterPlaceholder == null || filterPlaceholder.isEmpty()) {
								filterPlaceholder = cachedViewData.getTitle();
							}
							loadAsHint = true;
						}
						EditText searchBoxET = addFitleringToActionBar(filterPlaceholder, loadAsHint, -1, hintPlaceholder);
						setTopFilterBar(searchBoxET, cachedViewData, currentListView);
					} else {
						addTitleToActionBar(cachedViewData.getTitle());
					}
				}
			}
		}
	}

	/**
	 * Listeners are attached on the UI thread to the EditText returned by addFitleringToActionBar.
	 */
	private void setTopFilterBar(final EditText searchBoxET, final CachedViewData cachedViewData, final ListView listView) {
		if (cachedViewData != null && listView != null && searchBoxET != null) {
			final EditText searchBox = searchBoxET;

			R66Application.getInstance().getUIHandler().post(new Runnable() {
				@Override
				public void run() {
					searchBox.setOnEditorActionListener(new OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							boolean isHandled = false;

							// An ENTER key event that is not a key-down is consumed without
							// action. Submit runs for IME_ACTION_SEARCH, for a null event, or for
							// an ENTER key-down. The keyboard is hidden only when
							// onPushKeyboardSubmitButton returns true.
							if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
								if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
									isHandled = true;
								}
							} else {
								if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
									if (cachedViewData != null) {
										if (cachedViewData.onPushKeyboardSubmitButton()) {
											InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
										}
										isHandled = true;
									}
								}
							}
							return isHandled;
						}
					});

					searchBox.addTextChangedListener(new TextWatcher() {
						// Only one notification is pending at a time; later edits just replace the
						// text it will send. For example, typing "c", "ca" and "cat" within 100 ms
						// sends one didChangeFilterValue("cat") 100 ms after the first keystroke.
						private TextChangeNotifier notifier = null;

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							if (notifier != null) {
								notifier.setCharSequence(s);
							} else {
								notifier = new TextChangeNotifier(s);
								notifier.start();
							}

							// The clear icon is shown only while there is text. With left-to-right
							// script, search sits on the left and clear on the right; otherwise
							// they swap sides.
							if (s != null && s.length() > 0) {
								if (UIUtils.IS_LTR_SCRIPT) {
									searchBoxET.setCompoundDrawablesWithIntrinsicBounds(R.drawable.r66_search, 0, R.drawable.r66_clear, 0);
								} else {
									searchBoxET.setCompoundDrawablesWithIntrinsicBounds(R.drawable.r66_clear, 0, R.drawable.r66_search, 0);
								}
							} else {
								if (UIUtils.IS_LTR_SCRIPT) {
									searchBoxET.setCompoundDrawablesWithIntrinsicBounds(R.drawable.r66_search, 0, 0, 0);
								} else {
									searchBoxET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.r66_search, 0);
								}
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							cachedViewData.stopImageLoader();
						}

						@Override
						public void afterTextChanged(Editable s) {
						}

						// Delays the filter notification so that quick successive edits are sent once
						class TextChangeNotifier implements Runnable {
							private CharSequence s;

							TextChangeNotifier(CharSequence s) {
								this.s = s;
							}

							public void setCharSequence(CharSequence s) {
								this.s = s;
							}

							public void run() {
								cachedViewData.didChangeFilterValue(s.toString());
								// Clearing the reference lets the next edit schedule a fresh
								// notification.
								notifier = null;
							}

							public void start() {
								R66Application.getInstance().getUIHandler().postDelayed(this, 100);
							}
						}

					});

					searchBox.setVisibility(View.VISIBLE);
					// Focus is requested only outside landscape, and the cursor is placed at the
					// end of any existing text.
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
						searchBox.requestFocus();
					}
					if (searchBox.getText() != null && !searchBox.getText().toString().isEmpty()) {
						searchBox.setSelection(searchBox.getText().length());
					}

					// a touch on the clear icon empties the search box
					searchBox.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// A touch down near the clear icon empties the box. With left-to-right
							// script, a width of 600 and an icon 40 wide, any x of 500 or more
							// counts; otherwise the test is x below 100 on the left icon. Emptying
							// the box runs onTextChanged, which hides the icon and schedules a
							// filter notification. Returning false keeps normal touch handling.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								Drawable[] compounds = searchBoxET.getCompoundDrawables();
								if (UIUtils.IS_LTR_SCRIPT) {
									if (compounds != null && compounds.length > 2 && compounds[2] != null &&
											compounds[2].getBounds() != null && event.getX() >=
											searchBoxET.getWidth() - (compounds[2].getBounds().width() * 2.5f)) {
										searchBoxET.setText("");
									}
								} else {
									if (compounds != null && compounds.length > 2 && compounds[0] != null &&
											compounds[0].getBounds() != null && event.getX() <
											(compounds[0].getBounds().width() * 2.5f)) {
										searchBoxET.setText("");
									}
								}
							}
							return false;
						}
					});

				}
			});
		}

	}

	/**
	 * The page index is range-checked, the data reloads the one item, and the page adapter is
	 * notified so the list redraws.
	 */
	public void didUpdateItemOnPage(int page, int chapter, int item) {
		if(m_data != null) {
			if(page >= 0 && page < mPagesCount) {
				CachedViewData cachedViewData = m_data.getCachedViewData(page);
				MergeAdapter adapter = mAdapters[page];
				if(cachedViewData != null && adapter != null) {
					cachedViewData.reloadItemData(chapter, item);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * This method and didChangeViewLayoutOnPage only ask the data to reload; unlike the item and
	 * chapter variants, they do not notify the adapter here.
	 */
	public void didUpdateAllItemsOnPage(int page) {
		if(m_data != null) {
			if(page >= 0 && page < mPagesCount) {
				CachedViewData cachedViewData = m_data.getCachedViewData(page);
				if(cachedViewData != null) {
					cachedViewData.reloadData();
				}
			}
		}
	}

	public void didUpdateItemProgressOnPage(int page, int chapter, int item, float progress) {
		if(m_data != null) {
			if(page >= 0 && page < mPagesCount) {
				CachedViewData cachedViewData = m_data.getCachedViewData(page);
				MergeAdapter adapter = mAdapters[page];
				if(cachedViewData != null && adapter != null) {
					cachedViewData.reloadItemProgress(chapter, item, progress);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void didUpdateFilterHintOnPage(int page) {
		if(m_data != null) {
			if(page >= 0 && page < mPagesCount) {
				CachedViewData cachedViewData = m_data.getCachedViewData(page);
				if(cachedViewData != null) {
					cachedViewData.didUpdateFilterHint();
				}
			}
		}
	}

	public void didUpdateChapterOnPage(int page, int chapter) {
		if(m_data != null) {
			if(page >= 0 && page < mPagesCount) {
				CachedViewData cachedViewData = m_data.getCachedViewData(page);
				MergeAdapter adapter = mAdapters[page];
				if(cachedViewData != null && adapter != null) {
					cachedViewData.reloadChapterData(chapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public void didChangeViewLayoutOnPage(int page) {
		if(m_data != null) {
			if(page >= 0 && page < mPagesCount) {
				CachedViewData cachedViewData = m_data.getCachedViewData(page);
				if(cachedViewData != null) {
					cachedViewData.reloadData();
				}
			}
		}
	}

	/**
	 * The adapter is set on the list again, then the first row whose Item matches both chapter and
	 * index is selected. The scan is linear in the row count, and nothing is selected when no row
	 * matches.
	 */
	public void didScrollPageTo(int page, int toChapterIndex, int toItemIndex) {
		if(m_data != null) {
			if(page >= 0 && page < mPagesCount) {
				if(mGenericLists[page] != null && mAdapters[page] != null) {
					mGenericLists[page].setAdapter(mAdapters[page]);
					for (int i = 0; i < mAdapters[page].getCount(); i++) {
						Object objItem = mAdapters[page].getItem(i);
						if (objItem instanceof Item && ((Item) objItem).chapter == toChapterIndex
								&& ((Item) objItem).index == toItemIndex) {
							mGenericLists[page].setSelection(i);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Does nothing without a pager. When the page differs from the current one, the ViewPager also
	 * reports it through onPageSelected, which notifies the data and repaints the dots.
	 */
	public void showPage(int page) {
		if(page >= 0 && page < mPagesCount) {
			if(viewPager != null) {
				currentPageIndex = page;
				viewPager.setCurrentItem(currentPageIndex);
				setTopAndBottomContainers();
			}
		}
	}
}
