/*
 * Shows search results either as a flat list or as grouped, collapsible lists, and acts on a tap
 * on a result. onCreate reads intent flags and the result sets held by the SearchManager singleton
 * to pick the form. The choices are a flat list of results around the position, a What's Nearby
 * grouping of favourites and points of interest, or one group per available result set. Grouped
 * adapters are wrapped so that an empty adapter still shows one placeholder group and an empty
 * group still shows one placeholder child. Every result row is drawn by getFancyResultView, and
 * every tap goes through itemClickListener, which either returns the landmark to the caller or
 * opens a viewer chosen by the landmark's store type.
 */
package com.zenrelor.maps5.search2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.map.landmark.LandmarkStoreManager;
import com.zenrelor.maps5.search2.favourites.IFavouritesManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.ITitleReceiver;
import com.zenrelor.maps5.util.Types;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.weather.WeatherUtils;
import com.zenrelor.maps5.widgets.WebViewActivity;

import java.util.Vector;

/**
 * The activity keeps no fields of its own; its inputs are the intent extras and the result sets
 * held by SearchManager, which are read while onCreate builds the adapters.
 */
public class SearchResultsActivity extends R66SearchActivity implements ITitleReceiver
{
    /**
     * Intent extra keys, each read as a boolean that defaults to false. IS_WHATS_NEARBY selects
     * the favourites-and-POI grouping and its title. IS_ALONG_ROUTE and IS_WHATS_NEARBY each force
     * the grouped list. IS_SEARCH_AROUND suppresses the automatic grouped list.
     * REQUEST_SIMPLE_LIST forces the flat list ahead of all the others.
     */
    public final static String IS_WHATS_NEARBY = "IS_WHATS_NEARBY";  
    public final static String IS_SEARCH_AROUND = "IS_SEARCH_AROUND";
    public final static String IS_ALONG_ROUTE = "IS_ALONG_ROUTE";
    public final static String REQUEST_SIMPLE_LIST = "REQUEST_SIMPLE_LIST";
    
