/*
 * Keeps one shared action-bar model built from search-bar and toolbar data objects: display flags,
 * a left/right/justify alignment per bar, and one flat list of items, each tagged with its bar
 * type and source view id. The static create and hide methods lazily create the shared instance
 * and fill or prune the item list by view id. All of them except createNewSearchBar then notify
 * the static listener list. Every count and indexed lookup rescans the flat list, filtering by
 * item type and position, so indexes always follow insertion order. The class is also its own
 * R66ActionBarListener, routing clicks and filter edits back to SearchBarData or ToolBarData.
 */
package com.zenrelor.maps5.actionbar.data;

import android.graphics.Bitmap;

import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.mvc.SearchBarData;
import com.zenrelor.maps5.mvc.ToolBarData;

import java.util.ArrayList;

public class R66ActionBarData implements R66ActionBarListener {	
	public static final String TAG = "R66ActionBar";
	
	private R66ActionBarType mActionBarType;	
	private R66ActionBarNavigationType mActionBarNavigationType;
	/**
	 * Toolbars at placement 0 write the top alignment and all other placements write the bottom
	 * one; search bars always set the top alignment to ERight.
	 */
	private R66ActionBarItemsAlignment mTopActionBarItemsAlignment, mBottomActionBarItemsAlignment;
	
	private boolean mActionBarEnabled, mActionBarOverlayMode, mActionBarHomeEnabled, mActionBarHomeAsUpEnabled, mActionBarTitleEnabled, mActionBarPartialTransparent;
	private boolean mActionBarHasCenterSwitchAction;
	private int mActionBarCenterActionsCount;	
	/**
	 * Both constructors reset this to 0; nothing in this class changes it except the setter.
	 */
	private int listNavigationSelectedItem;	
	/**
	 * Stays null until the first addActionBarItem, and getActionBarItemsCount treats null as 0
	 * items. Null entries may be stored, and every read below skips them. Search and toolbar items
	 * share this one list, told apart by bar type and view id.
	 */
	private ArrayList<ActionBarItem> mActionBarItems;	
	/**
	 * Public and lazily created by getInstance and by both create methods; destroy empties it but
	 * never resets it to null.
	 */
	public static R66ActionBarData instance;
	
	/**
	 * Static, so it is shared by every instance; it stays null until the first registration, which
	 * is why each notify loop checks it first.
	 */
	private static ArrayList<OnUpdateActionBarListener> updateActionBarListener;
	
	public final static String ACTION_BAR_STATE = "r66.actionbar.state";	
	/**
	 * When forceActionBar is true, each create method re-enables the bar after adding items, even
	 * if a hide had disabled it.
	 */
	public static boolean forceActionBar = true, defaultActionBar = false;
	
    /**
     * A null argument does nothing, not even creating the instance. addSearchBarItems replaces
     * every current item, toolbar ones included, and unlike the toolbar path no listener is
     * notified here.
     */
    public static void createNewSearchBar(SearchBarData searchBarData) {
    	if (searchBarData != null) {
		    R66Log.debug(R66ActionBarData.class, "R66ActionBarData.createNewSearchBar(): id = " + searchBarData.getViewId());
    		if(instance == null) {
		    	instance = new R66ActionBarData();
		    }
		    instance.setActionBarTitleEnabled(false);
		    instance.addSearchBarItems(searchBarData);
		    if(forceActionBar) {
		    	instance.setActionBarEnabled(true);
		    }
    	}
	}
    
    /**
     * Only a top toolbar (placement 0) clears the existing items; other placements append their
     * buttons after what is already there. Listeners are told after the bar is enabled, so they
     * read the final state.
     */
    public static void createNewToolbarBar(ToolBarData toolBarData) {
    	if (toolBarData != null) {
		    R66Log.debug(R66ActionBarData.class, "R66ActionBarData.createNewToolbarBar(): id = " + toolBarData.getViewId());
    		if(instance == null) {
		    	instance = new R66ActionBarData();
		    }
		    instance.setActionBarTitleEnabled(false);
		    instance.addToolBarItems(toolBarData);
		    if(forceActionBar) {
		    	instance.setActionBarEnabled(true);
		    }
		    // Null listener entries are skipped instead of being removed.
		    if(updateActionBarListener != null) {
		    	for(int i = 0; i < updateActionBarListener.size(); i++) {
		    		if(updateActionBarListener.get(i) != null) {
		    			updateActionBarListener.get(i).onActionBarUpdated();
		    		}
		    	}
		    }
    	}
	}

    /**
     * Disables the whole bar before dropping the search items, so listeners see a disabled bar
     * with those items already gone.
     */
    public static void hideSearchBar(SearchBarData searchBarData) {
    	if(instance != null && searchBarData != null) {
		    R66Log.debug(R66ActionBarData.class, "R66ActionBarData.hideSearchBar(): id = " + searchBarData.getViewId());
		    instance.setActionBarEnabled(false);
		    R66ActionBarData.destroySearchBar(searchBarData);
		    if(updateActionBarListener != null) {
		    	for(int i = 0; i < updateActionBarListener.size(); i++) {
		    		if(updateActionBarListener.get(i) != null) {
		    			updateActionBarListener.get(i).onActionBarUpdated();
		    		}
		    	}
		    }
    	}
	}
    
