/*
 * Shows chapters and items from a UIGenericViewData read from the launching Intent, first as an
 * expandable list and, once reloadData runs for a non-expandable view, as a flat ListView fed by a
 * MergeAdapter of header and item adapters. onCreate wraps the data in a CachedViewData and
 * registers it and its adapter with JNI_Callbacks under the view id, while the static instancesMap
 * lets getInstance find the activity by that same id. List and filter-bar setup is posted to the
 * application UI handler, so it runs after onCreate has returned. Filter typing is debounced
 * before it reaches CachedViewData, and onDestroy undoes each registration only while it still
 * points at this instance.
 */
package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.MergeAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields stay null when onCreate finds no SD card, an uninitialized engine or no view data, so the
 * lifecycle and callback methods below test for null before using them.
 */
public class GenericExpandableListActivity extends R66GenericActivity
{

    /**
     * View description taken from the Intent; null means the activity was recreated without it,
     * and most branches below then do nothing.
     */
    UIGenericViewData data = null;
    /**
     * Passed through to CachedViewData and to each CustomAdapter built in reloadData.
     */
    boolean hasStatusIValue = false;
    /**
     * Guards loadHeader so the header is added once per top container; reloadData resets it when
     * it swaps in a new layout.
     */
    boolean headerLoaded;
    public GenericExpandableListActivity() {
        headerLoaded = false;
    }
    
    private LinearLayout mGenericActivityTopContainer;
    
    /**
     * Expandable list from generic_expandable_activity, used while the view is expandable.
     */
    ExpandableListView mGenericList;
    /**
     * Flat list from generic_activity, created lazily by the first reloadData call that gets past
     * its guard.
     */
    ListView m_GenericList;
    
    //Needed to remove JNI_Callbacks on Destroy
    private long mViewId;
    
    //CachedViewData stuff
    CachedViewData cachedViewData;
    /**
     * Adapter for mGenericList, also registered with JNI_Callbacks under mViewId.
     */
    ExpandableListAdapter adapter;
    /**
     * Long-lived adapter set on m_GenericList; reloadData refills it instead of replacing it, so
     * the instance registered with JNI_Callbacks stays the live one.
     */
    MergeAdapter mergeAdapter;
    /**
     * Chapter and item of the last long-pressed row in the flat list, recorded before the context
     * menu opens.
     */
    int selectedChapter, selectedItem;

    
    // Keep track of all instances of GenericActivity in a map
    static Map<Long, GenericExpandableListActivity> instancesMap = new HashMap<Long, GenericExpandableListActivity>();
    
    
    /**
     * The style ordinal must go into the bundle before super.onCreate reads it, and the activity
     * joins the stack and instancesMap only after the superclass is set up.
     */
    @Override
    public void onCreate(Bundle icicle) {
    	// Without an SD card or an initialized engine there is nothing to show, so only the
    	// superclass is created and every field stays null.
    	if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) {
    		// If there is no SD card or engine is not initialized do not try to create GenericActivity
    		super.onCreate(icicle);
    		return;
    	}
    	
        // Note the key names: the view data travels under "r66.viewId", and the activity id
        // defaults to -1 when absent.
        data = (UIGenericViewData)getIntent().getSerializableExtra("r66.viewId");
        hasStatusIValue = getIntent().getBooleanExtra("hasStatusIValue", false);
        long activityId = getIntent().getLongExtra("r66.activityId", -1);
        