    /**
     * The title is set first, then the layout. The layout holds both a flat list and an expandable
     * list, and only the one chosen here gets an adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        boolean isSearchAround = getIntent().getBooleanExtra(IS_SEARCH_AROUND, false);
        boolean isWhatsNearby = getIntent().getBooleanExtra(IS_WHATS_NEARBY, false);
        boolean isAlongRoute = getIntent().getBooleanExtra(IS_ALONG_ROUTE, false);
        // What's Nearby takes its title from SearchManager; every other mode goes through
        // getTitle, so the caller may supply its own string resource.
        if( isWhatsNearby )
        {
            setTitle(SearchManager.getInstance().getWhatsNearbyTitle());
        }
        else
        {
            setTitle(getTitle(R.string.eStrSearchRes));
        }
        
        // This must come before both findViewById calls below, which would otherwise find no list.
        setContentView(R.layout.search2_search_results_view);
        
        // Don't display "Along the Route" category when we do "Search around"
        
        // First check if there are any results to display
        boolean hasResultsAroundDetination;
        SearchResult results = SearchManager.getInstance().getResultsAroundDestination();
        if (results != null && results.getCount() > 0)
        	hasResultsAroundDetination = true;
        else
        	hasResultsAroundDetination = false;
        
        boolean hasResultsAlongRoute;
        results = SearchManager.getInstance().getResultsAlongRoute();
        if (results != null && results.getCount() > 0)
        	hasResultsAlongRoute = true;
        else
        	hasResultsAlongRoute = false;
        
        // True when either route-related set has at least one result; a null set counts as empty.
        boolean displayAlongRoute;
        if( hasResultsAroundDetination  || hasResultsAlongRoute )
        	displayAlongRoute = true;
        else
        	displayAlongRoute = false;
        
        // The grouped list is chosen automatically only outside Search around, and only when some
        // route-related results exist.
        boolean displayOneListAllCategories;
        if( isSearchAround || !displayAlongRoute )
        	displayOneListAllCategories = false;
        else
    	   	displayOneListAllCategories = true; 
        
		boolean simpleList = getIntent().getBooleanExtra(REQUEST_SIMPLE_LIST, false);
        // Worked cases: with no flags and no route-related results, the flat list is shown. With
        // no flags and three results along the route, the grouped list is shown. IS_ALONG_ROUTE
        // alone gives the grouped list even with nothing to show, and the wrapper then renders its
        // placeholder. REQUEST_SIMPLE_LIST wins over every other flag.
        if( simpleList || (!displayOneListAllCategories && !isWhatsNearby && !isAlongRoute))
        {
            SearchResult r = SearchManager.getInstance().getResultsAroundPos();
            // Without a set around the position there is nothing to list, so the activity closes
            // at once; an empty but non-null set still shows an empty flat list.
            if(r == null)
            {
                finish();
            }
            else
            {
                // Declared final so the click listener below can read items from it.
                final SimpleSearchResultsAdapter adapter = new SimpleSearchResultsAdapter(this, r);
                final ListView list = (ListView)findViewById(R.id.lstSimpleResults);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                    {
                        // getItem maps the position straight into the result set, so list
                        // positions and result indices match.
                        final R66Landmark landmark = adapter.getItem(position);
                        itemClickListener(landmark);
                    }
                });
            }
        }
        else
        {   	
			boolean isFixValid = Native.isGpsValid();
	    	
	    	final ExpandableListAdapter currentAdapter;
	    	// Both branches wrap the real adapter, so an empty result still shows one placeholder
	    	// group instead of a blank list.
	    	if(isWhatsNearby)
	    	{
	    		final WhatsNearbyAdapter wrappedAdapter = new WhatsNearbyAdapter(this);	    		
	    		currentAdapter = new NoDataWrapperExpandableListAdapter(this, wrappedAdapter);
	    	}
	    	else
	    	{
	    		final ExpandableSearchResultsAdapter wrappedAdapter = new ExpandableSearchResultsAdapter(this, isFixValid);
	    		currentAdapter = new NoDataWrapperExpandableListAdapter(this, wrappedAdapter);
	    	}
	        
	    	
			final ExpandableListView list = (ExpandableListView)findViewById(R.id.lstExpandableResults);
	        list.setAdapter(currentAdapter);
	        
	        // The wrapper always reports at least one group, so this expands the last one. For
	        // search results that is the along-route group when it exists; when nothing was found it is
	        // the placeholder group.
	        int expandedIndex = currentAdapter.getGroupCount() - 1;
	        if(expandedIndex >= 0)
	        	list.expandGroup(expandedIndex);
	        
	        // getChild goes through the wrapper, which passes real landmarks through. Returning
	        // false leaves the click unconsumed, so the list's own handling of it still runs.
	        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
	        {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
				{
		    		final R66Landmark landmark = (R66Landmark) currentAdapter.getChild(groupPosition, childPosition);
		    		itemClickListener(landmark);
					return false;
				}
	        });
        }
    }

    @Override
    public View getDefaultFocusedView()
    {
        return null;
    }

    /**
     * There are two outcomes. When the caller asked for a result, the landmark goes back through
     * returnResultAndFinish. Otherwise landmarkStoreIdSwapped, compared with the store type
     * values, picks the viewer.
     */
    private void itemClickListener(R66Landmark landmark)
    {
        if ( resultRequested() )
        {
            returnResultAndFinish(landmark);
        }
        else
        {
        	final int swappedWikiId = LandmarkStoreManager.TLandmarkStoreType.WIKI.value;

            // Wiki landmarks open in a web view at the value of their first URL, so such a
            // landmark needs at least one entry in urls.
            if(landmark.landmarkStoreIdSwapped == swappedWikiId)
            {
                WebViewActivity.openWikiWebView(this, landmark.urls.get(0).value);
            }
            else if(landmark.landmarkStoreIdSwapped == LandmarkStoreManager.TLandmarkStoreType.WEATHER.value)
            {
            	// Weather landmarks open the weather screen, which is given the whole landmark.
            	WeatherUtils.startWeatherActivity(this, landmark);
            }
            else
            {
                // The details screen receives the landmark through the application's parameter
                // push rather than through the intent. The push is made before startActivity, so
                // the landmark is already in place when the new activity starts.
                final Intent intent = new Intent(this, LocationDetailsActivity.class);
                R66Application.getInstance().pushParameters(landmark);
                startActivity(intent);
            }
        }
    }