    /**
     * Items are removed before ToolBarData is told the view closed, and listeners run last, so all
     * of them see a list without this toolbar's items.
     */
    public static void hideToolBar(ToolBarData toolBarData) {
    	if(toolBarData != null && instance != null) {
			final long id = toolBarData.getViewId();
		    R66Log.debug(R66ActionBarData.class, "R66ActionBarData.hideToolBar(): id = " + id);
			// placement 0 is the top bar
			if(toolBarData.getPlacement() == 0) {
				// A bottom toolbar leaves the bar enabled, since other items may still be on
				// screen.
				instance.setActionBarEnabled(false);
			}
			instance.removeActionBarData(id);
			ToolBarData.notifyCloseView(id);
		    if(updateActionBarListener != null) {
		    	for(int i = 0; i < updateActionBarListener.size(); i++) {
		    		if(updateActionBarListener.get(i) != null) {
		    			updateActionBarListener.get(i).onActionBarUpdated();
		    		}
		    	}
		    }
    	}
	}

    /**
     * Re-checks both nulls because it reads the shared instance directly. It removes every item
     * carrying the search bar's view id, then reports the close.
     */
    private static void destroySearchBar(SearchBarData searchBarData) {	    
		R66Log.debug(R66ActionBarData.class, "R66ActionBarData.destroySearchBar(): destroy search bar");
	    if (instance != null && searchBarData != null) {
	    	instance.removeActionBarData(searchBarData.getViewId());
		    SearchBarData.notifyCloseView(searchBarData.getViewId());
	    }
	}
    
	/**
	 * Lazily creates the instance with the default constructor, so the first caller gets the
	 * defaults set there.
	 */
	public static R66ActionBarData getInstance() {
	    if(instance == null) {
	    	instance = new R66ActionBarData();
	    }
	    return instance;
	}
	
	/**
	 * Defaults: split bar, standard navigation, right alignment on both bars, enabled, overlay,
	 * home shown, home-as-up off, title shown, partially transparent. The center-switch flag and
	 * center count keep Java's false and 0.
	 */
	public R66ActionBarData() {		
		mActionBarType = R66ActionBarType.SPLIT;
		mActionBarNavigationType = R66ActionBarNavigationType.STANDARD;
		mTopActionBarItemsAlignment = R66ActionBarItemsAlignment.ERight;
		mBottomActionBarItemsAlignment = R66ActionBarItemsAlignment.ERight;
		mActionBarEnabled = true;
		mActionBarOverlayMode = true;
		mActionBarHomeEnabled = true;
		mActionBarHomeAsUpEnabled = false;
		mActionBarTitleEnabled = true;
		mActionBarPartialTransparent = true;		
		listNavigationSelectedItem = 0;
	}
	
	/**
	 * One alignment argument sets both the top and the bottom alignment.
	 */
	public R66ActionBarData(R66ActionBarType actionBarType, R66ActionBarNavigationType actionBarNavigationType, R66ActionBarItemsAlignment actionBarItemsAlignment,
                            boolean actionBarEnabled, boolean actionBarOverlayMode, boolean actionBarHomeEnabled, boolean actionBarHomeAsUpEnabled, boolean actionBarTitleEnabled,
                            boolean actionBarPartialTransparent) {
		mActionBarType = actionBarType;
		mActionBarNavigationType = actionBarNavigationType;
		mTopActionBarItemsAlignment = actionBarItemsAlignment;
		mBottomActionBarItemsAlignment = actionBarItemsAlignment;		
		mActionBarEnabled = actionBarEnabled;
		mActionBarOverlayMode = actionBarOverlayMode;
		mActionBarHomeEnabled = actionBarHomeEnabled;
		mActionBarHomeAsUpEnabled = actionBarHomeAsUpEnabled;
		mActionBarTitleEnabled = actionBarTitleEnabled;
		mActionBarPartialTransparent = actionBarPartialTransparent;		
		listNavigationSelectedItem = 0;
	}
	
	public R66ActionBarType getR66ActionBarType() {
		return mActionBarType;
	}
	
	public void setR66ActionBarType(R66ActionBarType actionBarType) {
		mActionBarType = actionBarType;
	}
	
	public R66ActionBarNavigationType getR66ActionBarNavigationType() {
		return mActionBarNavigationType;
	}
	
	public void setR66ActionBarNavigationType(R66ActionBarNavigationType actionBarNavigationType) {
		mActionBarNavigationType = actionBarNavigationType;					
	}
	
	/**
	 * True selects the top bar's alignment, false the bottom one.
	 */
	public R66ActionBarItemsAlignment getR66ActionBarItemsAlignment(final boolean bTopBar) {
		return bTopBar ? mTopActionBarItemsAlignment : mBottomActionBarItemsAlignment;
	}
	
