/*
 * Shows web content in an activity whose settings come from a GenericWebViewData built from the
 * view id in the launching intent. onCreate registers that data, then either takes over an already
 * loaded WebView (the "preloaded" extra) or creates one and loads a URL or HTML content into it.
 * It then puts the WebView into the layout container and adds any action-bar buttons and the
 * opening animation. WebChromeManager handles JavaScript dialogs, progress and the page title,
 * while WebViewManager sends special URL schemes elsewhere and keeps its own back-navigation
 * stack. onDestroy undoes the setup: it clears and destroys the WebView, then unregisters the data
 * and the activity.
 */
package com.zenrelor.maps5.mvc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Stack;

public class GenericWebViewActivity extends R66GenericActivity
{
	@SuppressWarnings("rawtypes")
	private static final Class CTAG = GenericWebViewActivity.class;

	private final String HTTP_SCHEMA = "http://";
	private final static String TAG = GenericWebViewActivity.class.getSimpleName();
	private final static int  PROGRESS_MAX = 100;

	private WebView _webView;
	private LinearLayout _webViewContainer;
	private ProgressBar _webProgress;
	private WebViewManager wvManager;

	/**
	 * Holds the page address, or the content handed to loadWebViewData when loadUrlAsHtmlContent
	 * is set; loadUrl overwrites it with the prefixed form.
	 */
	private String url;
	/**
	 * refreshTitle is true when the intent gave no title, so the page's own title is shown once
	 * loading reaches 100%.
	 */
	private boolean pagePreloaded, loadUrlAsHtmlContent, refreshTitle;
	private GenericWebViewData data;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		
		// If the engine is not ready or there is no SD card, the method stops here, so no content
		// view is set and data stays null.
		if (!R66Application.getInstance().isEngineInitialized() || !R66Application.isSdCardPresent())
			return;