    /**
     * Records the chosen landmark in the search history, then hands it back twice: as a
     * serializable extra under com.R66.android.landmark in the result intent, and through the
     * application's parameter push. setResult runs before finish so the caller receives RESULT_OK
     * with the landmark.
     */
    private void returnResultAndFinish(R66Landmark landmark)
    {
        SearchManager.getInstance().updateHistory(landmark);
        final Intent intent = new Intent();
        final Bundle data = new Bundle();
        data.putSerializable("com.R66.android.landmark", landmark);
        intent.putExtras(data);
        R66Application.getInstance().pushParameters(landmark);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Fills one result row from a landmark, reusing the given view when it is not null and
     * inflating the table layout otherwise. Each text view is set or hidden on every call, because
     * a reused view still holds the previous landmark's values.
     */
    private static View getFancyResultView(Context context, R66Landmark value, View view)
    {
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.simple_list_item_table_complicated, null);
        }
        final TextView txt;
        TextView txt1;

        txt = (TextView)view.findViewById(R.id.tr_distance);
        txt.setText(value.distanceValue);

        // Short distances keep the unit in tr_unit beside the number, and long ones move it to
        // tr_unit2; the other view is hidden either way. For example, "120" plus "m" is 4
        // characters and uses tr_unit, while "1,250" plus "km" is 7 and uses tr_unit2. Both
        // strings are read without a null check.
        if (value.distanceValue.length() + value.distanceUnit.length() <= 5)
        {
            TextView txt2 = (TextView)view.findViewById(R.id.tr_unit2);
            txt2.setVisibility(View.GONE);
            txt1 = (TextView)view.findViewById(R.id.tr_unit);
            txt1.setVisibility(View.VISIBLE);
            txt1.setText(value.distanceUnit);
        }
        else
        {
            TextView txt2 = (TextView)view.findViewById(R.id.tr_unit);
            txt2.setVisibility(View.GONE);
            txt1 = (TextView)view.findViewById(R.id.tr_unit2);
            txt1.setVisibility(View.VISIBLE);
            txt1.setText(value.distanceUnit);
        }

        txt1 = (TextView)view.findViewById(R.id.tr_location);

        // A null or empty name hides the name line, so no blank row is left.
        String name = value.getFormattedName();
        if ((name != null) && (name.length() > 0))
        {
            txt1.setVisibility(View.VISIBLE);
            txt1.setText(name);
        }
        else
        	txt1.setVisibility(View.GONE);

        // The one-line details are written on every call, so a reused row never keeps an old
        // address.
        TextView txt2 = (TextView)view.findViewById(R.id.tr_address);
        txt2.setText(value.getFormattedOneLineDetails());

        //Icon
        ImageView icon = (ImageView)view.findViewById(R.id.locIcon);
        IFavouritesManager favouritesManager = SearchManager.getInstance().getFavouritesManager();
        // The icon is chosen in this order: the landmark's own icon, then the favourites icon when
        // the favourites manager lists the landmark, then the generic no-icon image.
        if(value.icon != null)
        {
			icon.setImageBitmap(value.icon.createBitmap());
        }
        else
        if(favouritesManager.isFavourite(value))
        {
			icon.setImageDrawable(UIUtils.getBitmapDrawable(IconIDs.CUiSearch.sFavourites, context.getResources()));
        }
        else
        {
        	icon.setImageResource(R.drawable.no_icon_32x32);
        }
        
