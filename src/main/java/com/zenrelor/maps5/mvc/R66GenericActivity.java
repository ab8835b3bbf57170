/*
 * Base activity for generic screens, plus static registries shared by every instance. On creation
 * it posts a displayed event for the request id carried in the intent. A static stack pairs ids
 * with live activities so callers can find one by id and finish everything above it. A static map
 * keyed by native view pointer holds the WebViews built by initGenericWebView; loadWebViewData
 * fills them with HTML and setCurrentFontScale resizes their text. JavaScript confirm and alert
 * dialogs park their pending JsResult in a static field, which the nested dialog listeners later
 * confirm or cancel.
 */
package com.zenrelor.maps5.mvc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.web.WebAppInterface;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class R66GenericActivity extends R66Activity {
    public static final int LINES_NUMBER_WHEN_WRAPPING_ALOWED = 2;
	public static final int LINES_NUMBER_WHEN_NO_WRAPPING_ALOWED = 1;
	public static final String LOCAL_SCHEMA = "file://";
	/**
	 * Holds one pending result only; a second dialog opened before the first is answered replaces
	 * it, so the listeners then answer the newer one.
	 */
	private static JsResult mJSResult;	
	/**
	 * Ordered oldest to newest, so the last element is the top of the stack.
	 */
	private static ArrayList<ActivityMap> mGenericActivityStack = new ArrayList<ActivityMap>();
	/**
	 * Keyed by native view pointer; initGenericWebView adds entries, and releaseGenericWebView
	 * removes and destroys them.
	 */
	private static HashMap<Long, WebView> webViews_ = new HashMap<Long, WebView>();
	private View topContainerShadow;
	private boolean topContainerShadowIsVisible = false;

    public static void setJsResult(JsResult result) {
        mJSResult = result;
      }

      public static JsResult getJsResult() {
        return mJSResult;
      }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an SD card or an initialized engine, no display event is sent at all.
		if (R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized()) {
			// Trigger onDisplay event
			final long id = getIntent().getLongExtra("GENERIC_DISPLAY_REQUEST_ID_PARAM", -1L);
			R66Application.getInstance().getUIHandler().post(new Runnable() {
				@Override
				public void run() {
					GenericViewsManager.getInstance().viewDisplayed(id);
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Looked up on each resume; the shadow add and remove methods do nothing while this is
		// null.
		topContainerShadow = findViewById(R.id.generic_activity_top_container_shadow);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A pending buy operation is cleared when this screen goes away, so it does not outlive
		// the screen.
		if(R66Application.getInstance().currentOperationIsBuy()) {
			R66Application.getInstance().resetCurrentOperation();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only hides the keyboard when a view holds focus, because the window token is taken from
		// that view.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && (getCurrentFocus() != null))
	    {  
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
	    }  
	}
	
	private static ActivityMap getNewActivityMapItem(long activityId_, R66GenericActivity activity_) {
		return new ActivityMap(activityId_, activity_);
	}
	
	public static void addActivityToStack(long activityId_, R66GenericActivity activity_) {
		mGenericActivityStack.add(getNewActivityMapItem(activityId_, activity_));
	}
	
	/**
	 * Walks backwards so that removing at i does not shift entries still to be visited; every
	 * entry for the activity is removed, including duplicates.
	 */
	public static void removeActivityFromStack(R66GenericActivity activity_) {
		for (int i = mGenericActivityStack.size() - 1; i >= 0; --i) {
			if (activity_ == mGenericActivityStack.get(i).getActivity())
				mGenericActivityStack.remove(i);
		}
	}
	
	/**
	 * Searches from the top, so an id registered twice yields its most recent index; returns -1
	 * when the id is absent.
	 */
	public static int getActivityIndexById(long activityId_) {
		int index = -1;
		for (int i = mGenericActivityStack.size() - 1; i >= 0; --i) {
			if (activityId_ == mGenericActivityStack.get(i).getActivityId()) {
				return i;
			}
		}
		return index;
	}
	
	/**
	 * Finishes and drops entries from the top down to, but not including, index; e.g. size 5 and
	 * index 1 finishes entries 4, 3 and 2. An index of -1 clears the stack, and an index at or
	 * past the last entry does nothing.
	 */
	public static void closeAllActivitiesAfterIndex(int index) {
		int lastIndex = mGenericActivityStack.size() -1;
		for (int i = lastIndex; index < i; --i) {
			mGenericActivityStack.get(i).getActivity().finish();
			mGenericActivityStack.remove(i);
		}
	}
	
	public static WebView getGenericWebView(long nativeViewPtr){
		return webViews_.get(nativeViewPtr);
	}
	
	public static void releaseGenericWebView(long nativeViewPtr) {
		// Removing before destroying means a later getGenericWebView returns null rather than a
		// destroyed view.
		WebView wv = webViews_.remove(nativeViewPtr);
		if(wv != null) {
			wv.destroy();
		}
	}

	public static void initGenericWebView_(WebChromeClient chromeClient, long activityPtr, long nativeViewPtr, String title){
		// A null context makes the view use the map activity.
		WebView webView = R66GenericActivity.initGenericWebView(null, chromeClient, activityPtr, nativeViewPtr, title);
		webViews_.put(nativeViewPtr, webView);
	}
	
	/**
	 * Builds the view on the given context or the map activity and registers it under
	 * nativeViewPtr. On an exception the error is logged and the view is returned unregistered, or
	 * null if it was never created.
	 */
	public static WebView initGenericWebView(Context context, WebChromeClient chromeClient, final long activityPtr, final long nativeViewPtr, final String title) {
		WebView _webView = null;
		try {
			Context ctx = context != null? context : Native.getMapActivity();
			_webView = new WebView(ctx);
			_webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

			// JavaScript must be enabled if you want it to work, right?  
			if(_webView.getSettings() != null) {
				WebSettings settings = _webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				settings.setBuiltInZoomControls(true);
				// Enable local storage support
				settings.setDomStorageEnabled(true);
				settings.setBuiltInZoomControls(false);
				// Enable local file access to be able to load local files
				settings.setAllowFileAccess(true);
                settings.setUseWideViewPort(false);
				settings.setAllowUniversalAccessFromFileURLs(false);
			}
			if(R66Application.getInstance().isAppDebuggable()) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

            // Page scripts reach WebAppInterface through the global name "Android".
            _webView.addJavascriptInterface(new WebAppInterface(ctx), "Android");

            if(chromeClient != null) {
				_webView.setWebChromeClient(chromeClient);
			} else {
				// Use this configuration by default
				final Context dialogContext = ctx;
				_webView.setWebChromeClient(new WebChromeClient() {
                    boolean bViewLoaded = false;
					
					@Override
					public boolean onJsConfirm(WebView view, String url, String message,final JsResult result) {
						Log.d("initGenericWebView", "onJsPrompt -  URL: " + url + ", Message: " + message);
						setJsResult(result);
						AlertDialog dialog = new AlertDialog.Builder(dialogContext)
						.setTitle("Confirm")
						.setMessage(message)
                        .setOnCancelListener(new CancelListener())
                        .setNegativeButton("Cancel", new CancelListener())
                        .setPositiveButton("Ok", new PositiveListener()).create();
						dialog.show();
						// Returning true tells the WebView the app handles the dialog; the result
						// is resolved later by the listeners.
						return true;
					}
					
					@Override
					public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
						Log.d("initGenericWebView", "onJsAlert - URL: " + url + ", Message: " + message);
						setJsResult(result);
						AlertDialog dialog = new AlertDialog.Builder(dialogContext)
						.setTitle("Info")
						.setMessage(message)
                        .setOnCancelListener(new CancelListener())
                        .setPositiveButton("Ok", new PositiveListener()).create();
						dialog.show();
						return true;
					}
					
					// Overwrite super-class to listen on page loaded event and create the generic web view once.
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						super.onProgressChanged(view, newProgress);
						// Progress can reach 100 again on later loads; the flag limits createView
						// to one call for this client, and so for this WebView.
						if(newProgress == 100) {
		                    if(!bViewLoaded) {
		                    	GenericWebViewData.createView(activityPtr, nativeViewPtr, title);
		                    	bViewLoaded = true;
		                    }
		                   }
					}
					
					@Override
					public void onConsoleMessage(String message, int lineNumber, String sourceID) {
					      Log.d("initGenericWebView", message + " -- From line "
					                           + lineNumber + " of "
					                           + sourceID);
					    }
				});
			}
			webViews_.put(nativeViewPtr, _webView);
		} catch (Exception e) {
			R66Log.error(R66GenericActivity.class
					, "R66GenericActivity.initGenericWebView(): exception = " + (e != null? e.toString() : ""));
        }
		return _webView;
	}

	@Override
	protected void setCurrentFontScale(float fontScale) {
		super.setCurrentFontScale(fontScale);

		// Also change font scale of the webview
		setWebViewsDefaultFontScale();
	}

	private void setWebViewsDefaultFontScale() {
		if (webViews_ == null || webViews_.isEmpty()) {
			return;
		}

		// Every registered WebView gets the same size, recomputed from the current scale.
		for (long wvId : webViews_.keySet()) {
			WebView wv = webViews_.get(wvId);
			if (wv == null || wv.getSettings() == null) {
				continue;
			}

			int fontSize = getFontSize(this);
			wv.getSettings().setDefaultFontSize(fontSize);
		}
	}

	/**
	 * Returns 18 without a context or resources; otherwise the standard text size times the
	 * current scale, rounded up, e.g. 16 × 1.15 = 18.4 gives 19.
	 */
	private static int getFontSize(Context context) {
		int fontSize = 18;
		if (context != null && context.getResources() != null) {
			fontSize = (int)Math.ceil(context.getResources().getInteger(R.integer.standardTextSize) * R66ActionBarActivity.getCurrentFontScale());
		}
		return fontSize;
	}

    public static void loadWebViewData_(long nativeViewPtr, long activityPtr, String title, String url, String content){
		// With no WebView registered for the pointer, only the native view is created and the
		// content is not loaded.
		if(webViews_.get(nativeViewPtr) == null){
			GenericWebViewData.createView(activityPtr, nativeViewPtr, title);
		} else {
			loadWebViewData(webViews_.get(nativeViewPtr), url, content);
		}
    }
	
	/**
	 * The url serves only as the base URL, converted to a file URL; htmlContent is the page
	 * itself. A null url gives a null base, and a malformed one is printed and nothing is loaded.
	 */
	public static void loadWebViewData(WebView webView, String url, String htmlContent) {
		if(webView != null) {	
			String newUrl = null;
			if(url != null) {
				newUrl = getLocalUrl(url);
			}
			
			String mimeType = "text/html";
			String encoding = "utf-8";
			try {
				URL _url = newUrl != null? new URL(newUrl) : null;
				if(webView.getSettings() != null) {
					webView.getSettings().setDefaultTextEncodingName(encoding);
				}
				webView.loadDataWithBaseURL(_url != null? _url.toString() : null, htmlContent, mimeType, encoding, null);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static String getLocalUrl(String url) {
		String newUrl = "";
		if(url.startsWith("/")) {
			newUrl += LOCAL_SCHEMA + url;
		} else if(!url.startsWith(LOCAL_SCHEMA)) {
			newUrl += LOCAL_SCHEMA + "/" + url;
		} else {
			// Already a local URL
			newUrl += url;
		}
		return newUrl;
	}

	// State of list scrolling changed callback - to be overridden in extending classes
	protected void listScrollChanged(int scrollState) {}
	
	/**
	 * Every state change is forwarded to listScrollChanged, and the keyboard is hidden when
	 * isScrolling is false; an idle state or any onScroll call clears the flag, so the next state
	 * change hides it again.
	 */
	public void setListScrollListener(ListView listView, final InputMethodManager imm ) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
	  		private boolean isScrolling = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listScrollChanged(scrollState);
				if (!isScrolling) {
					isScrolling = true;
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				
				if (scrollState == SCROLL_STATE_IDLE) {
					isScrolling = false;
				}
			}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isScrolling = false;
			}
		});
	} 
	
	protected void addTopContainerShadow() {
		if(!topContainerShadowIsVisible && topContainerShadow != null) {
			// The night background is set before showing; the flag keeps repeated calls from
			// reapplying it.
			if(ThemeManager.areNightColorsSet()) {
				topContainerShadow.setBackgroundResource(R.drawable.decor_shadow_bottom_night);
			}
			topContainerShadow.setVisibility(View.VISIBLE);
			topContainerShadowIsVisible = true;
		}
	}
	
	protected void removeTopContainerShadow() {
		if(topContainerShadowIsVisible && topContainerShadow != null) {
			topContainerShadow.setVisibility(View.GONE);
			topContainerShadowIsVisible = false;
		}
	}
	
	/**
	 * The listeners read the static result at click time, so they resolve whichever result was
	 * stored last.
	 */
	protected static class PositiveListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			if (getJsResult() != null) {
                getJsResult().confirm();
            }
		}
	}
	
	protected static class CancelListener implements DialogInterface.OnCancelListener,DialogInterface.OnClickListener {
	    @Override
	    public void onCancel(DialogInterface dialogInterface) {
			if (getJsResult() != null) {
                getJsResult().cancel();
            }
		}
		
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			if (getJsResult() != null) {
                getJsResult().cancel();
			}
		}
	}
	
	/**
	 * Pairs a caller-supplied id with its activity for lookups on the stack.
	 */
	private static class ActivityMap {
		private long activityId;
		private R66GenericActivity activity;
		
		public ActivityMap(long activityId_, R66GenericActivity activity_) {
			activityId = activityId_;
			activity = activity_;
		}
		public R66GenericActivity getActivity() {
			return activity;
		}
		public long getActivityId() {
			return activityId;
		}
	}
}
