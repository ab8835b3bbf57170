/*
 * Mirrors the state of a native search bar view on the Java side, keyed by a native view id.
 * Native code drives it through the private static callbacks: each one runs its work on the UI
 * thread, finds the SearchBarData in a shared static map, refreshes the cached data and then
 * notifies R66ActionBarData. loadItems pulls the filter text and icon, the route overview strings
 * and the button data through EngineCall wrappers, caches them as three ActionBarItem objects, and
 * sets m_bDataLoaded once it finishes. The getters return cached values once loaded and otherwise
 * ask native code directly. The didPush, didTap and didChange instance methods send user actions
 * back to native code by view id.
 */
package com.zenrelor.maps5.mvc;

import android.graphics.Bitmap;

import com.zenrelor.maps5.actionbar.data.ActionBarItem;
import com.zenrelor.maps5.actionbar.data.R66ActionBarData;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;

/**
 * Each instance registers itself by view id on construction and stays reachable by the native
 * callbacks until notifyCloseView removes it.
 */
public class SearchBarData {
	/**
	 * Maps a native view id to its SearchBarData, and every native callback finds its target here.
	 * A callback for an id that was never created, or was already closed, finds null and does
	 * nothing. Constructing a second instance for the same id replaces the first one, because
	 * HashMap.put overwrites the old entry.
	 */
	static HashMap<Long, SearchBarData> searchBarDataInstancesMap = 
			new HashMap<Long, SearchBarData>();
	/**
	 * Holds the most recently constructed instance, which the no-argument getInstance returns.
	 * notifyCloseView clears it only when the closed id matches, so once the newest view is closed
	 * this stays null even if older views remain in the map.
	 */
	static SearchBarData instance = null;
	
    private long m_viewId;
    
    private ActionBarItem m_rightItem;
    private ActionBarItem m_leftItem;
    private ActionBarItem m_searchItem;
    
    private String m_filterValue;
    private String m_filterHint;
    private Bitmap m_filterIcon;
    private int m_filterIconId;
    
    /**
     * loadItems sets this false at its start and true only after all three items are built. While
     * it is false, every getter skips the cached fields and queries native code.
     */
    private boolean m_bDataLoaded = false;
	/**
	 * When this is true, loadItems also fetches the via flag and the from, to and via strings.
	 * When it is false, those fields keep what they held before, which is null on the first load.
	 */
	private boolean m_hasRouteOverviewAppearance = false;
	private boolean m_hasVia = false;
    /**
     * Each route value is fetched in two parts. The boolean passed to the native getter picks the
     * part: true gives the first part and false the second.
     */
    private String m_fromValueFirstPart;
    private String m_fromValueSecondPart;
    private String m_toValueFirstPart;
    private String m_toValueSecondPart;
    private String m_viaValueFirstPart;
    private String m_viaValueSecondPart;
    
    /**
     * Pixel size for every native icon request made by loadItems and updateSearchItemIcon. The
     * fallback branches of the icon getters read the same UIUtils size directly.
     */
    private int m_width = UIUtils.IconSizes.actionBarIcon.size;
    private int m_height = UIUtils.IconSizes.actionBarIcon.size;
    
    public long getViewId() {
    	return m_viewId;
    }
    
    /**
     * The instance is registered in the map and in instance before loadItems runs. Native
     * callbacks can therefore reach it first, and its getters fall back to native queries because
     * m_bDataLoaded is still false.
     */
    public SearchBarData(long viewId) {
    	m_viewId = viewId;
    	searchBarDataInstancesMap.put(viewId, this);
    	
    	instance = this;
    }
    
    /**
     * Returns null for an id that was never created or has already been passed to notifyCloseView.
     */
    public static SearchBarData getInstance(long viewId) {
    	return searchBarDataInstancesMap.get(viewId);
    }
    
    public static SearchBarData getInstance() {
    	return instance;
    }
    
    public static int getInstancesCount() {
    	return searchBarDataInstancesMap.size();
    }
    