	public void setR66ActionBarItemsAlignment(R66ActionBarItemsAlignment actionBarItemsAlignment, final boolean bTopBar) {
		if(bTopBar) {
			mTopActionBarItemsAlignment = actionBarItemsAlignment;	
		} else {
			mBottomActionBarItemsAlignment = actionBarItemsAlignment;
		}
	}
	
	public boolean isActionBarEnabled() {
		return mActionBarEnabled;
	}
	
	public void setActionBarEnabled(boolean actionBarEnabled) {
		mActionBarEnabled = actionBarEnabled;		
	}
	
	public boolean isActionBarTitleEnabled() {
		return mActionBarTitleEnabled;
	}
	
	public void setActionBarTitleEnabled(boolean actionBarTitleEnabled) {
		mActionBarTitleEnabled = actionBarTitleEnabled;		
	}
	
	public boolean isActionBarHomeEnabled() {
		return mActionBarHomeEnabled;
	}
	
	public void setActionBarHomeEnabled(boolean actionBarHomeEnabled) {
		mActionBarHomeEnabled = actionBarHomeEnabled;		
	}
	
	public boolean isActionBarHomeAsUpEnabled() {
		return mActionBarHomeAsUpEnabled;
	}
	
	public void setActionBarHomeAsUpEnabled(boolean actionBarHomeAsUpEnabled) {
		mActionBarHomeAsUpEnabled = actionBarHomeAsUpEnabled;		
	}
	
	public boolean isActionBarInOverlayMode() {
		return mActionBarOverlayMode;
	}
	
	public void setActionBarOverlayMode(boolean actionBarOverlayMode) {
		mActionBarOverlayMode = actionBarOverlayMode;		
	}

	public boolean isActionBarPartialTransparent() {
		return mActionBarPartialTransparent;
	}
	
	public void setActionBarPartialTransparent(boolean actionBarPartialTransparent) {
		mActionBarPartialTransparent = actionBarPartialTransparent;		
	}
	
	public boolean actionBarHasCenterSwitchAction() {
		return mActionBarHasCenterSwitchAction;
	}
	
	public void setActionBarHasCenterSwitchAction(boolean actionBarHasCenterSwitchAction) {
		mActionBarHasCenterSwitchAction = actionBarHasCenterSwitchAction;		
	}
	
	public int getActionBarCenterActionsCount() {
		return mActionBarCenterActionsCount;
	}
	
	public void setActionBarCenterActionsCount(int actionBarCenterActionsCount) {
		mActionBarCenterActionsCount = actionBarCenterActionsCount;		
	}
	
	/**
	 * Returns this because the class handles its own item clicks and value changes.
	 */
	public R66ActionBarListener getR66ActionBarListener() {
		return this;
	}
	
	/* **************** individual action bars items **************** */
			
	public void addActionBarItem(ActionBarItem actionBarItem) {
		// Creates the list on first use; a null item is appended as given.
		if(mActionBarItems == null) {
			mActionBarItems = new ArrayList<ActionBarItem>();
		}
		mActionBarItems.add(actionBarItem);		
	}
	
	public int getListNavigationSelectedItem() {
		return listNavigationSelectedItem;
	}
	
	public void setListNavigationSelectedItem(int listNavigationSelectedItem) {
		this.listNavigationSelectedItem = listNavigationSelectedItem;
	}

	/**
	 * Before clearing, sends one close notice per run of items from the same view. Only the last
	 * id seen per bar type is remembered, so toolbar view ids 5, 5, 7 send 5 then 7, but 5, 7, 5
	 * send 5 three times in all. The list object is kept and emptied, not set to null.
	 */
	public void removeAllActionBarItems() {
		if(mActionBarItems != null) {
			long view_id_search = -1;
			long view_id_toolbar = -1;
			for(int i = 0; i < mActionBarItems.size(); i++) {
				final ActionBarItem actionBarItem = mActionBarItems.get(i);
				if(actionBarItem != null) {
					if(actionBarItem.getActionBarItemBarType() == R66BarType.SEARCH && actionBarItem.getViewId() != view_id_search) {
						view_id_search = actionBarItem.getViewId();
                        SearchBarData.notifyCloseView(view_id_search);
					} else if(actionBarItem.getActionBarItemBarType() == R66BarType.TOOLBAR && actionBarItem.getViewId() != view_id_toolbar) {
						view_id_toolbar = actionBarItem.getViewId();
                        ToolBarData.notifyCloseView(view_id_toolbar);
					}
				}
			}
			mActionBarItems.clear();
		}
	}
	
	/**
	 * True as soon as any stored item has the SEARCH item type, whatever its position or collapsed
	 * state.
	 */
	public boolean isActionBarSearchEnabled() {
		for(int i = 0; i < getActionBarItemsCount(); i++) {
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.SEARCH) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Needs one item that is both SEARCH-typed and collapsed; no search item at all also gives
	 * false.
	 */
	public boolean isActionBarSearchCollapsed() {
		for(int i = 0; i < getActionBarItemsCount(); i++) {
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.SEARCH && getActionBarItem(i).isActionBarItemCollapsed()) {
				return true;
			}
		}
		
		return false;
	}	
	