        if (data == null) {
            // Probably we were stopped while running, inform the super class about this.
        	super.onCreate(icicle);
        } else {
            // inject our own parameter into the bundle to be sent to super.onCreate()
            if (icicle == null) {
                icicle = new Bundle();
            }
            // A null incoming bundle is replaced so the style can always be passed, e.g. a dialog
            // style arrives as its enum ordinal.
            icicle.putInt("r66.activity.type", data.getStyleType().ordinal());
            super.onCreate(icicle);
            addActivityToStack(activityId, this);
            // Register this instance
            instancesMap.put(Long.valueOf(data.getViewId()), this);

            // Setup the layout.
            setContentView(R.layout.generic_expandable_activity);

            mGenericList = (android.widget.ExpandableListView)findViewById(R.id.generic_activity_expandable_list);
            mViewId = data.getViewId();
            // The CachedViewData is built before the adapter because the adapter reads from it.
            cachedViewData = new CachedViewData(data,hasStatusIValue,false);
            adapter = new ExpandableListAdapter(getBaseContext(), cachedViewData);

            this.setTitle(cachedViewData.getTitle());

            // Registered under the view id so callbacks from the engine can reach this data and
            // adapter; onDestroy unregisters them.
            JNI_Callbacks.registerMapCachedViewData(mViewId, cachedViewData);
            JNI_Callbacks.registerExpandableAdapter(mViewId, adapter);
            // Posts the list setup to the UI handler rather than running it now.
            setGenericListView();
            mGenericActivityTopContainer = (LinearLayout)findViewById(R.id.generic_activity_top_bar_container); 
            // The filter bar is built only when the layout has the top container and the view
            // supports filtering.
            if(mGenericActivityTopContainer!=null && cachedViewData.supportsFiltering()){
            	setTopAndBottomContainers();
            }
            
        }
    }
    
    /**
     * Refreshes the cached data whenever the activity comes back to the front and tells whichever
     * adapter is in use.
     */
    @Override
    protected void onResume() {
    	super.onResume();
        if (!R66Application.isSdCardPresent() || !R66Application.getInstance().isEngineInitialized()) {
            // If there is no SD card or engine is not initialized there is nothing to refresh
            return;
        }
    	// invoked by Android when we return to the activity.
    	if (cachedViewData != null) {
	        // Rebinds the activity, since onDestroy clears it and the cache may outlive a stopped
	        // activity.
	        cachedViewData.setActivity(this);
    		// Expandable views always reload and apply the pending update, then clear it so the
    		// same update is not applied twice.
    		if(data != null && data.isExpandable()){
    			cachedViewData.reloadData();
        		// Reload data and update cached data (data found in getUpdatedData)
                cachedViewData.updateCachedData(cachedViewData.getUpdatedData() );
                //get back to initial state.
                cachedViewData.clearUpdatedData();
    		} else {
                // Flat views reload only when nothing is cached yet; their updates are applied
                // through reloadData instead.
                if (cachedViewData.getChaptersCount() == 0)
                    cachedViewData.reloadData();
            }
    	}
    	// Only one adapter is live: adapter for expandable views, mergeAdapter for flat ones.
    	if(data != null && data.isExpandable()){
    		if(adapter != null){
    			adapter.notifyDataSetChanged();
    		}
    	} else {
    		if (mergeAdapter != null)
    			mergeAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Tears down in reverse of onCreate, touching shared registries only where they still point at
     * this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cachedViewData != null) {
            // Another activity for the same view id may have registered its own cache since;
            // unregistering then would cut that activity off.
            if (cachedViewData == JNI_Callbacks.getCachedViewData(mViewId)) {
	            JNI_Callbacks.unregisterMapCachedViewData(mViewId);
	            JNI_Callbacks.unregisterExpandableAdapter(mViewId);
            }
            // notifyCloseView comes from the superclass and decides whether the cache is told that
            // the view is closing.
            if (notifyCloseView()) {
                cachedViewData.notifyCloseView();
            }
            // After release the cache no longer refers to this activity, so late callbacks cannot
            // reach a destroyed activity through it.
            cachedViewData.releaseMVC();
            cachedViewData.setActivity(null);
        }

        // Same identity check as above: only the entry this activity put in is removed.
        if (data != null && instancesMap.get(Long.valueOf(data.getViewId())) == this) {
            instancesMap.remove(Long.valueOf(data.getViewId()));
        }

        removeActivityFromStack(this);
    }
    
	
    /**
     * Back, menu and search are first offered to the cache as hardware-button ordinals; any other
     * key, or a button the cache does not handle, falls through to the superclass.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            ret = onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal());
            break;
        case KeyEvent.KEYCODE_MENU:
            ret = onHardwareButtonPressed(R66Activity.THardwareButton.EHBMenu.ordinal());
            break;
        case KeyEvent.KEYCODE_SEARCH:
            ret = onHardwareButtonPressed(R66Activity.THardwareButton.EHBSearch.ordinal());
            break;
        }
        
        // A true result from the cache consumes the key; false hands it to the default handling.
        return ret ? ret : super.onKeyUp(keyCode, event);
    }
    
	@Override
	public boolean isThemable(){
		return true;
	}

	
    /**
     * Returns false when there is no cache, so the key goes to the default handling.
     */
    private boolean onHardwareButtonPressed(int hardwareButton) {
        if (cachedViewData != null)
            return cachedViewData.onHardwareButtonPressed(hardwareButton);
        else
            return false;
    }

	    /**
	     * Returns null when no activity is registered for the id; the long is boxed to match the
	     * map's Long keys.
	     */
	    public static GenericExpandableListActivity getInstance(long viewId) {
	        return (GenericExpandableListActivity)instancesMap.get(viewId);
	    }
    
    /**
     * Runs on the UI handler, so it happens after onCreate has finished and the adapter is ready.
     */
    private void setGenericListView() {
    	R66Application.getInstance().getUIHandler().post(new Runnable()
		 {
		public void run()
		{
    	if(mGenericList != null){
            // Fast scroll needs both support and the enabled flag; otherwise it is turned off
            // explicitly.
            if (cachedViewData != null && cachedViewData.supportFastScroll() && cachedViewData.isFastScrollEnabled())
                mGenericList.setFastScrollEnabled(true);
            else
                mGenericList.setFastScrollEnabled(false);
    		mGenericList.setAdapter(adapter);
    		// Taps on child rows go to the cache as chapter and item indexes; returning true marks
    		// the click handled.
    		mGenericList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					R66Log.debug(this,"GenericExpandableListActivity.setOnChildClickListener(): onTap, chapter = " + groupPosition + " | item = " + childPosition);
					if(cachedViewData != null)
						cachedViewData.onTap(groupPosition, childPosition);
					return true;
				}
			});
    		
    		// Initial expansion follows the view data, chapter by chapter, e.g. with three
    		// chapters where only chapter 1 is expanded, groups 0 and 2 are collapsed and group 1
    		// is expanded.
    		if(data != null){
    			for( int i =0; i< data.getChaptersCount(); i++ ) {
    				if( data.isChapterExpanded(i) ) {
    					mGenericList.expandGroup( i );
    				} else {
    					mGenericList.collapseGroup( i );
    				}
    			}
    		}
    	}
		}});
    }

    /**
     * Wires up the search box; when searchBoxET is null the box comes from a newly inflated filter
     * bar, which is added to the top container at the end.
     */
    private void setTopFilterBar(final EditText searchBoxET){
    	R66Application.getInstance().getUIHandler().post(new Runnable()
		 {
			public void run()
			{
		    	// Inflated even when a box is passed in, but only used, and only added to the
		    	// container, in the null case.
		    	RelativeLayout filterBar = (RelativeLayout)getLayoutInflater().inflate(R.layout.generic_activity_filtering_bar, null, false);
		        final EditText searchBox;
		        if (searchBoxET == null){
		        	if(filterBar != null){
		        		searchBox = (EditText)filterBar.findViewById(R.id.filter_bar_search_box);
		        	} else {
		        		searchBox = null;
		        	}
		        } else {
		        	searchBox = searchBoxET;
		        }
		        if(searchBox != null){
			        	searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							
							@Override
							public boolean onEditorAction(TextView v, int actionId,
									KeyEvent event) {
								boolean result = false;
								// The release of a key (any action other than down) submits
								// nothing; only a released Enter is consumed.
								if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
									// Consume the release of the "Enter" key without submitting again
									if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
										result = true;
								} else if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
											(event == null) ||
											(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
									//Handle pressing "Enter" key here
									boolean submitted = GenericExpandableListActivity.this.genericKeyboardSubmitButtonClicked();
									// The keyboard is hidden only when the cache accepted the
									// submit; the action counts as handled either way.
									if (submitted) {
					                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					                    if (imm != null && v != null) {
                                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					                    }
					                }
									result = true;
								}
								return result;
							}
						});
			            final EditText text = searchBox;
			            // Debounces filter changes: the first change posts a notifier 100 ms ahead
			            // and later changes only replace its text, so typing a, ab, abc within 100
			            // ms sends one didChangeFilterValue with abc.
			            searchBox.addTextChangedListener(new TextWatcher() {
			                private TextChangeNotifier notifier = null;

			                public void afterTextChanged(Editable s) {


			                    // Re-applies the fast-scroll flag after each edit, since the cache
			                    // may change it while filtering.
			                    if (mGenericList != null){
			                    	if(!cachedViewData.isFastScrollEnabled() )
			                    		mGenericList.setFastScrollEnabled( false );
				                    else
			            				mGenericList.setFastScrollEnabled( true );
			                    }
			                }

			                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			                    // Stop loading images while the filter is being typed
			                    cachedViewData.stopImageLoader();
			                }

			                // Updates the pending notifier if one is waiting; otherwise starts a
			                // new one.
			                public void onTextChanged(CharSequence s, int start, int before, int count) {
			                    if (notifier != null) {
			                        notifier.setCharSequence(s);
			                    } else {
			                        notifier = new TextChangeNotifier(s);
			                        notifier.start();
			                    }
			                    
			                    // Icon id 0 picks the offline icon, 1 the online one, and any
			                    // other value the plain search icon.
			                    int iconId = 0;
			                    if (cachedViewData != null)
			                    	iconId = cachedViewData.getFilterIconId();
			                    int search_icon_id = R.drawable.r66_search;
			                    if (iconId == 0) {
			                    	search_icon_id = R.drawable.r66_search_offline;
			                    } else if (iconId == 1) {
			                    	search_icon_id = R.drawable.r66_search_online;
			                    }
			                    // The clear icon appears only while there is text; on
			                    // right-to-left scripts the search and clear icons swap sides.
			                    if ((s != null) && (s.length() > 0)) {
			                    	if (UIUtils.IS_LTR_SCRIPT)
			                    		text.setCompoundDrawablesWithIntrinsicBounds(search_icon_id, 0, R.drawable.r66_clear, 0);
			                    	else
			                    		text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.r66_clear, 0, search_icon_id, 0);
			                    } else {
			                    	if (UIUtils.IS_LTR_SCRIPT)
			                    		text.setCompoundDrawablesWithIntrinsicBounds(search_icon_id, 0, 0, 0);
			                    	else
			                    		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, search_icon_id, 0);
			                    }
			                }

			                // Carries the latest filter text to the cache on the UI handler after
			                // the debounce delay.
			                class TextChangeNotifier implements Runnable {

			                    private CharSequence charSequence;

			                    TextChangeNotifier(CharSequence charSequence) {
			                        this.charSequence = charSequence;
			                    }

			                    public void setCharSequence(CharSequence charSequence) {
			                        this.charSequence = charSequence;
			                    }

			                    public void run() {
			                        cachedViewData.didChangeFilterValue(charSequence.toString());
			                        // Clearing the reference lets the next change schedule a fresh
			                        // notifier.
			                        notifier = null;
			                    }

			                    public void start() {
			                        R66Application.getInstance().getUIHandler().postDelayed(this, 100);
			                    }
			                }
			            });
			            searchBox.setVisibility(View.VISIBLE);
			            
			            // With right-side buttons and an action bar, those buttons are added to
			            // the action bar's custom view beside the search box.
			            if (cachedViewData.hasButtons(UIGenericViewData.EButtonsPosition.EBPRight.ordinal())) {
			                int rightButtonsCount = cachedViewData.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPRight.ordinal());

			                if ( (rightButtonsCount  > 0) && (GenericExpandableListActivity.this.getSupportActionBar() != null)) {
			                    LinearLayout ll = (LinearLayout)GenericExpandableListActivity.this.getSupportActionBar().getCustomView();
			                    
			                    // Without layout params the box gets zero width and weight 1, so
			                    // it takes the space the buttons leave.
			                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)searchBox.getLayoutParams();
			                    if(lp==null){
			                    	lp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			                    }
			                    
			                    lp.rightMargin = 0;
			                    searchBox.setLayoutParams(lp);
			                    
			                    addTopButtonsToView(ll, cachedViewData, UIGenericViewData.EButtonsPosition.EBPRight.ordinal(), rightButtonsCount);
			                }
			            }
			            // Only a newly inflated box needs its starting icons and text; here any
			            // icon id other than 1 shows the offline icon.
			            if(searchBoxET == null) {
				            String filter = null;
				            String filterHint = null;
				            int iconId = 0;
				            if(cachedViewData != null){
					            iconId = cachedViewData.getFilterIconId();
					            filter = cachedViewData.getFilter();
					            filterHint = cachedViewData.getFilterHint();
				            }
				            if ((filter != null) && (filter.length() > 0)) {
				            	if (UIUtils.IS_LTR_SCRIPT)
				            		searchBox.setCompoundDrawablesWithIntrinsicBounds((iconId==1)? R.drawable.r66_search_online : R.drawable.r66_search_offline, 0, R.drawable.r66_clear, 0);
				            	else
				            		searchBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.r66_clear, 0, (iconId==1)? R.drawable.r66_search_online : R.drawable.r66_search_offline, 0);
				                // The text watcher is already attached, so this setText also
				                // schedules a filter notification 100 ms later.
				                searchBox.setText(filter);
				            } else {
				            	if (UIUtils.IS_LTR_SCRIPT)
				            		searchBox.setCompoundDrawablesWithIntrinsicBounds((iconId==1)? R.drawable.r66_search_online : R.drawable.r66_search_offline, 0, 0, 0);
				            	else
				            		searchBox.setCompoundDrawablesWithIntrinsicBounds(0, 0, (iconId==1)? R.drawable.r66_search_online : R.drawable.r66_search_offline, 0);
				            	searchBox.setHint(filterHint);
				            }
				            // The filter bar becomes visible only once it is placed in the top
				            // container.
				            mGenericActivityTopContainer.addView(filterBar);
			            }
			            // With existing text the cursor moves to the end; in landscape, or when
			            // the configuration is unavailable, the keyboard is also hidden.
			            if(getResources()==null||getResources().getConfiguration()==null||getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			            	if(searchBox.getText()!=null && !(searchBox.getText().toString().isEmpty())){
			            		searchBox.setSelection(searchBox.getText().length());
				            	hideKeyboard(getCurrentFocus());

			            	}
			            }else{	
			            	if(searchBox.getText()!=null && !(searchBox.getText().toString().isEmpty())){
			            		searchBox.setSelection(searchBox.getText().length());
			            	}
			            }
			            
			            // Returns false so the box still handles the touch itself, placing the
			            // cursor and taking focus.
			            searchBox.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(final View v, MotionEvent event) {
								if(event.getAction() == MotionEvent.ACTION_DOWN) {				
									Drawable[] drawables = text.getCompoundDrawables();
									if (UIUtils.IS_LTR_SCRIPT) {
										// A tap clears the text when it lands within 2.5 icon
										// widths of the right edge. With width 1000 and a 40 px
										// icon, x >= 900 clears.
										if (drawables != null && drawables.length > 2 && drawables[2] != null && drawables[2].getBounds() != null &&
							    				event.getX() >= (text.getWidth()-(2.5f*drawables[2].getBounds().width()))) {
							    			text.setText("");
						    			}
									} else {
										// On right-to-left scripts the clear icon sits on the
										// left, so a tap counts when x is under 2.5 icon widths,
										// e.g. below 100 px for a 40 px icon.
										if (drawables != null && drawables.length > 2 && drawables[0] != null && drawables[0].getBounds() != null &&
							    				event.getX() < (2.5f*drawables[0].getBounds().width())) {
							    			text.setText("");
						    			}
									}
								}
								return false;
							}
						});
			            	
						}
		    }});
    }
    
    /**
     * Returns whether the cache accepted the submit; the caller hides the keyboard only then.
     */
    private boolean genericKeyboardSubmitButtonClicked() {
        return cachedViewData.onPushKeyboardSubmitButton();
    }

    /**
     * Lays out the expandable list below the header or at the top, then sets up the filter in the
     * action bar and the filter bar.
     */
    private void setTopAndBottomContainers(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // With a header the list sits below the top container; without one the container is hidden
	    // and the list aligns to the top.
	    if(data != null && data.hasHeader()){
	    	params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
        	loadHeader();
	    } else {
	    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
	    	mGenericActivityTopContainer.setVisibility(View.GONE);
	    }

        String filter = cachedViewData.getFilter();
        String hint = cachedViewData.getFilterHint();
        int iconId = cachedViewData.getFilterIconId();
        boolean asHint = false;
        // When no filter is set, the hint is shown instead, falling back to the title if the hint
        // is empty too, and asHint marks the text as a placeholder.
        if (filter == null || filter.isEmpty()) {
        	filter = hint;
        	if (filter == null || filter.isEmpty()){
        		filter = cachedViewData.getTitle();
        	}
        	asHint = true;
        }
        // The returned search box, if any, is wired up instead of inflating a new one.
        this.setTopFilterBar(this.addFitleringToActionBar(filter, asHint, iconId, hint));

	    // Every style except a dialog also pins the list to the bottom, so it fills the remaining
	    // height.
	    if(data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog) {
	    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    }
	    if(mGenericList!=null){
	    	mGenericList.setLayoutParams(params);
	    }
    }

    
    /**
     * Rebuilds the flat list from the cache's pending update; only non-expandable views with both
     * data and a cache get past the first check.
     */
    public void reloadData(CachedViewData cachedViewData) {
    	if((data!= null && data.isExpandable()) || cachedViewData == null || (data == null && cachedViewData != null)){
    		return;
    	}
    	
        UIGenericViewData.TViewStyle activityStyle = data.getStyleType();

		if (mergeAdapter == null)
			mergeAdapter = new MergeAdapter();
		
    	// The first call swaps the expandable layout for the flat one and sets up the ListView;
    	// later calls only refill the adapter.
    	if(m_GenericList == null){
    		setContentView(R.layout.generic_activity);
    		m_GenericList = (ListView)findViewById( R.id.generic_activity_custom_list );
    		
    		if (m_GenericList == null)
    			return;
    		
     	    mGenericActivityTopContainer = (LinearLayout)findViewById(R.id.generic_activity_top_bar_container);
    		// The new layout has a new top container, so the header must be added again.
    		headerLoaded = false;
    		
			JNI_Callbacks.registerMapCurrentAdapter(mViewId, mergeAdapter);

    	    // Grouped or dimming styles drop dividers and add side padding.
    	    if ((activityStyle == UIGenericViewData.TViewStyle.EVSGrouped) || data.dimListWhenFiltering()) {
    	    	m_GenericList.setDivider(null);
    	    	m_GenericList.setClipToPadding(true);
    	    	m_GenericList.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding), 0);
    	    }

    	    // Registering for a context menu lets long-pressed items with actions open one.
    	    registerForContextMenu(m_GenericList);
    	    m_GenericList.setAdapter(mergeAdapter);
    	    // Header rows are not CachedViewData.Item and are ignored; taps go to the
    	    // cachedViewData passed to the call that built the list.
    	    m_GenericList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Object objItem = mergeAdapter.getItem(position);
					if(objItem != null && objItem instanceof CachedViewData.Item){
						CachedViewData.Item item = (CachedViewData.Item)objItem;
						cachedViewData.onTap(item.chapter, item.index);
					}
				}
			});
    	    // Returning false for an item with actions lets the context menu open; all other rows,
    	    // headers included, consume the long press.
    	    m_GenericList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					Object objItem = mergeAdapter.getItem(position);
					if(objItem != null && objItem instanceof CachedViewData.Item){
						CachedViewData.Item item = (CachedViewData.Item)objItem;
						selectedChapter = item.chapter;
						selectedItem = item.index;
                        if (data != null) {
                            if (data.getItemActionsCount(selectedChapter, selectedItem) > 0)
                                return false;
                        }
					}
					return true;
				}
			});
    	    
    	    setListScrollListener(m_GenericList, (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
    	}

    	
		// Built fresh for each reload, one optional header and one item adapter per chapter of the
		// pending update.
		MergeAdapter merge_adapter = new MergeAdapter();

		boolean groupedStyle = false;
        if(activityStyle == UIGenericViewData.TViewStyle.EVSGrouped){
        	groupedStyle = true;                    
        }

		boolean themeColorNight=ThemeManager.areNightColorsSet();
		// With no pending update no adapters are built, and the list below ends up empty.
		if(cachedViewData.getUpdatedData()!=null){
			for (int i = 0; i < cachedViewData.getUpdatedData().getChaptersCount(); i++) {
				CustomAdapter list_adapter = new CustomAdapter(GenericExpandableListActivity.this, cachedViewData, i, hasStatusIValue, groupedStyle, themeColorNight);
				// A chapter whose title is blank after trimming gets no header row.
				if(cachedViewData.getUpdatedData().getChapterTitle(i).trim().length() > 0) {
					//Add a divider row for the label
					merge_adapter.addAdapter(new HeaderAdapter(GenericExpandableListActivity.this,R.layout.generic_list_header,cachedViewData.getUpdatedData().getChapterTitle(i),groupedStyle));
				}
				merge_adapter.addAdapter(list_adapter);
			}
		}

    	if(cachedViewData.getUpdatedData()!=null){
    		// Fast scroll is on only when supported and enabled.
    		m_GenericList.setFastScrollEnabled(!cachedViewData.getUpdatedData().getSupportFastScroll()? false : (!cachedViewData.getUpdatedData().getIsFastScrollEnabled()? false : true ));
    	}
		// The old content is cleared before the pending update is applied and dropped, because the
		// new adapters were already built from it.
		mergeAdapter.removeData();
		
		this.cachedViewData.updateCachedData(cachedViewData.getUpdatedData());
		this.cachedViewData.clearUpdatedData();

		// Content moves into the long-lived adapter so the instance registered with JNI_Callbacks
		// stays current; the temporary adapter is then emptied.
		mergeAdapter.addAllData(merge_adapter);
		m_GenericList.setAdapter(mergeAdapter);
		mergeAdapter.notifyDataSetChanged();
		merge_adapter.removeData();
		refreshGenericListLayoutParams();
    }
    
    /**
     * Same placement rules as setTopAndBottomContainers for the flat list, but also shows the
     * container again when there is a header.
     */
    private void refreshGenericListLayoutParams(){
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    if(data != null && data.hasHeader()){
	    	params.addRule(RelativeLayout.BELOW, R.id.generic_activity_top_bar_container);
        	loadHeader();
        	if(mGenericActivityTopContainer!=null){
        		mGenericActivityTopContainer.setVisibility(View.VISIBLE);
        	}
	    } else {
	    	params.addRule(RelativeLayout.ALIGN_PARENT_TOP); 
	    	if(mGenericActivityTopContainer!=null){
	    		mGenericActivityTopContainer.setVisibility(View.GONE);
	    	}
	    }
	    if(m_GenericList != null){
		    if(data != null && data.getStyleType() != UIGenericViewData.TViewStyle.EVSDialog) {
		    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    }
	    	m_GenericList.setLayoutParams(params);
	    }
    }
    
    /**
     * Clears the search text and shows the cache's current hint; does nothing if the search view
     * is absent.
     */
    public void didUpdateFilterHint(){
    	if (cachedViewData != null){
    		EditText viewSearch = (EditText)findViewById(R.id.r66_edit_text_search);
    		if (viewSearch != null){
	    		String filter = cachedViewData.getFilterHint();
	    		
	    		viewSearch.setText("");
	    		viewSearch.setHint(filter);
    		}
    	}
    }
    
    /**
     * Redraws the search icons from the current filter and icon id without changing the text: the
     * clear icon only when a filter is set, and icon id 0 or 1 picks offline or online.
     */
    public void didUpdateFilterIcon(){
    	if (cachedViewData != null){
    		EditText viewSearch = (EditText)findViewById(R.id.r66_edit_text_search);
    		if (viewSearch != null){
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
	            
	            
	            if (asHint){
	            	if (!UIUtils.IS_LTR_SCRIPT)
	            		viewSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, search_icon_id, 0);
	            	else
	            		viewSearch.setCompoundDrawablesWithIntrinsicBounds(search_icon_id, 0, 0, 0);
	            } else {
	            	if (!UIUtils.IS_LTR_SCRIPT)
	            		viewSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.r66_clear, 0, search_icon_id, 0);
	            	else
	            		viewSearch.setCompoundDrawablesWithIntrinsicBounds(search_icon_id, 0, R.drawable.r66_clear, 0);
	            }
    		}
    	}
    }
	

	 private void loadHeader(){
		 // Runs once per top container. headerLoaded is set even when there is no container, no data or
		 // no buttons, so later calls never retry.
		 if(!headerLoaded){
			 if(mGenericActivityTopContainer!=null && data!=null){
				 RelativeLayout headerView;
				 LinearLayout headerHorizontalContainer;

				 // One image per header button, each with weight 1 so they share the width
				 // equally, e.g. three buttons get a third each.
				 int nHeaderButtonsCount = data.getHeaderButtonsCount();
				 if(nHeaderButtonsCount > 0){
					 headerView = (RelativeLayout)getLayoutInflater().inflate(R.layout.generic_list_header_view, null,false);
					 if(headerView!=null){
						 headerHorizontalContainer = (LinearLayout)headerView.findViewById(R.id.header_horizontal_container);
						 if(headerHorizontalContainer!=null){
							 for (int i = 0; i < nHeaderButtonsCount; i++) {
								 ImageView img = new ImageView(this);
								 img.setImageBitmap(data.getHeaderButtonImage(i));
								 img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								 LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.IconSizes.genericIcon.size, UIUtils.IconSizes.genericIcon.size, 1);
								 layoutParams.gravity = Gravity.CENTER_VERTICAL;
								 img.setLayoutParams(layoutParams);
								 // The loop index is copied to a final so each listener reports
								 // its own button, 0 to count minus 1.
								 final int btnIndex = i;
								 img.setOnClickListener(new View.OnClickListener() {
									 public void onClick(View v) {
										 if (data != null)
										 	data.didTapHeaderButton(btnIndex);
									 }
								 });
								 headerHorizontalContainer.addView(img);
							 }
							 // A minimum height keeps the header row from shrinking to the icon
							 // size.
							 headerHorizontalContainer.setMinimumHeight(UIUtils.ListItemSizes.mediumHeight.size);
							 mGenericActivityTopContainer.addView(headerView);
						 }
					 }
				 }
			 }
			 headerLoaded=true;
		 }
	 }

	 
}