        return view;
    }

    private static View getSimpleResultView(Context context, R66Landmark child, View view)
    {
        if(view == null)
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.expandable_list_item_table, null);
        }

        TextView text;
        CharSequence[] distance = {null, null};

        AppUtils.formatDistance(context.getResources(), child.distanceFromReferencePoint, ((R66Application) ((Activity) context).getApplication()).getSettingsManger().isMetric(), distance);
        text = (TextView) view.findViewById(R.id.tr_distance);
        text.setText(distance[0]);

        text = (TextView) view.findViewById(R.id.tr_unit);
        text.setText(distance[1]);

        String name = child.getFormattedName();
        if(name != null)
        {
            text = (TextView) view.findViewById(R.id.tr_location);
            text.setText(name.replaceAll("\\r", "\n"));
        }

        return view;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * True when the caller started this activity asking for a landmark back, read from the
     * REQUEST_RESPONSE extra.
     */
    public boolean resultRequested()
    {
        return getIntent().getBooleanExtra("REQUEST_RESPONSE", false);
    }

    /**
     * Lets the caller override the title through an int extra holding a string resource id; when
     * that extra is absent, the passed default is returned.
     */
    @Override
    public int getTitle(int defaultTitle)
    {
        return getIntent().getIntExtra("com.R66.android.search.title", defaultTitle);
    }

    /**
     * Decorates another ExpandableListAdapter so the list is never blank. When the wrapped adapter
     * has no groups, it reports a single group with no children, drawn from the no-data layout.
     * When a wrapped group has no children, it reports one placeholder child. Every call checks
     * the wrapped counts first, so placeholder positions are never forwarded to the wrapped
     * adapter.
     */
    private final class NoDataWrapperExpandableListAdapter implements ExpandableListAdapter
    {
    	/**
    	 * Defaults for the placeholder: its layout, the id its root view carries, and the short
    	 * no-results text.
    	 */
    	private static final int DEFAULT_NO_DATA_VIEW_LAYOUT_ID = R.layout.expandable_list_no_data_item;
    	private static final int DEFAULT_NO_DATA_VIEW_ID = R.id.listNoDataItem;
    	private static final int DEFAULT_NO_DATA_STRING_ID = R.string.eStrNoSearchResShort;
    	
		private final Context context;
		private final ExpandableListAdapter wrappedAdapter;
		private final int noDataViewLayoutId;
		private final int noDataViewResourceId;
		private final int noDataStringId;
		/**
		 * True only when both the layout and the view id are the defaults. Only then is the
		 * placeholder text written into noDataLabel; a custom layout is used as inflated, without
		 * touching its text.
		 */
		private final boolean bUsingDefaultView;
		
		/**
		 * The constructors chain down to the full one. The shorter forms keep the default
		 * placeholder layout, and the shortest also keeps the default text.
		 */
		public NoDataWrapperExpandableListAdapter(Context context, ExpandableListAdapter wrappedAdapter)
		{
			this(context, wrappedAdapter, DEFAULT_NO_DATA_STRING_ID);
		}
		
		public NoDataWrapperExpandableListAdapter(Context context, ExpandableListAdapter wrappedAdapter, int noDataStringId)
		{
			this(context, wrappedAdapter, DEFAULT_NO_DATA_VIEW_LAYOUT_ID, DEFAULT_NO_DATA_VIEW_ID, noDataStringId);
		}
		
		public NoDataWrapperExpandableListAdapter(Context context, ExpandableListAdapter wrappedAdapter, int noDataViewLayoutId, int noDataViewId, int noDataStringId)
		{
			this.context = context;
			this.wrappedAdapter = wrappedAdapter;
			this.noDataViewLayoutId = noDataViewLayoutId;
			this.noDataViewResourceId = noDataViewId;
			this.noDataStringId = noDataStringId;
			
			this.bUsingDefaultView = 
					(noDataViewLayoutId == DEFAULT_NO_DATA_VIEW_LAYOUT_ID) &&
					(noDataViewId == DEFAULT_NO_DATA_VIEW_ID);
		}
		
		/**
		 * Observers are registered on the wrapped adapter, so its change notifications reach the
		 * list directly.
		 */
		@Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) 
        {
            wrappedAdapter.registerDataSetObserver(dataSetObserver);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) 
        {
            wrappedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
		
        /**
         * Worked case: a wrapped count of 0 gives 1 placeholder group, and a count of 3 is passed
         * through unchanged.
         */
        @Override
        public int getGroupCount() 
        {
            int wrappedAdapterGroupsCount = wrappedAdapter.getGroupCount();
            return wrappedAdapterGroupsCount <= 0 ? 1 : wrappedAdapterGroupsCount;
        }
		
        @Override
        public int getChildrenCount(int groupPosition) 
        {
        	// '0' children for group number '0', when wrappedAdapter holds NO data at all
        	int wrappedAdapterGroupChildrenCount = 0;
            // An empty group in a non-empty adapter reports 1 so that its placeholder child can be
            // shown. For example, two wrapped groups with 0 and 5 children report 1 and 5.
            if(wrappedAdapter.getGroupCount() != 0)
            {
            	wrappedAdapterGroupChildrenCount = wrappedAdapter.getChildrenCount(groupPosition);
            	wrappedAdapterGroupChildrenCount = wrappedAdapterGroupChildrenCount <= 0 ? 1 : wrappedAdapterGroupChildrenCount;
            }
            return wrappedAdapterGroupChildrenCount;
        }
		
        @Override
        public Object getGroup(int groupPosition) 
        {
            // The placeholder group has no data object, so null is returned for it.
            return wrappedAdapter.getGroupCount() > 0 ? wrappedAdapter.getGroup(groupPosition) : null;
        }
		
        @Override
        public Object getChild(int grIndex, int index) 
        {
            // Placeholder children, whether in an empty group or in the placeholder group, have no
            // landmark and yield null.
            Object result = null;
            if(wrappedAdapter.getGroupCount() > 0)
            {
            	if(wrappedAdapter.getChildrenCount(grIndex) > 0)
            	{
            		result = wrappedAdapter.getChild(grIndex, index);
            	}
            }
            else
            {
                R66Log.warn(NoDataWrapperExpandableListAdapter.class, "WARNING! getChild() - Found child for NO DATA group!");
            }
            return result;
        }
		
        @Override
        public long getGroupId(int groupPosition) 
        {
            // The placeholder group takes its position as its id, which is 0 for the single group.
            return wrappedAdapter.getGroupCount() > 0 ? wrappedAdapter.getGroupId(groupPosition) : groupPosition;
        }
		
        @Override
        public long getChildId(int grIndex, int index) 
        {
        	long childId;
        	
            // A placeholder child in an empty group gets id 0. A child of the placeholder group
            // gets the marker value and a warning; that group reports no children, so no such
            // child is expected.
            if(wrappedAdapter.getGroupCount() > 0)
            {
            	if(wrappedAdapter.getChildrenCount(grIndex) > 0)
            	{
                    childId = wrappedAdapter.getChildId(grIndex, index);
            	}
            	else
            	{
            		childId = 0;
            	}
            }
            else
            {
                childId = Long.MIN_VALUE; // illegal value
            	
                R66Log.warn(NoDataWrapperExpandableListAdapter.class, "WARNING! getChildId() - Found child for NO DATA group!");
            }
            return childId;
        }

        @Override
        public boolean hasStableIds() 
        {
            return true;
        }
		
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) 
        {
        	View result = null;
        	
        	// A recycled view is recognised as a placeholder by the id of its root view. Such a
        	// view is never handed to the wrapped adapter for reuse; it is kept as is when a
        	// placeholder is drawn again.
        	boolean bReceivedViewIsNoData = ( (view != null) && (view.getId() == noDataViewResourceId) );
        	
            if(wrappedAdapter.getGroupCount() > 0)
            {
            	result = wrappedAdapter.getGroupView(groupPosition, isExpanded, bReceivedViewIsNoData ? null : view, parent);
            }
            else
            {
            	// Only a view that is not already a placeholder is replaced by a fresh inflation.
            	// Group and child placeholders use the same layout, so either one can be reused
            	// for the other.
            	if(!bReceivedViewIsNoData)
            	{
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            		view = inflater.inflate(noDataViewLayoutId, null);
            		
                    if(bUsingDefaultView)
                    {
                        final TextView textView = (TextView) view.findViewById(R.id.noDataLabel);
                        textView.setText(noDataStringId);
                    }            		
            	}
            	
            	result = view; 
            }
            
            return result;
        }
		
        @Override
        public View getChildView(int grIndex, int index, boolean isLastChild, View view, ViewGroup parent)
        {
        	View result = null;
            
        	// Same recycling rule as getGroupView: a placeholder view is never passed to the
        	// wrapped adapter.
        	boolean bReceivedViewIsNoData = ( (view != null) && (view.getId() == noDataViewResourceId) );
        	
            if(wrappedAdapter.getGroupCount() > 0)
            {
            	if(wrappedAdapter.getChildrenCount(grIndex) > 0)
            	{
                	result = wrappedAdapter.getChildView(grIndex, index, isLastChild, bReceivedViewIsNoData ? null : view, parent);
            	}
            	else
            	{
                	if(!bReceivedViewIsNoData)
                	{
	                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            		view = inflater.inflate(noDataViewLayoutId, null);
	            		
	                    if(bUsingDefaultView)
	                    {
	                        final TextView textView = (TextView) view.findViewById(R.id.noDataLabel);
	                        textView.setText(noDataStringId);
	                    }            		
                	}
          	
                	result = view; 
            	}
            }
            else
            {
                // The placeholder group reports no children, so this branch is not expected to
                // run; the recycled view is returned unchanged and a warning is logged.
                result = view;
            	
                R66Log.warn(NoDataWrapperExpandableListAdapter.class, "WARNING! getChildView() - Found child for NO DATA group!");
            }
            return result;
        }

        /**
         * Placeholder children are never selectable; real children defer to the wrapped adapter.
         */
        @Override
        public boolean isChildSelectable(int grIndex, int index)
        {
            boolean result = false;
            if(wrappedAdapter.getGroupCount() > 0)
            {
            	if(wrappedAdapter.getChildrenCount(grIndex) > 0)
            	{
                	result = wrappedAdapter.isChildSelectable(grIndex, index);
            	}
            }
            else
            {
                R66Log.warn(NoDataWrapperExpandableListAdapter.class, "WARNING! isChildSelectable() - Found child for NO DATA group!");
            }
            return result;
        }
		
        @Override
        public boolean areAllItemsEnabled() 
        {
            // An empty wrapped adapter reports false, since its only row is the placeholder.
            return wrappedAdapter.getGroupCount() > 0 ? wrappedAdapter.areAllItemsEnabled() : false;
        }

        @Override
        public boolean isEmpty() 
        {
        	// never empty: a NO DATA item is shown instead
            return false;
        }
		
        /**
         * Expand and collapse notices reach the wrapped adapter only for groups with real
         * children; for placeholder groups they are only logged.
         */
        @Override
        public void onGroupExpanded(int groupIndex) 
        {
            if(wrappedAdapter.getGroupCount() > 0)
            {
            	if(wrappedAdapter.getChildrenCount(groupIndex) > 0)
            	{
            		wrappedAdapter.onGroupExpanded(groupIndex);
            	}
            	else
            	{
                    R66Log.info(NoDataWrapperExpandableListAdapter.class, "onGroupExpanded() - Group with NO DATA was expanded!");
            	}
            }
            else
            {
                R66Log.warn(NoDataWrapperExpandableListAdapter.class, "WARNING! onGroupExpanded() - NO DATA group expanded!");
            }
        }
		
        @Override
        public void onGroupCollapsed(int groupIndex) 
        {
            if(wrappedAdapter.getGroupCount() > 0)
            {
            	if(wrappedAdapter.getChildrenCount(groupIndex) > 0)
            	{
            		wrappedAdapter.onGroupCollapsed(groupIndex);
            	}
            	else
            	{
                    R66Log.info(NoDataWrapperExpandableListAdapter.class, "onGroupCollapsed() - Group with NO DATA was collapsed!");
            	}
            }
            else
            {
                R66Log.warn(NoDataWrapperExpandableListAdapter.class, "WARNING! onGroupCollapsed() - NO DATA group collapsed!");
            }
        }
		
        @Override
        public long getCombinedChildId(long arg0, long arg1) 
        {
        	return 0;
        }
		
        @Override
        public long getCombinedGroupId(long arg0) 
        {
            return 0;
        }
    }	
	
    /**
     * Builds the What's Nearby groups once, at construction: favourites first, then points of
     * interest around the position, each included only when it has results. With neither, groups
     * and children stay null and every count reads 0, which the wrapper turns into its placeholder
     * group.
     */
    private class WhatsNearbyAdapter implements ExpandableListAdapter
    {
    	private CharSequence[] groups = null;
    	private SearchResult[] children = null;
    	private Context context = null;
    	
    	public WhatsNearbyAdapter(Context context)
    	{
    		this.context = context;
    		SearchManager sm = SearchManager.getInstance();
    		
    		final SearchResult favouritesSearchResults = sm.getResultsFavorites();
    		final SearchResult aroundPosSearchResults = sm.getResultsAroundPos();
    		
			// Pairs keep each title with its set, so the two parallel arrays filled below stay in
			// the same order.
			Vector<Types.TKeyValue<CharSequence, SearchResult>> resultsGroups = new Vector<Types.TKeyValue<CharSequence, SearchResult>>();
    		if(favouritesSearchResults != null && favouritesSearchResults.getCount() > 0)
    		{
    			resultsGroups.add( new Types.TKeyValue<CharSequence, SearchResult>(context.getText(R.string.eNStrFavorites), favouritesSearchResults) );
    		}
    		if(aroundPosSearchResults != null && aroundPosSearchResults.getCount() > 0)
    		{
    			resultsGroups.add( new Types.TKeyValue<CharSequence, SearchResult>(context.getText(R.string.eStrPOI), aroundPosSearchResults) );
    		}
    		
    		final int resultsGroupsCount = resultsGroups.size();
    		if(resultsGroupsCount > 0)
    		{
    			groups = new CharSequence[resultsGroupsCount];
    			children = new SearchResult[resultsGroupsCount];
    			
    			for(int i = 0; i < resultsGroupsCount; i++)
    			{
    				final Types.TKeyValue<CharSequence, SearchResult> resultSet = resultsGroups.get(i);
    				groups[i] = resultSet.key;
    				children[i] = resultSet.value;
    			}
    		}
    		
    		// WARNING:
    		// getResultsAroundDestination() results SHOULD NOT BE included in WhatsNearby results!
    	}
    	
        /**
         * The data is fixed after construction, so there is nothing to notify and observers are
         * ignored.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver)
        {
        }
        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver)
        {
        }

        @Override
        public int getGroupCount() 
        {
            return groups != null ? groups.length : 0;
        }
        @Override
        public int getChildrenCount(int groupPosition) 
        {
            // Out-of-range positions and missing sets give 0 rather than an exception.
            return (children != null) && (groupPosition >= 0) && (groupPosition < children.length) &&
            	   children[groupPosition] != null ? children[groupPosition].getCount() : 0;
        }
        @Override
        public CharSequence getGroup(int groupPosition) 
        {
            return groups != null && groupPosition >= 0 && groupPosition < groups.length ? groups[groupPosition] : null;
        }
        @Override
        public R66Landmark getChild(int grIndex, int index) 
        {
            return (children != null) && (grIndex >= 0) && (grIndex < children.length) ?
            		children[grIndex].getResultAt(index) : null;
        }
        @Override
        public long getGroupId(int groupPosition) 
        {
            return groupPosition;
        }
        /**
         * Child ids are the landmark's hashCode; an out-of-range group falls back to the child
         * index.
         */
        @Override
        public long getChildId(int grIndex, int index) 
        {
    		return (children != null) && (grIndex >= 0) && (grIndex < children.length) ?
    				children[grIndex].getResultAt(index).hashCode() : index;
        }
        @Override
        public boolean hasStableIds() 
        {
            return true;
        }
        /**
         * Group headers recycle the given view and show the stored title; an out-of-range position
         * returns null.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) 
        {
        	View result = null;
            if(groups != null && groupPosition >= 0 && groupPosition < groups.length)
            {
            	if(view == null)
            	{
                    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.expandable_list_group_item_simple, null);
            	}
                TextView textView = (TextView)view.findViewById(R.id.group_text);
                textView.setText(groups[groupPosition]);
                result = view; 
            }
            return result;
        }
        @Override
        public View getChildView(int grIndex, int index, boolean isLastChild, View view, ViewGroup parent) 
        {
        	View result = null;
            // Child rows are drawn the same way as the flat list's rows.
            if((children != null) && (grIndex >= 0) && (grIndex < children.length))
            {
        		final R66Landmark child = children[grIndex].getResultAt(index);
        		result = SearchResultsActivity.getFancyResultView(context, child, view);
            }
            return result;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) 
        {
            return true;
        }
        @Override
        public boolean areAllItemsEnabled() 
        {
            return true;
        }
        /**
         * Empty when every set is missing or has zero results; the first non-empty set ends the
         * scan.
         */
        @Override
        public boolean isEmpty() 
        {
        	boolean result = true;
        	if(children != null)
        	{
        		for(SearchResult result1 : children)
        		{
        			if(result1 != null && result1.getCount() != 0)
        			{
        				result = false;
        				break;
        			}
        		}
        	}
            return result;
        }
        @Override
        public void onGroupExpanded(int groupPosition) 
        {
        }
        @Override
        public void onGroupCollapsed(int groupPosition) 
        {
        }
        @Override
        public long getCombinedChildId(long arg0, long arg1) 
        {
            return 0;
        }
        @Override
        public long getCombinedGroupId(long arg0) 
        {
            return 0;
        }
    }
    
    /**
     * Flat-list adapter over one result set. Positions map directly to result indices, and each
     * row is drawn by getFancyResultView.
     */
    private class SimpleSearchResultsAdapter extends BaseAdapter
    {
        private SearchResult results;
        private Context context;

        private SimpleSearchResultsAdapter(Context c, SearchResult result)
        {
            this.results = result;
            this.context = c;
        }


        @Override
        public int getCount()
        {
            return results.getCount();
        }

        @Override
        public R66Landmark getItem(int position)
        {
            return results.getResultAt(position);
        }

        /**
         * Row ids are the landmark's hashCode rather than its position.
         */
        @Override
        public long getItemId(int position)
        {
            return results.getResultAt(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            final R66Landmark value = results.getResultAt(position);
            return getFancyResultView(context, value, view);
        }
    }

    /**
     * Grouped adapter over the position, destination and route result sets. Its accessors index
     * the arrays directly and expect positions within the counts it reports, which is all the
     * wrapper forwards.
     */
    private class ExpandableSearchResultsAdapter implements ExpandableListAdapter
    {
        private Context context;
        private CharSequence[] groups;
        private SearchResult[] children;

        /**
         * There is one group for each non-null result set, in this fixed order: around position,
         * around destination, along route. groups and children keep the same order. Empty groups
         * still appear, and the wrapper fills each with a no-data child.
         */
        public ExpandableSearchResultsAdapter(Context c, boolean isFixValid)
        {
            context = c;
            SearchManager sm = SearchManager.getInstance();
            children = new SearchResult[] {
            	sm.getResultsAroundPos(),
            	sm.getResultsAroundDestination(),            	
            	sm.getResultsAlongRoute()
            };
            // Null result sets are left out; the others keep their order.
            Vector<SearchResult> sets = new Vector<SearchResult>();
            // Example: with no destination set, three results around the position and two along
            // the route, children becomes the around-position set followed by the along-route set,
            // and groups holds their descriptions in that order.
            for (SearchResult set : children)
                if (set != null)
                    sets.add(set);
            children = sets.toArray(new SearchResult[sets.size()]);
            groups = new CharSequence[children.length];
            for (int i = 0; i < children.length; i++)
                groups[i] = children[i].getDescription();
        }

        /**
         * Observers are ignored; the arrays are fixed after construction, though each set's count
         * is read fresh on every call.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {}
        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {}

        @Override
        public int getGroupCount()
        {
            return groups.length;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            return children[groupPosition].getCount();
        }

        @Override
        public CharSequence getGroup(int groupPosition)
        {
            return groups[groupPosition];
        }

        @Override
        public R66Landmark getChild(int grIndex, int index)
        {
            return children[grIndex].getResultAt(index);
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public long getChildId(int grIndex, int index)
        {
            return children[grIndex].getResultAt(index).hashCode();
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        /**
         * Headers recycle the given view and show the set's description.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
        {
            if(view == null)
            {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.expandable_list_group_item_simple, null);
            }

            TextView textView = (TextView)view.findViewById(R.id.group_text);
            textView.setText(groups[groupPosition]);
            return view;
        }

        /**
         * Child rows share the flat list's row layout and drawing.
         */
        @Override
        public View getChildView(int grIndex, int index, boolean isLastChild, View view, ViewGroup parent)
        {
            final R66Landmark child = children[grIndex].getResultAt(index);
            return getFancyResultView(context, child, view);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        /**
         * Reports empty only when all sets have no results.
         */
        @Override
        public boolean isEmpty()
        {
            boolean result = true;
            for (int i = 0; i < children.length; i++)
            	if(children[i].getCount() != 0)
            	{
    				result = false;
    				break;
    			}
            return result;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {}
        @Override
        public void onGroupCollapsed(int groupPosition) {}

        @Override
        public long getCombinedChildId(long arg0, long arg1)
        {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long arg0)
        {
            return 0;
        }
    }
    
}