	/**
	 * The bottom bar counts as visible only when at least one ACTION item sits at the DOWN
	 * position.
	 */
	public boolean isActionBarBottomVisible() {
		return getActionBarActionDownItemsCount() > 0;
	}

	/**
	 * Returns null for a missing list or an out-of-range index instead of throwing.
	 */
	public ActionBarItem getActionBarItem(int index) {
		if(mActionBarItems == null || index < 0 || index >= getActionBarItemsCount()) {
			return null;
		}
		return mActionBarItems.get(index);
	}
	
	/**
	 * The index counts only ACTION items, in list order. With [SEARCH, ACTION a, null, ACTION b],
	 * index 1 finds b after skipping the search entry and the null. The bounds check is itself a
	 * full scan.
	 */
	public ActionBarItem getActionBarActionItem(int index) {
		if(mActionBarItems == null || index < 0 || index >= getActionBarActionItemsCount()) {
			return null;
		}
		int count = 0;
		for(int i = 0; i < getActionBarItemsCount(); i++) {			
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION) {
				if(count == index) {
					return getActionBarItem(i);
				}
				count++;
			}
		}
		return null;
	}
	
	/**
	 * UP and UP_LEFT both count as top positions here, so one index runs over left and right top
	 * actions together.
	 */
	public ActionBarItem getActionBarActionUpItem(int index) {
		if(mActionBarItems == null || index < 0 || index >= getActionBarActionUpItemsCount()) {
			return null;
		}
		int count = 0;
		for(int i = 0; i < getActionBarItemsCount(); i++) {			
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION && 
					(getActionBarItem(i).getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP || getActionBarItem(i).getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT)) {
				if(count == index) {
					return getActionBarItem(i);
				}
				count++;
			}
		}
		return null;
	}
	
	/**
	 * Same counting scheme restricted to the DOWN position; its bound is the same count that
	 * drives isActionBarBottomVisible.
	 */
	public ActionBarItem getActionBarActionDownItem(int index) {
		if(mActionBarItems == null || index < 0 || index >= getActionBarActionDownItemsCount()) {
			return null;
		}
		int count = 0;
		for(int i = 0; i < getActionBarItemsCount(); i++) {			
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION && getActionBarItem(i).getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.DOWN) {
				if(count == index) {
					return getActionBarItem(i);
				}
				count++;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first SEARCH-typed item in list order, or null when isActionBarSearchEnabled
	 * finds none.
	 */
	public ActionBarItem getActionSearchItem() {
		if(mActionBarItems == null || !isActionBarSearchEnabled()) {
			return null;
		}
		for(int i = 0; i < getActionBarItemsCount(); i++) {			
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.SEARCH) {
				return getActionBarItem(i);
			}
		}
		return null;
	}
    	
    /**
     * id is a toolbar button index matched against each item's own item id. It is rejected when
     * negative or not below the total stored item count.
     */
    private ActionBarItem getToolBarActionById(ToolBarData toolBarData, int id) {
    	ActionBarItem.ActionBarItemPosition position;		
	    if(toolBarData == null || mActionBarItems == null || id < 0 || id >= getActionBarItemsCount()) {
    		return null;	
	    }
    	// Placement 0 looks only at UP items and every other placement only at DOWN, so an UP_LEFT
    	// toolbar item is never matched.
    	if(toolBarData.getPlacement() == 0) {
    		position = ActionBarItem.ActionBarItemPosition.UP;
    	} else {
    		position = ActionBarItem.ActionBarItemPosition.DOWN;
    	}
    	for(int i = 0; i < getActionBarItemsCount(); i++) {
            final ActionBarItem actionBarItem = getActionBarItem(i);
	        if(actionBarItem != null && actionBarItem.getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION &&
                    actionBarItem.getActionBatItemPosition() == position && actionBarItem.getActionBarItemBarType() == R66BarType.TOOLBAR && actionBarItem.getActionBarItemId() == id) {
                return actionBarItem;
            }
    	}

    	return null;
    }

    /**
     * Walks the top action items by their top index and returns the first search-bar item at
     * UP_LEFT. Each getActionBarActionUpItem call rescans the whole list.
     */
    ActionBarItem getSearchBarLeftItem() {
    	final int nTopItemsCount = getActionBarActionUpItemsCount(); 
    	ActionBarItem itemAction;		
    	for(int i = 0; i < nTopItemsCount; i++) {
    		itemAction = getActionBarActionUpItem(i);	    	
	        if(itemAction != null && itemAction.getActionBarItemBarType() == R66BarType.SEARCH && itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT) {
                return itemAction;
            }
    	}
    	return null;
    }    
    
    /**
     * Same walk as getSearchBarLeftItem, matching the UP position instead, so a search-bar item at
     * UP_LEFT is never returned here.
     */
    ActionBarItem getSearchBarRightItem() {
    	final int nTopItemsCount = getActionBarActionUpItemsCount(); 
    	ActionBarItem itemAction;		
    	for(int i = 0; i < nTopItemsCount; i++) {
    		itemAction = getActionBarActionUpItem(i);
	        if(itemAction != null && itemAction.getActionBarItemBarType() == R66BarType.SEARCH && itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP) {
                return itemAction;
            }
    	}
    	return null;
    }	
    
    public int getActionBarItemsCount() {
    	return mActionBarItems == null ? 0 : mActionBarItems.size();
	}	
	
	public int getActionBarActionItemsCount() {
		int count = 0;
		for(int i = 0; i < getActionBarItemsCount(); i++) {
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION) {
				count++;
			}
		}
		return count;
	}
	
	public int getActionBarActionUpItemsCount() {
		int count = 0;
		for(int i = 0; i < getActionBarItemsCount(); i++) {
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION && 
					(getActionBarItem(i).getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP || getActionBarItem(i).getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT)) {
				count++;
			}
		}
		return count;
	}	
	
	/**
	 * Counts only UP_LEFT ACTION items, which are a subset of what getActionBarActionUpItemsCount
	 * counts.
	 */
	public int getActionBarActionUpLeftItemsCount() {
		int count = 0;
		for(int i = 0; i < getActionBarItemsCount(); i++) {
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION && 
					getActionBarItem(i).getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT) {
				count++;
			}
		}
		return count;
	}
	
	public int getActionBarActionDownItemsCount() {
		int count = 0;
		for(int i = 0; i < getActionBarItemsCount(); i++) {
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.ACTION && getActionBarItem(i).getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.DOWN) {
				count++;
			}
		}
		return count;
	}

	public int getActionBarNavigationItemsCount() {
		int count = 0;
		for(int i = 0; i < getActionBarItemsCount(); i++) {
			if(getActionBarItem(i) != null && getActionBarItem(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.NAVIGATION) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns null rather than an empty list when there are no navigation items. The returned list
	 * is new, but the items in it are the stored objects.
	 */
	public ArrayList<ActionBarItem> getActionBarNavigationItems() {
		if(mActionBarItems == null || getActionBarNavigationItemsCount() == 0) {
			return null;
		}
		final ArrayList<ActionBarItem> navigationActionBarItems = new ArrayList<>();
		for(int i = 0; i < getActionBarItemsCount(); i++) {
			if(mActionBarItems.get(i) != null && mActionBarItems.get(i).getActionBarItemType() == ActionBarItem.ActionBarItemType.NAVIGATION) {
				navigationActionBarItems.add(mActionBarItems.get(i));
			}
		}
		return  navigationActionBarItems;
	}	
	
	/**
	 * After a removal the next item shifts into slot i, so i-- makes the loop look at that slot
	 * again. With view ids [3, 3, 4], removing 3 deletes both 3s and keeps 4.
	 */
	private void removeActionBarData(long viewId) {
		for(int i = 0; i < getActionBarItemsCount(); i++) {
			if(getActionBarItem(i) != null && getActionBarItem(i).getViewId() == viewId) {
				mActionBarItems.remove(i);
				i--;
			}
		}
	}
	
	/* ************* SEARCH BAR ************* */
	
	public void addSearchBarItems(SearchBarData searchBarData) {
        // Clears every existing item, closing each of their views, then adds the search, right and
        // left items in that order. A null from any getter is stored as a null entry.
        R66Log.debug(this, "R66ActionBarData.addSearchBarItems()");
		if(searchBarData != null) {
			setActionBarHomeAsUpEnabled(false);
			removeAllActionBarItems();
			setR66ActionBarItemsAlignment(R66ActionBarData.R66ActionBarItemsAlignment.ERight, true);
			addActionBarItem(searchBarData.getSearchItem());	
			addActionBarItem(searchBarData.getRightItem());
			addActionBarItem(searchBarData.getLeftItem());
		}
	}
	
	/**
	 * Shows the filter value, or the hint when the value is null or empty, and the label-as-hint
	 * flag records which one it was. For example, an empty value makes the label the hint with the
	 * flag set to true.
	 */
	public void updateSearchBarActionSearch(SearchBarData searchBarData) {
		if(searchBarData == null) {
			return;
		}
		final ActionBarItem itemAction = searchBarData.getSearchItem();
		if(itemAction == null) {
			return;
		}
		String value = searchBarData.getFilterValue();		
		final boolean filterHint = value == null || value.length() <= 0;
		if(filterHint) {
			value = searchBarData.getFilterHint();
		}
		itemAction.setActionBarItemLabel(value);
		itemAction.setActionBarItemLabelAsHint(filterHint);
		if(updateActionBarListener != null) {
        	for(int i = 0; i < updateActionBarListener.size(); i++) {
        		if(updateActionBarListener.get(i) != null) {
        			updateActionBarListener.get(i).onActionBarActionUpdated(itemAction, itemAction.getActionBarItemId());
        		}
        	}
        }
	}
	
	/**
	 * Leaves the item unchanged and only passes its item id to listeners, which read the icon
	 * themselves.
	 */
	public void didUpdateFilterIcon(SearchBarData searchBarData) {
		if(searchBarData == null) {
			return;
		}
		final ActionBarItem itemAction = searchBarData.getSearchItem();
		if(itemAction == null) {
			return;
		}
		if(updateActionBarListener != null) {
        	for(int i = 0; i < updateActionBarListener.size(); i++) {
        		if(updateActionBarListener.get(i) != null) {
        			updateActionBarListener.get(i).onFilterIconUpdated(itemAction.getActionBarItemId());
        		}
        	}
        }
	}
    
	/* ************* TOOLBAR ************* */
	
	private void addToolBarItems(ToolBarData toolBarData) {
		// Alignment comes in as an int and is compared with EJustify's ordinal. Justify hides the
		// home button, while any other value right-aligns and turns on both home and home-as-up.
		if(toolBarData != null) {
			final int nButtonsCount;
			ActionBarItem.ActionBarItemPosition position = ActionBarItem.ActionBarItemPosition.DOWN;
			ActionBarItem item;
			ActionBarItem.ActionBarItemType type = ActionBarItem.ActionBarItemType.ACTION;
			final int toolbarPlacement = toolBarData.getPlacement();
			
			if(toolBarData.getButtonsAlignment() == R66ActionBarItemsAlignment.EJustify.ordinal()) {
				setR66ActionBarItemsAlignment(R66ActionBarItemsAlignment.EJustify, toolbarPlacement == 0);
				setActionBarHomeEnabled(false);
			} else {
				setR66ActionBarItemsAlignment(R66ActionBarItemsAlignment.ERight, toolbarPlacement == 0);
				setActionBarHomeEnabled(true);
				setActionBarHomeAsUpEnabled(true);
			}
			
			// A top toolbar replaces everything, search items included, and resets navigation to
			// standard. A bottom toolbar keeps the existing items.
			if(toolbarPlacement == 0) {
				removeAllActionBarItems();
				position = ActionBarItem.ActionBarItemPosition.UP;
				setR66ActionBarNavigationType(R66ActionBarNavigationType.STANDARD);
			}			
			
			// Items are appended in button-index order as getItem returns them, and null items are
			// skipped.
			nButtonsCount = toolBarData.getButtonsCount();
			for(int i = 0; i < nButtonsCount; i++) {
				item = toolBarData.getItem(i);
				if(item != null) {
					addActionBarItem(item);
				}
			}									
		}
	}

	/**
	 * Each button goes through toolBarButtonUpdated, so listeners get one callback per button that
	 * is found.
	 */
	public void toolBarAllButtonsUpdated(ToolBarData toolBarData) {
		if(toolBarData != null) {
			for(int i = 0; i < toolBarData.getButtonsCount(); i++) {
				toolBarButtonUpdated(toolBarData, i);
			}	
		}
	}

	public void toolBarAllButtonsStatesUpdated(ToolBarData toolBarData) {
		if(toolBarData != null) {
			for(int i = 0; i < toolBarData.getButtonsCount(); i++) {
				toolBarButtonStateUpdated(toolBarData, i);
			}
		}
	}
	
	/**
	 * A button with no matching stored item is ignored silently, with no listener call.
	 */
	public void toolBarButtonUpdated(ToolBarData toolBarData, int buttonIndex) {
		if(toolBarData != null) {
			final ActionBarItem itemUpdate = getToolBarActionById(toolBarData, buttonIndex);
			if(itemUpdate != null) {			
				itemUpdate.setActionBarItemLabel(toolBarData.getButtonLabel(buttonIndex));
				itemUpdate.setActionBarItemIcon(toolBarData.getButtonIcon(buttonIndex));
				itemUpdate.setActionBarItemHighlighted(toolBarData.buttonIsHighlighted(buttonIndex));
				itemUpdate.setIsEnabled(toolBarData.buttonIsEnabled(buttonIndex));
				itemUpdate.setHasBadgeNumber(toolBarData.buttonHasBadgeNumber(buttonIndex));
				itemUpdate.setHasProgressBar(toolBarData.buttonHasProgressValue(buttonIndex));
				// The badge number and progress value are copied only when their flag is set and
				// the value is non-null; otherwise the item keeps its earlier number or value.
				if(itemUpdate.hasBadgeNumber()) {
					Integer badgeNumber = toolBarData.getBadgeNumber(buttonIndex);
					if(badgeNumber != null) {
						itemUpdate.setBadgeNumber(badgeNumber);
					}
				}
				if(itemUpdate.hasProgressBar()) {
					Float value = toolBarData.getProgressValue(buttonIndex);						
					if(value != null) {
						itemUpdate.setProgressBarValue(value);
					}
				}
				if(updateActionBarListener != null) {
		        	for(int i = 0; i < updateActionBarListener.size(); i++) {
		        		if(updateActionBarListener.get(i) != null) {
		        			updateActionBarListener.get(i).onActionBarActionUpdated(itemUpdate, buttonIndex);
		        		}
		        	}
		        }
			}	
		}
	}	
	
	/**
	 * Copies only the enabled flag. The id sent to listeners equals buttonIndex, because the
	 * lookup matched on it.
	 */
	public void toolBarButtonStateUpdated(ToolBarData toolBarData, int buttonIndex) {
		if(toolBarData != null) {
			final ActionBarItem itemUpdate = getToolBarActionById(toolBarData, buttonIndex);
			if(itemUpdate != null) {					
				itemUpdate.setIsEnabled(toolBarData.buttonIsEnabled(buttonIndex));
				if(updateActionBarListener != null) {
		        	for(int i = 0; i < updateActionBarListener.size(); i++) {
		        		if(updateActionBarListener.get(i) != null) {
		        			updateActionBarListener.get(i).onActionBarActionStateUpdated(itemUpdate, itemUpdate.getActionBarItemId());
		        		}
		        	}
		        }
			}	
		}
	}
	
	/* **************** R66SearchBar buttons update **************** */
	
	public void searchBarAllButtonsUpdated(SearchBarData searchBarData) {
		// Does nothing unless at least one listener is registered; in that case the items are not
		// updated either. Both the left and the right item must be found, or neither is changed.
		if(searchBarData != null && updateActionBarListener != null && updateActionBarListener.size() > 0) {			
			ActionBarItem leftItem = getSearchBarLeftItem();
			ActionBarItem rightItem = getSearchBarRightItem();
			if(leftItem == null || rightItem == null) {
				return;
			}
			leftItem.setActionBarItemLabel(searchBarData.getLeftButtonLabel());
			leftItem.setActionBarItemIcon(searchBarData.getLeftButtonIcon());
			leftItem.setIsEnabled(searchBarData.leftButtonIsEnabled());
			rightItem.setActionBarItemLabel(searchBarData.getRightButtonLabel());
			rightItem.setActionBarItemIcon(searchBarData.getRightButtonIcon());
			rightItem.setIsEnabled(searchBarData.rightButtonIsEnabled());
			for(int i = 0; i < updateActionBarListener.size(); i++) {
        		if(updateActionBarListener.get(i) != null) {
        			updateActionBarListener.get(i).onActionBarUpdated();
        		}
        	}
		}
	}
	
	/**
	 * Each listener gets two state callbacks, left first, then right.
	 */
	public void searchBarAllButtonsStatesUpdated(SearchBarData searchBarData) {
		if(searchBarData != null && updateActionBarListener != null && updateActionBarListener.size() > 0) {
			ActionBarItem leftItem = getSearchBarLeftItem();
			ActionBarItem rightItem = getSearchBarRightItem();
			if(leftItem == null || rightItem == null) {
				return;
			}
			leftItem.setIsEnabled(searchBarData.leftButtonIsEnabled());
			rightItem.setIsEnabled(searchBarData.rightButtonIsEnabled());
			for(int i = 0; i < updateActionBarListener.size(); i++) {
        		if(updateActionBarListener.get(i) != null) {
        			updateActionBarListener.get(i).onActionBarActionStateUpdated(leftItem, leftItem.getActionBarItemId());
        			updateActionBarListener.get(i).onActionBarActionStateUpdated(rightItem, rightItem.getActionBarItemId());
        		}
        	}
		}
	}
	
	/**
	 * Returns early unless the right item already shows a progress bar. Once the data turns that
	 * flag off here, later calls return early until something sets it on again.
	 */
	public void didUpdateSearchBarRightButtonProgressValue(SearchBarData searchBarData) {
		if(searchBarData != null && updateActionBarListener != null && updateActionBarListener.size() > 0) {
			ActionBarItem rightItem = getSearchBarRightItem();			
			if(rightItem == null || !rightItem.hasProgressBar()) {
				return;
			}
			rightItem.setHasProgressBar(searchBarData.rightButtonHasProgressBar());
			rightItem.setProgressBarValue(searchBarData.getRightButtonProgressValue());
			rightItem.setProgressBarIsVisible(searchBarData.rightButtonProgressBarIsVisible());
			for(int i = 0; i < updateActionBarListener.size(); i++) {
        		if(updateActionBarListener.get(i) != null) {
        			updateActionBarListener.get(i).onActionBarProgressUpdated(rightItem);
        		}
        	}
		}
	}
		
	/**
	 * Counts live SearchBarData instances, independent of whether their items are in this list.
	 */
	public boolean isSearchBarPresent() {
		return SearchBarData.getInstancesCount() > 0;
	}
	
	public boolean isToolBarPresent() {
		return ToolBarData.getInstancesCount() > 0;
	}
	
	/**
	 * Null is ignored, but duplicates are not, so a listener added twice is called twice per
	 * event.
	 */
	public static void registerOnUpdateActionBarListener(OnUpdateActionBarListener updateActionBarListenerValue) {
		if (updateActionBarListenerValue != null) {
			if(updateActionBarListener == null) {
				updateActionBarListener = new ArrayList<>();
			}
			updateActionBarListener.add(updateActionBarListenerValue);
		}
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first matching entry, so a listener added twice
	 * needs two calls to be removed.
	 */
	public static void unregisterOnUpdateActionBarListener(OnUpdateActionBarListener updateActionBarListenerValue) {
		if(updateActionBarListener != null && updateActionBarListenerValue != null) {			
			updateActionBarListener.remove(updateActionBarListenerValue);
		}
	}

	/**
	 * Search-bar item id 1 pushes the right button and 2 the left one; other ids are ignored. Any
	 * non-search bar type is treated as a toolbar, with the id passed on as the button index. An
	 * unknown view id returns silently.
	 */
	@Override
	public void onActionBarItemClicked(long actionBarItemId, R66BarType barType, long viewId) {
		if(barType == R66BarType.SEARCH) {
			final SearchBarData searchBarData = SearchBarData.getInstance(viewId);
			if(searchBarData == null) {
				return;
			}
			switch ((int) actionBarItemId) {
			case 1:
				searchBarData.didPushRightButton();
				break;
			case 2:
				searchBarData.didPushLeftButton();
				break;
			}
		} else {
			final ToolBarData toolBarData = ToolBarData.getInstance(viewId);
			if(toolBarData == null) {
				return;
			}
	        R66Log.debug(this, "R66ActionBarData.onActionBarItemClicked(): itemId = " + actionBarItemId + ", viewId = " + viewId);
			toolBarData.didPushButton((int)actionBarItemId, viewId);
		}
	}
	
	/**
	 * Goes to SearchBarData.getInstance() without a view id, so it acts on whichever search bar
	 * that call returns.
	 */
	@Override
	public void onActionBarItemClicked(int actionBarItemId) {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		if(searchBarData == null) {
			return;
		}
		searchBarData.didPushPopupAction(actionBarItemId);
	}
	
	/**
	 * Passes the raw text on unchanged, and drops it when no search bar exists.
	 */
	@Override
	public void onActionItemValueChanged(String value) {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		if(searchBarData != null) {
			searchBarData.didChangeFilterValue(value);
		}
	}

	@Override
	public void onActionBarSearchClicked() {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		if(searchBarData != null) {
			searchBarData.didTapFilter();
		}
	}
	
	/**
	 * Falls back to false when no search bar exists; the accessors below fall back the same way to
	 * null or 0.
	 */
	public boolean searchBarHasRouteOverviewAppearance() {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		return searchBarData != null ? searchBarData.hasRouteOverviewAppearance() : false;
	}
	
	public boolean searchBarHasVia() {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		return searchBarData != null ? searchBarData.hasVia() : false;
	}
	
	public Bitmap getSearchBarFilterIcon() {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		return searchBarData != null ? searchBarData.getFilterIcon() : null;
	}
	
	public int getSearchBarFilterIconId() {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		return searchBarData != null ? searchBarData.getFilterIconId() : 0;
	}
	
	/**
	 * bValue is passed straight through to SearchBarData; its meaning is decided there.
	 */
	public String getSearchBarFromValue(boolean bValue) {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		return searchBarData != null ? searchBarData.getFromValue(bValue) : null;
	}
	
	public String getSearchBarToValue(boolean bValue) {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		return searchBarData != null ? searchBarData.getToValue(bValue) : null;
	}
	
	public String getSearchBarViaValue(boolean bValue) {
		final SearchBarData searchBarData = SearchBarData.getInstance();
		return searchBarData != null ? searchBarData.getViaValue(bValue) : null;
	}
	
	/**
	 * Keeps both the instance and the listener list. It clears the items (sending their close
	 * notices), disables the bar and notifies listeners, so a later getInstance returns this same
	 * object with its other flags as they were.
	 */
	public static void destroy() {
		if(instance != null) {
			instance.removeAllActionBarItems();
			instance.setActionBarEnabled(false);
			if(updateActionBarListener != null) {
		    	for(int i = 0; i < updateActionBarListener.size(); i++) {
		    		if(updateActionBarListener.get(i) != null) {
		    			updateActionBarListener.get(i).onActionBarUpdated();
		    		}
		    	}
			}
		}
	}
	
	public enum R66ActionBarType {
		SPLIT,
		STANDARD
	}
	
	public enum R66ActionBarNavigationType {
		LIST,
		STANDARD
	}
	
	/**
	 * addToolBarItems compares a toolbar's int alignment with EJustify.ordinal(), so reordering
	 * these constants changes how toolbars are aligned.
	 */
	public enum R66ActionBarItemsAlignment {
		ELeft,
		ERight,
		EJustify
	}

	/**
	 * Stored on each item to tell search-bar items from toolbar items; removal, close notices and
	 * click routing all depend on it.
	 */
	public enum R66BarType {
		SEARCH,
		TOOLBAR
	}
	
	/**
	 * This class itself calls only onActionBarUpdated, onActionBarActionUpdated,
	 * onActionBarActionStateUpdated, onActionBarProgressUpdated and onFilterIconUpdated.
	 */
	public interface OnUpdateActionBarListener {
		public void onActionBarUpdated();
		public void onActionBarEnableStateChanged(boolean enable);
		public void onActionBarResetDisplayOptions();
		public void onActionBarActionUpdated(ActionBarItem actionBarItem, int id);
		public void onActionBarActionStateUpdated(ActionBarItem actionBarItem, int id);
		public void onActionBarProgressUpdated(ActionBarItem actionBarItem);
		public void onActionBarNavigationItemsChanged(boolean bPush);
		public void onActionBarNavigationTypeChanged();
		public void onFilterIconUpdated(int id);
	}
}
