/*
 * Bridges one native pager view, identified by a viewId, to the Android GenericPagerActivity that
 * shows it. Static methods take a viewId, look up the registered activity in a shared static map
 * when their runnable runs, and forward the event; if no activity is registered, the event is
 * dropped. Instance methods cache page count, page types and list view data, or query the engine
 * one value at a time through EngineCall. An activity must call registerPagerViewActivity before
 * any forwarded event can reach it.
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;

import java.util.HashMap;

public class GenericPagerActivityData {
	
	/**
	 * Holds -1 until a count is loaded, so getPagesCount can tell "not yet fetched" apart from a
	 * real count of zero.
	 */
	private int pagesCount = -1;
	private long viewId = 0;
	/**
	 * Indexed by page and filled by loadPagesData; it stays null until that engine-thread task has
	 * run.
	 */
	private CachedViewData[] cachedViewData; 
	private TPagerViewType[] pageType;
	/**
	 * Static and shared by every instance, so the static callbacks can reach an activity from a
	 * viewId alone; a second registration under the same viewId replaces the first.
	 */
	private static HashMap<Long, GenericPagerActivity> genericPagerViewMap = new HashMap<Long, GenericPagerActivity>(); 
	
	public GenericPagerActivityData(long _viewId) {
		viewId = _viewId;
	}
	
	public long getViewId(){
		return viewId;
	}
	
    public enum TPagerViewType {
    	kPTList,
    	kPTForm,
    	kPTMap,
    	kPTUnknown
    };
	
	/**
	 * Builds an Intent for GenericPagerActivity that carries both ids as extras and queues it with
	 * GenericViewsManager rather than starting it directly; the work is handed to
	 * AppUtils.runOnUIThread.
	 */
	private static void createView(final long activityId, final long viewId) {		
		Runnable r = new Runnable(){
			@Override
			public void run() {		
				Intent intent = new Intent(Native.getTopActivity(), GenericPagerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("r66.viewId", viewId);
				intent.putExtra("r66.activityId", activityId);
				GenericViewsManager.getInstance().display(intent);
			}};
    	AppUtils.runOnUIThread(r);
	}
		
    /**
     * The activity is looked up when the runnable runs, not when it is posted, and it is finished
     * only if it is registered and not already finishing.
     */
    private static void releaseView(final long viewId){
    	Runnable r = new Runnable(){
			@Override
			public void run() {
				GenericPagerActivity activity = (GenericPagerActivity)genericPagerViewMap.get(viewId);
				if (activity != null && !activity.isFinishing())
				activity.finish();
			}};
    	AppUtils.runOnUIThread(r);
    }
    
    /**
     * This and the following did* methods share one pattern: the lookup happens inside the posted
     * runnable, so an activity that registers before the post runs still receives the event.
     */
    private static void showPage(final long viewId, final int page) {
    	R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				GenericPagerActivity view = genericPagerViewMap.get(viewId);
				if (view != null)
					view.showPage(page);
			}
    	});
    }
        
    private static void didUpdateItemOnPage(final long viewId, final int page, final int chapter, final int item ) {
    	R66Application.getInstance().getUIHandler().post(new Runnable(){
			@Override
			public void run() {
				GenericPagerActivity view = genericPagerViewMap.get(viewId);
				if (view != null)
					view.didUpdateItemOnPage(page, chapter, item);
			}});
    }

    private static void didUpdateAllItemsOnPage(final long viewId, final int page) {
    	R66Application.getInstance().getUIHandler().post(new Runnable(){
			@Override
			public void run() {
				GenericPagerActivity view = genericPagerViewMap.get(viewId);
				if (view != null)
					view.didUpdateAllItemsOnPage(page);    			
			}});
    }
    
    private static void didUpdateItemProgressOnPage(final long viewId, final int page, final int chapter, final int item, final float progressValue ) {
    	R66Application.getInstance().getUIHandler().post(new Runnable(){

			@Override
			public void run() {
				GenericPagerActivity view = genericPagerViewMap.get(viewId);
				if (view != null)
					view.didUpdateItemProgressOnPage(page, chapter, item, progressValue);    				
			}});	    	
    }
    
    private static void didUpdateFilterHintOnPage(final long viewId, final int page) {
    	R66Application.getInstance().getUIHandler().post(new Runnable(){

			@Override
			public void run() {
				GenericPagerActivity view = genericPagerViewMap.get(viewId);
				if (view != null)
					view.didUpdateFilterHintOnPage(page);
			}});	        	
    }
    
    private static void didUpdateChapterOnPage(final long viewId, final int page, final int chapter){
    	R66Application.getInstance().getUIHandler().post(new Runnable(){
			@Override
			public void run() {
				GenericPagerActivity view = genericPagerViewMap.get(viewId);
				if (view != null)
					view.didUpdateChapterOnPage(page, chapter);
			}});    	    	    	
    }
    
    private static void didChangeViewLayoutOnPage(final long viewId, final int page) { 
    	R66Application.getInstance().getUIHandler().post(new Runnable(){
			@Override
			public void run() {
				GenericPagerActivity view = genericPagerViewMap.get(viewId);
				if (view != null)
					view.didChangeViewLayoutOnPage(page);				
			}});
    	   	
    }
    
    private static void didScrollPageTo(final long viewId, final int page, final int chapterIndex, final int itemIndex) {
    	R66Application.getInstance().getUIHandler().post(new Runnable(){

			@Override
			public void run() {
				GenericPagerActivity view = genericPagerViewMap.get(viewId);
				if (view != null)
					view.didScrollPageTo(page, chapterIndex, itemIndex);				
			}});    	
    }
    
    

	/**
	 * Rebuilds the page arrays from the engine; the work is handed to AppUtils.runOnEngineThread,
	 * and getCachedViewData returns null until it has completed.
	 */
	public void loadPagesData() {		   
		Runnable r = new Runnable(){

			@Override
			public void run() {

				int nPages = jniGetPagesCount(viewId);
				// A negative count from the engine becomes 0, so both arrays are created empty
				// rather than throwing.
				nPages = Math.max(nPages, 0);
				pagesCount = nPages;
				pageType = new TPagerViewType[nPages];
				cachedViewData = new CachedViewData[nPages];
				for (int pageIndex = 0; pageIndex < nPages; pageIndex++) {
					int nPageType = jniGetPageType(viewId, pageIndex);
					// Only codes 0 to 2 map to a named type; for example, 1 gives kPTForm, while
					// -1 or 3 give kPTUnknown.
					if (nPageType >=0 && nPageType < TPagerViewType.kPTUnknown.ordinal()) {
						pageType[pageIndex] = TPagerViewType.values()[nPageType];
					} else {
						pageType[pageIndex] = TPagerViewType.kPTUnknown;
					}
					// Only list pages get cached data, and only when the engine returns a list
					// view id of 0 or more; every other page stays null.
					if (nPageType == TPagerViewType.kPTList.ordinal()) {
						long nListViewId = jniGetListViewId(viewId, pageIndex);
						if (nListViewId >= 0) {
				    		UIGenericViewData viewData = new UIGenericViewData(nListViewId);
							cachedViewData[pageIndex] = new CachedViewData(viewData, false, false);
						} else 
							cachedViewData[pageIndex] = null;
					} else 
						cachedViewData[pageIndex] = null;
				}
			}};
    	AppUtils.runOnEngineThread(r);
		
	}

	/**
	 * Returns null if the data has not been loaded, if the page index is out of range, or if the
	 * page is not a list page.
	 */
	public CachedViewData getCachedViewData(int page) {
		CachedViewData result = null;
		if (cachedViewData != null && page >=0 && page < cachedViewData.length)
			result = cachedViewData[page];
		return result;
	}

	public void registerPagerViewActivity(GenericPagerActivity _activity) {
		GenericPagerActivityData.genericPagerViewMap.put(viewId, _activity);		
	}
	
	/**
	 * Removes by the viewId argument, not by this instance's field, so the caller must pass the id
	 * it registered with.
	 */
	public void unregisterPagerViewActivity( long viewId ) {
		GenericPagerActivityData.genericPagerViewMap.remove(viewId);
	}
	
	/**
	 * Queries the engine only while the count is still -1; after that the cached value is
	 * returned. A null result is stored as 0, so the engine is not asked again.
	 */
	public int getPagesCount() {
		if (pagesCount < 0) {
			EngineCall<Integer> call = new EngineCall<Integer>() {
				@Override
				protected Integer callEngine() {
					return jniGetPagesCount(getViewId());
				}				
			};
			Integer result = call.execute();
			if (result != null)
				pagesCount = Math.max(result, 0);
			else 
				pagesCount = 0;
		}	
		return pagesCount;
	}
	
	/**
	 * Returns the raw engine code instead of the enum, and 0 when the call yields null; 0 is also
	 * the kPTList ordinal.
	 */
	public int getPageType(final int pageIndex) {
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetPageType(getViewId(), pageIndex);
			}				
		};
		Integer result = call.execute();
		return result != null ? result : 0;
	}
	
	public int getCurrentPageIndex() {
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetCurrentPageIndex(getViewId());
			}				
		};
		Integer result = call.execute();
		return result != null ? result : 0;
	}
	
	public String getTitle() {
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetTitle(getViewId());
			}				
		};
		return call.execute();
	}		
	
	public UIGenericViewData.TViewOpenStyle getViewOpenStyle() {
		EngineCall<UIGenericViewData.TViewOpenStyle> call = new EngineCall<UIGenericViewData.TViewOpenStyle>() {
			@Override
			protected UIGenericViewData.TViewOpenStyle callEngine() {
				int positionIndex = jniGetViewOpenStyle(viewId);
				// An index of -1, or one equal to or greater than the number of constants, falls
				// back to the first constant.
				return (positionIndex >= 0) && (positionIndex < UIGenericViewData.TViewOpenStyle.values().length) ? UIGenericViewData.TViewOpenStyle.values()[positionIndex] : UIGenericViewData.TViewOpenStyle.values()[0]; 
			}				
		};
		return call.execute();
	}
	
	
	public void didChangePage(final int page) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidChangePage(getViewId(), page);
				return null;
			}				
		};
		call.execute();		
	}
	
	public void notifyCloseView() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniNotifyCloseView(getViewId());
				return null;
			}				
		};
		call.execute();				
	}
	
	public native static int jniGetPagesCount(long viewId);
	public native static int jniGetPageType(long viewId, int pageIndex);
	public native static int jniGetCurrentPageIndex(long viewId);
	public native static String jniGetTitle(long viewId);
	public native static int jniGetViewOpenStyle(long viewId);
    public native static long jniGetListViewId(long viewId, int pageIndex);
    public native static void jniDidChangePage(long viewId, int pageIndex);
    public native static void jniNotifyCloseView(long viewId);
}