		if (initWebData(getIntent()))
		{
			setWebViewTitle(getIntent().getStringExtra("TITLE"));

			// The per-view orientation is used only when the app-wide requested orientation is
			// something other than SCREEN_ORIENTATION_USER; otherwise the app-wide value wins.
			int orientation = data != null ? data.getScreenOrientation() : R66Application.REQUESTED_ORIENTATION;
			setRequestedOrientation(
					((R66Application.REQUESTED_ORIENTATION != ActivityInfo.SCREEN_ORIENTATION_USER)
					? orientation : R66Application.REQUESTED_ORIENTATION));

			setContentView(R.layout.web_view_screen);

			_webViewContainer = (LinearLayout) findViewById(R.id.web_view_container);
			_webProgress = (ProgressBar) findViewById(R.id.web_progress);

			// A preloaded WebView already holds its page, so the progress bar is hidden at once
			// and only the navigation client is attached.
			if (pagePreloaded)
			{
				_webProgress.setVisibility(View.GONE);
				_webView = getGenericWebView(data.getViewId());
				setWebViewClient();
			}
			else
			{
				initViews();
				loadWebPage();
			}

			if (_webView != null)
			{
				final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				_webView.setLayoutParams(lParams);
				// A View can have only one parent, and addView throws IllegalStateException
				// otherwise, so a reused WebView is detached from its previous container first.
				final ViewGroup parent = (ViewGroup) _webView.getParent();
				if (parent != null)
					parent.removeView(_webView);

				// setDisplayZoomControls exists only from API 11, which is why the SDK check is >
				// 10.
				if (!pagePreloaded && _webView.getSettings() != null && android.os.Build.VERSION.SDK_INT > 10)
					_webView.getSettings().setDisplayZoomControls(false);

				if (_webViewContainer != null)
					_webViewContainer.addView(_webView);
			}

			setWebViewBackgroundColor();

			if (data != null)
			{
				final int nTopButtonsCount = data.getTopButtonsCount();
				if (nTopButtonsCount > 0 && getSupportActionBar() != null)
				{
					final RelativeLayout topButtonsView = new RelativeLayout(this.getBaseContext());					
					// The width is the per-action dimension times the button count; with 3 buttons
					// it is three action widths, even if some icons turn out to be null and are
					// skipped.
					int width = getResources().getDimensionPixelSize(R.dimen.r66_actionItemDirectionWidth)*nTopButtonsCount;
					final android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
					
					addTopButtonsToView(topButtonsView, nTopButtonsCount);
					getSupportActionBar().setCustomView(topButtonsView, lp);
					setActionBarDisplayOption();
				}
				
				if (data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromBottomToTop)
					overridePendingTransition(R.anim.activity_bottom_to_top_slide_in, R.anim.activity_close_exit_custom);
				else if (data.getViewOpenStyle() == UIGenericViewData.TViewOpenStyle.KVOSFromLeftToRight)					
					overridePendingTransition(R.anim.activity_left_to_right_slide_in, R.anim.activity_close_exit_custom);
			}
		}
	}

	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);

		setIntent(intent);

		url = intent.getStringExtra("URL");

		R66Log.debug(CTAG, "onNewIntent - URL: " + url);

		loadWebPage();
	}

	/**
	 * Builds a right-aligned row with one inflated action per top button that has an icon. Each
	 * action's id is set to its button index, so the click handler can pass view.getId() straight
	 * to didPushTopButton.
	 */
	public void addTopButtonsToView(final RelativeLayout topButtonsView, int nTopButtonsCount)
	{
		if ( nTopButtonsCount > 0 && topButtonsView != null)
		{			
			final LinearLayout buttonsView = new LinearLayout(getBaseContext());
			LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			buttonsView.setLayoutParams(buttonsLayoutParams);
			buttonsView.setId(54);
			
			for (int i = 0; i < nTopButtonsCount; ++i)
			{
				final Bitmap icon = data.getTopButtonIcon(i);
				if (icon != null)
				{
					final RelativeLayout action = (RelativeLayout)getLayoutInflater().inflate(R.layout.r66_action_bar_directions_action, null);
					final ImageView actionIcon = (ImageView)action.findViewById(R.id.r66_actionIcon);
					actionIcon.setImageBitmap(icon);
					action.setId(i);
					action.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view)
						{
							data.didPushTopButton(view.getId());
						}
					});
					buttonsView.addView(action);
				}
			}
			
			RelativeLayout buttonsContainer = new RelativeLayout(getBaseContext());
			RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			paramsContainer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonsContainer.setLayoutParams(paramsContainer);
			buttonsContainer.setId(51);
			
			buttonsContainer.addView(buttonsView);
			
			topButtonsView.addView(buttonsContainer);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cache, history and cookies are cleared before the view is detached and destroyed. The
		// reference is then nulled so getWebView no longer returns a destroyed view.
		if (_webView != null && _webViewContainer != null)
		{
			try
			{
				_webView.clearCache(true);
				R66Log.debug(TAG, "Clearing history/cookies");
				_webView.clearHistory();
				clearCookies(this);
				_webViewContainer.removeView(_webView);
				_webView.destroy();
				_webView = null;
			}
			catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}
		}

		// The data is told the view closed before its shared WebView is released and its
		// registration removed, both keyed by the same view id.
		if (data != null)
		{
			data.notifyCloseView();
			releaseGenericWebView(data.getViewId());
			GenericWebViewData.unregisterWebViewData(data.getViewId());
		}
	
		removeActivityFromStack(this);
	}

	public final WebView getWebView()
	{
		return _webView;
	}

	/**
	 * Creates and registers the data for the intent's view id (-1 when the extra is absent) and
	 * records this activity under its activity id. It returns true in every case; URL and content
	 * mode are read only when the page is not preloaded.
	 */
	private boolean initWebData(final Intent intent)
	{		
		data = new GenericWebViewData(intent.getLongExtra("r66.viewId", -1));
		data.setActivity(this);
		addActivityToStack(intent.getLongExtra("r66.activityId", -1), this);
		GenericWebViewData.registerWebViewData(data.getViewId(), data);

		pagePreloaded = intent.getBooleanExtra("preloaded", false);

		if (!pagePreloaded)
		{
			url = intent.getStringExtra("URL");
			loadUrlAsHtmlContent = data.shouldLoadHtml();
		}

		return true;
	}

	private void initViews()
	{
		initWebView();
	}

	private void initWebView()
	{
		// The WebView comes from initGenericWebView together with this activity's chrome client;
		// the view id falls back to -1 when there is no data.
		_webView = initGenericWebView(this, new WebChromeManager(this), -1, data != null ? data.getViewId() : -1, "");
		setWebViewClient();
	}

	private void setWebViewClient()
	{
		if (_webView != null && data != null)
		{
			// The navigation client and back-key listener are installed only when the data asks
			// for them. Without them, the custom scheme routing and back stack in WebViewManager
			// do not apply.
			if (data.shouldSetWebViewClient())
			{
				wvManager = new WebViewManager(this);
				_webView.setWebViewClient(wvManager);
				_webView.setOnKeyListener(wvManager);
		    }
		}
	}

	/**
	 * A non-empty title goes straight to the action bar and turns off refreshing. A null or empty
	 * title leaves refreshTitle on, so onProgressChanged uses the page title instead.
	 */
	private void setWebViewTitle(String title)
	{
		if (title != null && title.length() > 0)
		{			
			addTitleToActionBar(title);
			refreshTitle = false;
		}
		else
			refreshTitle = true;
	}

	private void setWebViewBackgroundColor()
	{
		// White is used unless the theme defines android:colorBackground. The TypedArray is
		// recycled because it comes from a shared pool.
		int colorBackground = Color.WHITE;
		try
		{
			final TypedArray ta = getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.colorBackground });
			if (ta.length() > 0)
			{
				colorBackground = ta.getColor(0, Color.WHITE);
			}
			ta.recycle();
		}
		catch (Resources.NotFoundException e)
		{
		}

		if (_webView != null)
			_webView.setBackgroundColor(colorBackground);
	}

	public void loadWebPage()
	{
		if (loadUrlAsHtmlContent)
		{
			String basePath = data != null ? data.getBasePath() : null;

			// Decoding is only for the log line; a null base path or bad encoding throws, and the
			// exception is swallowed so loading still goes ahead.
			try
			{
				R66Log.debug(this, "data.getBasePath: " + URLDecoder.decode(basePath, "UTF-8"));
			}
			catch (Exception e)
			{
			}

			loadWebViewData(_webView, basePath, url);
		}
		else
			loadUrl(url);
	}

	public void loadUrl(String url)
	{
		if (url != null)
		{
			if (!url.startsWith("http") && !url.startsWith("file://"))
				url = HTTP_SCHEMA + url;

			try
			{
				R66Log.debug(this, "URL is " + URLDecoder.decode(url, "UTF-8"));
			}
			catch (Exception e)
			{
			}

			this.url = url;
			_webView.loadUrl(url);
		}
		else
		{
			R66Log.error(this, "Invalid URL");
			finish();
		}
	}

	private final class WebChromeManager extends WebChromeClient
	{
		private GenericWebViewActivity webActivity;

		public WebChromeManager(GenericWebViewActivity webActivity)
		{
			this.webActivity = webActivity;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			Log.d("WebChromeManager", "onJsConfirm URL: " + url + "Message: " + message);
			// The JsResult is stored through R66GenericActivity so the shared dialog listeners can
			// complete it. Returning true tells the WebView that the app shows the dialog itself.
			R66GenericActivity.setJsResult(result);

			AlertDialog d = new AlertDialog.Builder(webActivity)
					.setTitle("Confirm")
					.setMessage(message)
					.setOnCancelListener(new R66GenericActivity.CancelListener())
					.setNegativeButton("Cancel", new R66GenericActivity.CancelListener())
					.setPositiveButton("Ok", new R66GenericActivity.PositiveListener())
					.create();

			d.show();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			Log.d("WebChromeManager", "onJsAlert URL: " + url + "Message: " + message);
			R66GenericActivity.setJsResult(result);

			AlertDialog d = new AlertDialog.Builder(webActivity)
					.setTitle("Info")
					.setMessage(message)
					.setOnCancelListener(new R66GenericActivity.CancelListener())
					.setPositiveButton("Ok", new R66GenericActivity.PositiveListener())
					.create();

			d.show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			super.onProgressChanged(view, progress);
			// Progress runs from 0 to PROGRESS_MAX. Only when it reaches the full 100 is the bar
			// hidden, and the action-bar title replaced by the page title when none was supplied.
			if (progress == PROGRESS_MAX)
			{
				_webProgress.setVisibility(View.GONE);
				if (refreshTitle)
					webActivity.addTitleToActionBar(view.getTitle());
			}
		}

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID)
		{
			Log.d("WebChromeManager", message + " -- From line " + lineNumber + " of " + sourceID);
		}
	}

	private static final class WebViewManager extends WebViewClient implements View.OnKeyListener
	{
		/**
		 * Holds earlier page URLs for back navigation, with the oldest at the bottom. currentUrl
		 * is the last finished page, and isBackAction stops a back navigation from pushing the
		 * page it is leaving.
		 */
		private final Stack<String> history;
		private final GenericWebViewActivity webActivity;
		private String currentUrl;
		private boolean isBackAction;

		public WebViewManager(GenericWebViewActivity genericWebView)
		{
			this.webActivity = genericWebView;
			this.history = new Stack<String>();
			this.currentUrl = null;
			this.isBackAction = false;
		}

		/**
		 * Returning true stops the WebView from loading the URL itself. Store links open through a
		 * VIEW intent, falling back to the web store page for the link's id parameter when no app
		 * can take the intent. Native's own scheme is handed to handleIntentUri when canHandleUrl
		 * rejects it. Every other URL returns false and loads normally.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Log.d(TAG, "shouldOverrideUrlLoading - URL is " + url);

			if (url != null)
			{
				if (url.startsWith("market://"))
				{
					try
					{
						view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
						return true;
					}
					catch (ActivityNotFoundException e)
					{
						String packageName = Uri.parse(url).getQueryParameter("id");
						if (packageName != null)
						{
							view.getContext().startActivity(
									new Intent(
										"android.intent.action.VIEW",
										Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
						}

						return true;
					}
				}
				else if (Native.isRoute66UriScheme(url))
				{
					if (!Native.canHandleUrl(url))
						Native.handleIntentUri(url);

					return true;
				}
			}

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Example: history [A, B], current C, and B finishes loading. C is pushed, giving [A,
			// B, C], then the loop below removes B and everything after it, leaving [A] with B
			// current.
			if (currentUrl != null && !isBackAction)
				history.push(currentUrl);
			currentUrl = url;
			isBackAction = false;

			// Drop the loaded page and every entry after it from the history
			final Iterator<String> iterator = history.iterator();
			while (iterator.hasNext())
			{
				String item = iterator.next();
				if (url.equals(item))
				{
					iterator.remove();
					while (iterator.hasNext())
					{
						iterator.next();
						iterator.remove();
					}
				}
			}

			if (webActivity.shouldHideTitlebar())
			webActivity.hideTitleBar();
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
		{
			// The back key is consumed for both key-down and key-up while history is non-empty,
			// but navigation happens only on key-down. With empty history it returns false, so the
			// activity handles back normally.
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && !history.isEmpty())
			{
				final int action = keyEvent.getAction();

				if (action == KeyEvent.ACTION_DOWN)
				{
					isBackAction = true;
					String webUrl = webActivity.getUrl();

					Log.d(TAG, "History/Back URL is: " + webUrl);
					String url = history.pop();

					// When the current URL carries "#purchased" or "#item-details", those
					// fragments are stripped and the page reloaded with the WebView history
					// cleared; the popped entry is dropped. Otherwise an entry containing the buy
					// URL is skipped by popping once more, and if nothing is left the null passed
					// to loadUrl closes the activity.
					if (webUrl == null || (!webUrl.contains("#purchased")
									&& !webUrl.contains("#item-details")))
					{
						if (url != null && url.contains("magicearthpro://?buy"))
							url = history.isEmpty() ? null : history.pop();
					}
					else
					{
						url = webUrl.replace("#purchased", "");
						url = url.replace("#item-details", "");
						webActivity.setUrl(url);
						webActivity.getWebView().clearHistory();
					}
					
					webActivity.loadUrl(url);
				}

				return true;
			}

			return false;
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			R66Log.info(getClass(), String.format("Error received while web loading page - errorCode: %d, description: %s, failingUrl: %s", errorCode, description, failingUrl));
		};

		public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
		{
			if (handler != null)
			{
				if (R66Application.getInstance().isAppDebuggable())
					handler.proceed();
				else
					handler.cancel();
			}
			else
				super.onReceivedSslError(view, handler, error);
		}
	}

	/**
	 * Lets a dialog close this activity when it is cancelled.
	 */
	public DialogInterface.OnCancelListener getCancelListener()
	{
		return new DialogInterface.OnCancelListener()
		{
	        public void onCancel( DialogInterface dialogInterface)
	        {
	        	finish();
	        }
	    };
	};

	public boolean shouldHideTitlebar()
	{
		// Reads data directly, so it must not be called before initWebData has run.
		return data.shouldHideTitlebar();
	}

	public void hideTitleBar()
	{
		hideActionBar();
		// Re-applying the intent title also resets refreshTitle, since the title may need to come
		// from the page again.
		setWebViewTitle(getIntent().getStringExtra("TITLE"));
	}

	public static void clearCookies(Context context) {
		// From API 22 the cookies are removed and flushed directly. Older versions wrap the
		// removal in CookieSyncManager start/stop and then force a sync so the removal is written
		// out.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		} else {
			@SuppressWarnings("deprecation")
			final CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			cookieSyncMngr.startSync();
			final CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
			cookieSyncMngr.sync();
		}
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void buyItem(String itemId, boolean isSubscription)
	{
		if (itemId != null) R66Log.debug(CTAG, String.format("itemId: %s, subscription: %b", itemId, isSubscription));
		// The progress indicator is shown before the purchase request is handed to the application
		// object.
		setProgressVisibilityState(true);
		getR66Application().buyItem(itemId, isSubscription);
	}

	@Override
	public void showBillingErrorDialog(int dialogId, String dialogMessage)
	{
		// No billing error dialog is shown here.
	}
}