	/**
	 * Rebuilds all cached state inside one engine call: the filter icon, id, hint and value, the
	 * optional route strings, then the search item, right button and left button. createView and
	 * didUpdateAllButtons both call it. Each call creates new ActionBarItem objects instead of
	 * updating the old ones, so any reference kept from an earlier getSearchItem, getLeftItem or
	 * getRightItem call no longer reflects the bar.
	 */
	private void loadItems() {
        EngineCall<Void> call;
        call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
            	// Cleared first so that the flag is true only after every field below has been
            	// written. If an exception escapes partway through, it stays false and the getters
            	// keep querying native code.
            	m_bDataLoaded = false;
        		// Filter
            	m_filterIcon = UIUtils.createBitmap(jniGetFilterIcon(m_viewId, m_width, m_height),
        										m_width, m_height);
            	m_filterIconId = jniGetFilterIconId(m_viewId);
            	m_filterHint = jniGetFilterHint(m_viewId);
            	m_filterValue = jniGetFilterValue(m_viewId);
            	// Route overview appearance
            	m_hasRouteOverviewAppearance = jniHasRouteOverviewAppearance(m_viewId);
            	if (m_hasRouteOverviewAppearance) {
            		m_hasVia = jniHasVia(m_viewId);
            		m_fromValueFirstPart = jniGetFromValue(m_viewId, true);
            		m_fromValueSecondPart = jniGetFromValue(m_viewId, false);
            		m_toValueFirstPart = jniGetToValue(m_viewId, true);
            		m_toValueSecondPart = jniGetToValue(m_viewId, false);
            		m_viaValueFirstPart = jniGetViaValue(m_viewId, true);
            		m_viaValueSecondPart = jniGetViaValue(m_viewId, false);
            	}
            	
            	// Items are numbered in creation order: 0 for the search item, 1 for the right
            	// button and 2 for the left button.
            	int nextItemIndex = 0;
            	String searchValue = null;
            	boolean valueAsHint = true;
            	// A non-empty filter value becomes the label. Otherwise the hint is used and
            	// flagged as a hint, and a null value counts as empty. For example, value "" with
            	// hint "Search" gives the label "Search" with valueAsHint true, while value "cafe"
            	// gives "cafe" with valueAsHint false.
            	if ((m_filterValue != null) && (m_filterValue.length() > 0)) {
            		searchValue = m_filterValue;
            		valueAsHint = false;
            	} else {
            		searchValue = m_filterHint;
            	}
            	// Search Bar Panel Filter item
        		m_searchItem = new ActionBarItem(ActionBarItem.ActionBarItemType.SEARCH,
        									   	 R66ActionBarData.R66BarType.SEARCH,
        										 ActionBarItem.ActionBarItemPosition.UP,
        										 nextItemIndex,
												 searchValue, valueAsHint,
        										 null,
        										 false,
        										 false,
        										 true,
        										 false,
        										 m_viewId);
        		nextItemIndex++;
        		
        		// Right Button Action Bar item
        		String label = jniGetRightButtonLabel(m_viewId);
            	Bitmap icon = UIUtils.createBitmap(jniGetRightButtonIcon(m_viewId, m_width, m_height),
        										m_width, m_height);
        		boolean isEnabled = jniRightButtonIsEnabled(m_viewId);
        		m_rightItem = new ActionBarItem(ActionBarItem.ActionBarItemType.ACTION,
        										R66ActionBarData.R66BarType.SEARCH,
        										ActionBarItem.ActionBarItemPosition.UP,
        										nextItemIndex,
        										label, false,
        										icon,
        										true,
        										true,
        										isEnabled,
        										false,
        										m_viewId);
        		// The progress fields are set only when native code reports a progress bar.
        		// Otherwise the new item keeps whatever its constructor set.
        		if (jniRightButtonHasProgressBar(m_viewId)) {
        			m_rightItem.setHasProgressBar(true);
		        	m_rightItem.setProgressBarValue(jniGetRightButtonProgressValue(m_viewId));
		        	m_rightItem.setProgressBarIsVisible(jniRightButtonProgressBarIsVisible(m_viewId));
	        	}
        		nextItemIndex++;
        		
        		// Left Button ActionBar item
        		label = jniGetLeftButtonLabel(m_viewId);
            	icon = UIUtils.createBitmap(jniGetLeftButtonIcon(m_viewId, m_width, m_height),
					        					m_width, m_height);
        		isEnabled = jniLeftButtonIsEnabled(m_viewId);
        		// The left button uses position UP_LEFT, while the search item and the right
        		// button use UP.
        		m_leftItem = new ActionBarItem(ActionBarItem.ActionBarItemType.ACTION,
        										R66ActionBarData.R66BarType.SEARCH,
        										ActionBarItem.ActionBarItemPosition.UP_LEFT,
        										nextItemIndex,
        										label, false,
        										icon, true,
        										true,
        										isEnabled,
        										false,
        										m_viewId);
        		
        		m_bDataLoaded = true;
        		return null;
            }
        };
        call.execute();
    }
    
	/**
	 * Refreshes only the enabled flags of the existing left and right items from native code,
	 * leaving labels, icons and progress untouched. didUpdateAllButtonsStates uses it when no
	 * state string is supplied. An item that loadItems has not built yet is skipped.
	 */
	private void loadItemsStates() {
        EngineCall<Void> call;
        call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
            	// Left Button Action Bar item
            	if (m_leftItem != null) {
            		m_leftItem.setIsEnabled(jniLeftButtonIsEnabled(m_viewId));
            	}
        		
            	// Right Button Action Bar item
            	if (m_rightItem != null) {
            		m_rightItem.setIsEnabled(jniRightButtonIsEnabled(m_viewId));
            	}
            	
        		return null;
            }
        };
        call.execute();
    }
	
	// buttonsStates: one character per button ('1' = enabled), left button first, then right button
	private void loadItemsStates(String buttonsStates) {
		// A null or empty string changes nothing, and any character other than '1' disables a
		// button. For example, "10" enables the left button and disables the right. "1" enables
		// the left button and leaves the right one unchanged, because of the length check below.
		if ((buttonsStates != null) && (buttonsStates.length() > 0)) {
			// Left Button Action Bar item
        	if (m_leftItem != null) {
        		m_leftItem.setIsEnabled(buttonsStates.charAt(0) == '1');
        	}
    		
        	// Right Button Action Bar item
        	if ((m_rightItem != null) && (buttonsStates.length() > 1)) {
        		m_rightItem.setIsEnabled(buttonsStates.charAt(1) == '1');
        	}
		}
	}
	
	public ActionBarItem getSearchItem() {
		return m_searchItem;
	}
	
	public ActionBarItem getLeftItem() {
		return m_leftItem;
	}
	
	public ActionBarItem getRightItem() {
		return m_rightItem;
	}
	
	// Native methods
	public static native byte[] jniGetFilterIcon(long viewId, int width, int height);
	/**
	 * Each native getter takes the view id and returns the current value for that view; the icon
	 * getters return bytes that UIUtils.createBitmap turns into a bitmap of the requested size.
	 */
	public static native int jniGetFilterIconId(long viewId);
	public static native String jniGetFilterHint(long viewId);
	public static native String jniGetFilterValue(long viewId);
	// Route overview appearance
	public static native boolean jniHasRouteOverviewAppearance(long viewId);
	public static native boolean jniHasVia(long viewId);
    /**
     * The boolean selects the first (true) or second (false) part, matching the paired fields that
     * loadItems caches.
     */
    public static native String jniGetFromValue(long viewId, boolean isFirstPart);
    public static native String jniGetToValue(long viewId, boolean isFirstPart);
    public static native String jniGetViaValue(long viewId, boolean isFirstPart);
	
	/**
	 * These calls report user input from Java to the native layer, each identified by view id.
	 */
	public static native void jniDidChangeFilterValue(long viewId, String filterValue);
	public static native void jniDidTapFilter(long viewId);
	public static native void jniDidPushLeftButton(long viewId);
	public static native void jniDidPushRightButton(long viewId);
	public static native void jniDidPushPopupAction(long viewId, int actionIndex);
	
	public static native String jniGetLeftButtonLabel(long viewId);
	public static native String jniGetRightButtonLabel(long viewId);
	public static native byte[] jniGetLeftButtonIcon(long viewId, int width, int height);
	public static native byte[] jniGetRightButtonIcon(long viewId, int width, int height);
	public static native boolean jniLeftButtonIsEnabled(long viewId);
	public static native boolean jniRightButtonIsEnabled(long viewId);
	
	public static native boolean jniRightButtonHasProgressBar(long viewId);
	public static native float jniGetRightButtonProgressValue(long viewId);
	public static native boolean jniRightButtonProgressBarIsVisible(long viewId);
	
	/**
	 * Tells native code the view is closed; notifyCloseView calls it after unregistering the
	 * instance.
	 */
	public static native void jniNotifyCloseView(long viewId);
	
	// Methods called from the C++ layer
	private static void createView(final long viewId) {
		// Construction, loading and the R66ActionBarData call all run in that order in one posted
		// task. createNewSearchBar therefore receives an instance that is already registered, and
		// loaded unless loadItems threw.
		R66Application.getInstance().getUIHandler().post(
		    new Runnable() {    	
		        @Override
		        public void run() {
		        	SearchBarData searchBarData = new SearchBarData(viewId);
		        	searchBarData.loadItems();
		        	R66ActionBarData.createNewSearchBar(searchBarData);
		        }
		    }
		);
	}

	/**
	 * Only hides the bar. The instance stays in the map until notifyCloseView, so later callbacks
	 * for this id still reach it.
	 */
	private static void hideSearchBar(final long viewId) {
		R66Application.getInstance().getUIHandler().post(
				new Runnable() {    	
					@Override
					public void run() {
						R66Log.debug(SearchBarData.class, "SearchBarData.hideSearchBar(): m_viewId = " + viewId);
						SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
						if (searchBarData != null) {
							R66ActionBarData.hideSearchBar(searchBarData);
						}
					}
				}
				);
	}
	
	/**
	 * Re-reads the value and the hint from native code and relabels the existing search item,
	 * using the same value-or-hint rule as loadItems. It also updates the cached m_filterValue and
	 * m_filterHint, so getFilterValue and getFilterHint return the new text. Returns early if
	 * loadItems has not built the search item yet.
	 */
	private void updateSearchItemFilter() {
		if (m_searchItem == null) {
			return;
		}
		
        EngineCall<Void> call;
        call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
            	m_filterValue = jniGetFilterValue(m_viewId);
            	m_filterHint = jniGetFilterHint(m_viewId);
        		String searchValue = null;
            	boolean itemValueAsHint = true;
            	if ((m_filterValue != null) && (m_filterValue.length() > 0)) {
            		searchValue = m_filterValue;
            		itemValueAsHint = false;
            	} else {
            		searchValue = m_filterHint;
            	}
        		m_searchItem.setActionBarItemLabel(searchValue);
        		m_searchItem.setActionBarItemLabelAsHint(itemValueAsHint);
            	
        		return null;
            }
        };
        call.execute();
	}
	
	/**
	 * Re-fetches the filter icon bitmap and its id. The icon is applied after execute returns, and
	 * that line reads m_filterIcon, so it relies on callEngine having written the field by then.
	 */
	private void updateSearchItemIcon() {
		if (m_searchItem == null) {
			return;
		}
		
        EngineCall<Void> call;
        call = new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
            	m_filterIcon = UIUtils.createBitmap(jniGetFilterIcon(m_viewId, m_width, m_height),
        										m_width, m_height);
            	m_filterIconId = jniGetFilterIconId(m_viewId);
            	
        		return null;
            }
        };
        call.execute();
        m_searchItem.setActionBarItemIcon(m_filterIcon);
	}
	
	/**
	 * Native callback for a changed filter value. It runs through AppUtils.runOnUIThread, then
	 * relabels the search item and notifies R66ActionBarData. The instance overload that takes a
	 * String works the other way round, sending typed text from Java to native code.
	 */
	private static void didChangeFilterValue(final long viewId) {
		Runnable r = 
				new Runnable() {    	
					@Override
					public void run() {
						SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
						if (searchBarData != null) {
							searchBarData.updateSearchItemFilter();
							R66ActionBarData.getInstance().updateSearchBarActionSearch(searchBarData);
						}
					}
				};
		AppUtils.runOnUIThread(r);
	}
	
	/**
	 * Does the same work as the native filter-value callback above, since updateSearchItemFilter
	 * re-reads both the value and the hint.
	 */
	public static void didChangeHintValue(final long viewId) {
		Runnable r = 
				new Runnable() {    	
					@Override
					public void run() {
						SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
						if (searchBarData != null) {
							searchBarData.updateSearchItemFilter();
							R66ActionBarData.getInstance().updateSearchBarActionSearch(searchBarData);
						}
					}
				};
		AppUtils.runOnUIThread(r);
	}
	
	/**
	 * Refreshes the search item icon from native code, then notifies R66ActionBarData. It does
	 * nothing if the id is no longer in the map.
	 */
	private static void didUpdateFilterIcon(final long viewId) {
		Runnable r = 
				new Runnable() {    	
					@Override
					public void run() {
						SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
						if (searchBarData != null) {
							searchBarData.updateSearchItemIcon();
							R66ActionBarData.getInstance().didUpdateFilterIcon(searchBarData);
						}
					}
				};
				
		AppUtils.runOnUIThread(r);
	}
	
	/**
	 * Runs a full reload through loadItems, which replaces all three items before R66ActionBarData
	 * is told that the buttons were updated.
	 */
	private static void didUpdateAllButtons(final long viewId) {
		R66Log.debug(SearchBarData.class, "SearchBarData.didUpdateAllButtons(): m_viewId = " + viewId);
		R66Application.getInstance().getUIHandler().post(
				new Runnable() {    	
					@Override
					public void run() {
						SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
						if (searchBarData != null) {
							searchBarData.loadItems();
				        	R66ActionBarData.getInstance().searchBarAllButtonsUpdated(searchBarData);
						}
					}
				}
				);
	}
	
	/**
	 * A non-empty string sets the enabled flags directly, with no native round trip. A null or
	 * empty string falls back to querying native code once per button.
	 */
	private static void didUpdateAllButtonsStates(final long viewId, final String buttonsStates) {
		R66Log.debug(SearchBarData.class, "SearchBarData.didUpdateAllButtonsStates(): m_viewId = " + viewId);
		R66Application.getInstance().getUIHandler().post(
				new Runnable() {    	
					@Override
					public void run() {
						SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
						if (searchBarData != null) {
							if ((buttonsStates != null) && (buttonsStates.length() > 0)) {
					        	searchBarData.loadItemsStates(buttonsStates);
							} else {
								searchBarData.loadItemsStates();
							}
				        	R66ActionBarData.getInstance().searchBarAllButtonsStatesUpdated(searchBarData);
						}
					}
				}
				);
	}
	
	/**
	 * Unregisters the instance first, so any callback that runs after this point finds no entry
	 * and does nothing. Only then is native code told that the view is closed.
	 */
	public static void notifyCloseView(final long view_id) {
		searchBarDataInstancesMap.remove(view_id);
		if ((instance != null) && (instance.m_viewId == view_id)) {
			instance = null;
		}
		// Call native method
        EngineCall<Void> call =
                new EngineCall<Void>() {
                    @Override
                    protected Void callEngine() {
                    	jniNotifyCloseView(view_id);
                        return null;
                    }
                };
        call.execute();
	}
	
	/**
	 * Forwards the left button press to native code by view id. No cached item state changes here.
	 */
	public void didPushLeftButton() {
		R66Log.debug(this, "SearchBarData.didPushLeftButton()");
        EngineCall<Void> call =
                new EngineCall<Void>() {
                    @Override
                    protected Void callEngine() {
                    	jniDidPushLeftButton(m_viewId);
                        return null;
                    }
                };
        call.execute();
	}
	
	/**
	 * Forwards the right button press to native code. Enabled flags and progress change only when
	 * a native callback updates them.
	 */
	public void didPushRightButton() {
		// Call native method
        EngineCall<Void> call =
                new EngineCall<Void>() {
                    @Override
                    protected Void callEngine() {
                    	jniDidPushRightButton(m_viewId);
                        return null;
                    }
                };
        call.execute();
	}
	
	/**
	 * Forwards a tap on the filter field to native code, leaving the cached search item unchanged.
	 */
	public void didTapFilter() {
		// Call native method
        EngineCall<Void> call =
                new EngineCall<Void>() {
                    @Override
                    protected Void callEngine() {
                    	jniDidTapFilter(m_viewId);
                        return null;
                    }
                };
        call.execute();
	}
	
	/**
	 * Sends the typed text to native code without updating m_filterValue. The cache changes only
	 * when native code calls back and updateSearchItemFilter re-reads the value.
	 */
	public void didChangeFilterValue(final String newString) {
		// Call native method
        EngineCall<Void> call =
                new EngineCall<Void>() {
                    @Override
                    protected Void callEngine() {
                    	jniDidChangeFilterValue(m_viewId, newString);
                        return null;
                    }
                };
        call.execute();
	}
	
	/**
	 * Logs the index and passes it to native code unchanged; no range check is done on the Java
	 * side.
	 */
	public void didPushPopupAction(final int actionIndex) {
		R66Log.debug(this, "SearchBarData.didPushPopupAction(): index = " + actionIndex);
		// Call native method
        EngineCall<Void> call =
                new EngineCall<Void>() {
                    @Override
                    protected Void callEngine() {
                    	jniDidPushPopupAction(m_viewId, actionIndex);
                        return null;
                    }
                };
        call.execute();
	}
	
	/**
	 * Once loaded, returns the icon cached in the left item. Otherwise it fetches bytes from
	 * native code at the action bar icon size and decodes them without caching, so each call
	 * before loading crosses into native code again.
	 */
	public Bitmap getLeftButtonIcon() {
		Bitmap leftButtonIcon;
		if (m_bDataLoaded && (m_leftItem != null)) {
			leftButtonIcon = m_leftItem.getActionBarItemIcon();
		} else {
            final int width = UIUtils.IconSizes.actionBarIcon.size;
            final int height = UIUtils.IconSizes.actionBarIcon.size;
	        EngineCall<byte[]> call = new EngineCall<byte[]>() {
	            @Override
	            protected byte[] callEngine() {	
	                return jniGetLeftButtonIcon(m_viewId, width, height);
	            }
	        };
	        byte[] img = call.execute();
	        leftButtonIcon = UIUtils.createBitmap(img, width, height);
		}
		return leftButtonIcon;
	}
	
	/**
	 * Follows the same cached-or-native rule as getLeftButtonIcon, using the right item.
	 */
	public Bitmap getRightButtonIcon() {
		Bitmap rightButtonIcon;
		if (m_bDataLoaded && (m_rightItem != null)) {
			rightButtonIcon = m_rightItem.getActionBarItemIcon();
		} else {
            final int width = UIUtils.IconSizes.actionBarIcon.size;
            final int height = UIUtils.IconSizes.actionBarIcon.size;
	        EngineCall<byte[]> call = new EngineCall<byte[]>() {
	            @Override
	            protected byte[] callEngine() {	
	                return jniGetRightButtonIcon(m_viewId, width, height);
	            }
	        };
	        byte[] img = call.execute();
	        rightButtonIcon = UIUtils.createBitmap(img, width, height);
		}
		return rightButtonIcon;
	}
	
	/**
	 * Unlike the button getters, this checks only m_bDataLoaded, because the filter fields are
	 * plain members rather than parts of an item.
	 */
	public Bitmap getFilterIcon() {
		Bitmap filterIcon;
		if (m_bDataLoaded) {
			filterIcon = m_filterIcon;
		} else {
            final int width = UIUtils.IconSizes.actionBarIcon.size;
            final int height = UIUtils.IconSizes.actionBarIcon.size;
	        EngineCall<byte[]> call = new EngineCall<byte[]>() {
	            @Override
	            protected byte[] callEngine() {	
	                return jniGetFilterIcon(m_viewId, width, height);
	            }
	        };
	        byte[] img = call.execute();
	        filterIcon = UIUtils.createBitmap(img, width, height);
		}
		return filterIcon;
	}
	
	/**
	 * Once loaded, returns the id cached by loadItems or updateSearchItemIcon. Otherwise it
	 * unboxes the Integer returned by the engine call.
	 */
	public int getFilterIconId() {
		int filterIconId;
		if (m_bDataLoaded) {
			filterIconId = m_filterIconId;
		} else {
	        EngineCall<Integer> call = new EngineCall<Integer>() {
	            @Override
	            protected Integer callEngine() {	
	                return jniGetFilterIconId(m_viewId);
	            }
	        };
	        filterIconId = call.execute();
		}
		return filterIconId;
	}
	
	/**
	 * Once loaded, returns the hint last read by loadItems or updateSearchItemFilter, which may be
	 * the text currently shown as the search label.
	 */
	public String getFilterHint() {
		String filterHint;
		if (m_bDataLoaded) {
			filterHint = m_filterHint;
		} else {
	        EngineCall<String> call = new EngineCall<String>() {
	            @Override
	            protected String callEngine() {	
	                return jniGetFilterHint(m_viewId);
	            }
	        };
	        filterHint = call.execute();
		}
		return filterHint;
	}
	
	/**
	 * Returns the label kept in the right item, which only loadItems sets for buttons. Before
	 * loading, it asks native code each time.
	 */
	public String getRightButtonLabel() {
		String rightButtonLabel;
		if (m_bDataLoaded && (m_rightItem != null)) {
			rightButtonLabel = m_rightItem.getActionBarItemLabel();
		} else {
	        EngineCall<String> call = new EngineCall<String>() {
	            @Override
	            protected String callEngine() {	
	                return jniGetRightButtonLabel(m_viewId);
	            }
	        };
	        rightButtonLabel = call.execute();
		}
		return rightButtonLabel;
	}
	
	public String getLeftButtonLabel() {
		String leftButtonLabel;
		if (m_bDataLoaded && (m_leftItem != null)) {
			leftButtonLabel = m_leftItem.getActionBarItemLabel();
		} else {
	        EngineCall<String> call = new EngineCall<String>() {
	            @Override
	            protected String callEngine() {	
	                return jniGetLeftButtonLabel(m_viewId);
	            }
	        };
	        leftButtonLabel = call.execute();
		}
		return leftButtonLabel;
	}
	
	public String getFilterValue() {
		String filterValue;
		if (m_bDataLoaded) {
			filterValue = m_filterValue;
		} else {
	        EngineCall<String> call = new EngineCall<String>() {
	            @Override
	            protected String callEngine() {	
	                return jniGetFilterValue(m_viewId);
	            }
	        };
	        filterValue = call.execute();
		}
		return filterValue;
	}
	
	public boolean hasRouteOverviewAppearance() {
		boolean hasRouteOverviewAppearance;
		if (m_bDataLoaded) {
			hasRouteOverviewAppearance = m_hasRouteOverviewAppearance;
		} else {
	        EngineCall<Boolean> call = new EngineCall<Boolean>() {
	            @Override
	            protected Boolean callEngine() {	
	                return jniHasRouteOverviewAppearance(m_viewId);
	            }
	        };
	        hasRouteOverviewAppearance = call.execute();
		}
		return hasRouteOverviewAppearance;
	}
	
	public boolean hasVia() {
		boolean hasVia;
		if (m_bDataLoaded) {
			hasVia = m_hasVia;
		} else {
	        EngineCall<Boolean> call = new EngineCall<Boolean>() {
	            @Override
	            protected Boolean callEngine() {	
	                return jniHasVia(m_viewId);
	            }
	        };
	        hasVia = call.execute();
		}
		return hasVia;
	}
	    
	/**
	 * firstPart selects the cached first or second field. These fields are filled only when route
	 * overview appearance was reported, so after a load without it they hold earlier values or
	 * null. getToValue and getViaValue follow the same rule.
	 */
	public String getFromValue(final boolean firstPart) {
		String fromValue;
		if (m_bDataLoaded) {
			fromValue = firstPart ? m_fromValueFirstPart : m_fromValueSecondPart;
		} else {
	        EngineCall<String> call = new EngineCall<String>() {
	            @Override
	            protected String callEngine() {	
	                return jniGetFromValue(m_viewId, firstPart);
	            }
	        };
	        fromValue = call.execute();
		}
		return fromValue;
	}
	    
	public String getToValue(final boolean firstPart) {
		String toValue;
		if (m_bDataLoaded) {
			toValue = firstPart ? m_toValueFirstPart : m_toValueSecondPart;
		} else {
	        EngineCall<String> call = new EngineCall<String>() {
	            @Override
	            protected String callEngine() {	
	                return jniGetToValue(m_viewId, firstPart);
	            }
	        };
	        toValue = call.execute();
		}
		return toValue;
	}
	    
	public String getViaValue(final boolean firstPart) {
		String viaValue;
		if (m_bDataLoaded) {
			viaValue = firstPart ? m_viaValueFirstPart : m_viaValueSecondPart;
		} else {
	        EngineCall<String> call = new EngineCall<String>() {
	            @Override
	            protected String callEngine() {	
	                return jniGetViaValue(m_viewId, firstPart);
	            }
	        };
	        viaValue = call.execute();
		}
		return viaValue;
	}
	
	/**
	 * Returns the item's flag, which loadItemsStates or didUpdateAllButtonsStates may have changed
	 * since the last loadItems.
	 */
	public boolean leftButtonIsEnabled() {
		boolean leftButtonIsEnabled;
		if (m_bDataLoaded && (m_leftItem != null)) {
			leftButtonIsEnabled = m_leftItem.isActionBarItemEnabled();
		} else {
	        EngineCall<Boolean> call = new EngineCall<Boolean>() {
	            @Override
	            protected Boolean callEngine() {	
	                return jniLeftButtonIsEnabled(m_viewId);
	            }
	        };
	        leftButtonIsEnabled = call.execute();
		}
		return leftButtonIsEnabled;
	}
	
	public boolean rightButtonIsEnabled() {
		boolean rightButtonIsEnabled;
		if (m_bDataLoaded && (m_rightItem != null)) {
			rightButtonIsEnabled = m_rightItem.isActionBarItemEnabled();
		} else {
	        EngineCall<Boolean> call = new EngineCall<Boolean>() {
	            @Override
	            protected Boolean callEngine() {	
	                return jniRightButtonIsEnabled(m_viewId);
	            }
	        };
	        rightButtonIsEnabled = call.execute();
		}
		return rightButtonIsEnabled;
	}
	
	/**
	 * Returns the flag that loadItems set from native code. Progress callbacks never change it.
	 */
	public boolean rightButtonHasProgressBar() {
		boolean rightButtonHasProgressBar;
		if (m_bDataLoaded && (m_rightItem != null)) {
			rightButtonHasProgressBar = m_rightItem.hasProgressBar();
		} else {
	        EngineCall<Boolean> call = new EngineCall<Boolean>() {
	            @Override
	            protected Boolean callEngine() {	
	                return jniRightButtonHasProgressBar(m_viewId);
	            }
	        };
	        rightButtonHasProgressBar = call.execute();
		}
		return rightButtonHasProgressBar;
	}
	
	/**
	 * Returns the visibility last written by loadItems or by didUpdateRightButtonProgressValue.
	 */
	public boolean rightButtonProgressBarIsVisible() {
		boolean rightButtonProgressBarIsVisible;
		if (m_bDataLoaded && (m_rightItem != null)) {
			rightButtonProgressBarIsVisible = m_rightItem.progressBarIsVisible();
		} else {
			// Call native method
	        EngineCall<Boolean> call = new EngineCall<Boolean>() {
	            @Override
	            protected Boolean callEngine() {	
	                return jniRightButtonProgressBarIsVisible(m_viewId);
	            }
	        };
	        rightButtonProgressBarIsVisible = call.execute();
		}
		return rightButtonProgressBarIsVisible;
	}
	
	/**
	 * Returns a boxed Float. The cached branch wraps the item's float, and the other branch
	 * returns the engine call's boxed result.
	 */
	public Float getRightButtonProgressValue() {
		Float rightButtonProgressValue;
		if (m_bDataLoaded && (m_rightItem != null)) {
			rightButtonProgressValue = new Float(m_rightItem.getProgressBarValue());
		} else {
			// Call native method
	        EngineCall<Float> call = new EngineCall<Float>() {
	            @Override
	            protected Float callEngine() {	
	                return jniGetRightButtonProgressValue(m_viewId);
	            }
	        };
	        rightButtonProgressValue = call.execute();
		}
		return rightButtonProgressValue;
	}
	
	/**
	 * Writes visibility and value straight into the cached right item without asking native code,
	 * then notifies R66ActionBarData. Nothing happens if the view is unknown or its right item is
	 * not built yet. hasProgressBar is left alone, so rightButtonHasProgressBar still reports what
	 * loadItems found.
	 */
	private static void didUpdateRightButtonProgressValue(final long viewId, 
			final float progressValue, 
			final boolean progressBarIsVisible) {
        R66Application.getInstance().getUIHandler().post(
	    	    new Runnable() {    	
	    	        @Override
	    	        public void run() {
	    	        	// Update the value of the right button progress bar,
	    	        	// assuming it has one
	    				SearchBarData searchBarData = searchBarDataInstancesMap.get(viewId);
	    				if ((searchBarData != null) && (searchBarData.m_rightItem != null)) {
	    					searchBarData.m_rightItem.setProgressBarIsVisible(
	    						progressBarIsVisible);
	    					searchBarData.m_rightItem.setProgressBarValue(
            						progressValue);
	    					R66ActionBarData.getInstance().
	    							didUpdateSearchBarRightButtonProgressValue(searchBarData);
	    				}
	    	        }
	    	    }
	    	    );
	}
	
}
