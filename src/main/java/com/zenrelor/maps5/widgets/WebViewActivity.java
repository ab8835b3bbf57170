/*
 * Hosts a WebView in its own activity, started through static openWebView helpers that put a title
 * resource, the URL and an optional request code into the intent. onCreate builds the WebView only
 * when the engine is initialized, attaches a WebViewManager as both page client and key listener,
 * and loads the URL. The manager keeps its own stack of visited URLs so the back key steps back
 * through pages. It also shows a progress dialog while a page loads and cancels SSL errors unless
 * the app is debuggable. The static FLAG_ALIPAY, set by openAlipayWebView and cleared in finish,
 * changes the titles and the back-key result for that flow.
 */
package com.zenrelor.maps5.widgets;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.network.NetworkingManager;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.R66Error;

import java.util.Iterator;
import java.util.Stack;

/**
 * Java wrapper over WebView class used in Java to show web pages inside the
 * Android app
 */
public class WebViewActivity extends R66Activity
{
    private WebView wv;
    /**
     * Gives subclasses the WebView; it is null when onCreate skipped building it because the
     * engine was not initialized.
     */
    protected final WebView getWebView()
    {
        return this.wv;
    }

    /**
     * Intent extra keys written by openWebView and read back in onCreate.
     */
    public static final String URL = "URL";
    public static final String TITLE = "TITLE";
    public static final String REQUEST_CODE = "REQUEST_CODE";

    // Holds if the alipay flag is active which means a special handling for back button.
    private static boolean FLAG_ALIPAY = false;

    /**
     * Integer.MIN_VALUE means the activity was started without a result request.
     */
    private int requestCode;

    private String url;

    public static void openWebView(Activity referringActivity, int title, int engineURLValue)
    {
        // The engine turns the URL value into an address; a null result is logged and nothing
        // opens.
        String url = Native.getURL(engineURLValue);
        if (url == null)
        {
            R66Log.error(WebViewActivity.class, "Engine could not provide an url for value " + engineURLValue);
        }
        else
        {
            openWebView(referringActivity, title, url);
        }
    }

    public static void openWebView(Activity referringActivity, int title, String url)
    {
        openWebView(referringActivity, title, url, Integer.MIN_VALUE);
    }

    public static void openWebView(Activity referringActivity, int title, String url, int requestCode)
    {
        Intent webIntent = new Intent(referringActivity, WebViewActivity.class);
        webIntent.putExtra(WebViewActivity.TITLE, title);
        webIntent.putExtra(WebViewActivity.URL, url);
        webIntent.putExtra(WebViewActivity.REQUEST_CODE, requestCode);
        // Integer.MIN_VALUE marks "no request code", so that value uses startActivity and any
        // other value uses startActivityForResult.
        if (requestCode != Integer.MIN_VALUE)
            referringActivity.startActivityForResult(webIntent, requestCode);
        else
            referringActivity.startActivity(webIntent);

    }

    /**
     * The Alipay payment page; until it finishes, the back key is handled as for Alipay.
     */
    public static void openAlipayWebView(R66Activity activity, String url, int requestCode)
    {
        // The static flag is set before the activity starts, so its manager already sees it;
        // finish clears it again.
        FLAG_ALIPAY = true;
        openWebView(activity, R.string.eStrAlipay, url, requestCode);
    }

    public static void openWikiWebView(R66Activity activity, String url)
    {
        if (url == null)
        {
            R66Log.error(WebViewActivity.class, "URl is null ");

        }
        else
        {
            if (NetworkingManager.getInstance().isConnected())
            {
                // Only while connected is the URL rewritten to the mobile form and opened;
                // otherwise a no-connection error is shown and nothing opens.
                url = WebViewActivity.formatWikiUrlForMobile(url);
                WebViewActivity.openWebView(activity, R.string.eStrTempWikipedia, url);
            }
            else
                AppUtils.showError(activity, R66Error.KNoConnection, false);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the engine is not initialized, no layout or WebView is set up and wv stays null.
        if (R66Application.getInstance().isEngineInitialized())
        {
            setContentView(R.layout.web_view_screen);

            Intent activityIntent = getIntent();

            // -1 means no title extra was given, in which case the default title stays.
            int title = activityIntent.getIntExtra(WebViewActivity.TITLE, -1);
            this.url = getIntent().getStringExtra(WebViewActivity.URL);
            this.requestCode = activityIntent.getIntExtra(REQUEST_CODE, Integer.MIN_VALUE);

            if (title != -1)
                setTitle(title);

            wv = new WebView(this);
            // The manager gets this activity twice: as the WebViewActivity it calls for dialogs
            // and loading, and through setActivity as the activity it compares with the top
            // activity and whose title it changes.
            wvManager = new WebViewManager(this);
            wvManager.setActivity(this);
            wv.setWebViewClient(wvManager);
            wv.setOnKeyListener(wvManager);

            wv.getSettings().setBuiltInZoomControls(true);
            // Built-in zoom controls and JavaScript are switched on for every page loaded here.
            wv.getSettings().setJavaScriptEnabled(true);

            ((LinearLayout) findViewById(R.id.web_view_container)).addView(wv);

            loadUrl(url);
        }
    }

    /**
     * Decides whether the web view goes on with loading the given resource.
     * 
     * @param url
     */
    public boolean onLoadResource(String url)
    {
        // Always returns true, so each resource load the manager reports here goes on to the
        // default handling.
        return true;
    }

    public final int getRequestCode()
    {
        return this.requestCode;
    }

    /**
     * Keeps the code and sets it as the activity result; the cancel listener uses this to report a
     * cancel.
     */
    public final void setResultAccessible(int result)
    {
        this.resultCode = result;
        super.setResult(resultCode);
    }

    private int resultCode;

    private WebViewManager wvManager;

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    public void loadUrl(String url)
    {
        // A null URL is logged and closes the activity; otherwise the URL is remembered and
        // loaded, and back navigation uses this path too.
        if (url != null)
        {
            R66Log.debug(this, "URL is " + url);
            this.url = url;
            wv.loadUrl(url);
        }
        else
        {
            R66Log.error(this, "Invalid URL");
            this.finish();
        }
    }

    /**
     * Sets the text, indeterminate mode and cancel listener on the base activity's progress dialog
     * before making it visible.
     */
    public void showProgressDialog(int messageId, boolean indeterminate, DialogInterface.OnCancelListener cancelListener)
    {
        setDlgProgressText(getString(messageId));
        setDlgProgressIndeterminate(indeterminate);
        setDlgProgresOnCancel(cancelListener);
        setDlgProgressVisibility(true);
    }

    public void closeProgressDialog()
    {
        setDlgProgressVisibility(false);
    }

    /**
     * A static nested class, so it reaches the activity only through the references passed in; it
     * keeps the back history itself instead of using the WebView's own list.
     */
    private final static class WebViewManager extends WebViewClient implements
            View.OnKeyListener
    {
        /**
         * URLs of pages left by forward navigation, most recent on top; the back key pops from
         * here.
         */
        private final Stack<String> history;
        private String currentUrl;
        /**
         * True while a load started by the back key is running, so onPageFinished does not push
         * the page being left back onto the stack.
         */
        private boolean isBackAction;

        Activity activity;
        
        public void setActivity(Activity activity) {
            this.activity = activity;
        }
        
        private final WebViewActivity webView;

        public WebViewManager(WebViewActivity webView)
        {
            super();
            this.webView = webView;
            this.history = new Stack<String>();
            this.currentUrl = null;
            this.isBackAction = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The dialog is shown only while this activity is the top activity.
            if(Native.getTopActivity() == activity)
            {
	            webView.showProgressDialog(R.string.eStrUpdating, true, webView.getCancelListener());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            webView.closeProgressDialog();
            // The page being left is pushed only on forward navigation; for the first page
            // currentUrl is null, so nothing is pushed.
            if (currentUrl != null && !isBackAction)
            {
                history.push(currentUrl);
                if(FLAG_ALIPAY && activity != null) {
            		activity.setTitle(R.string.eStrAlipay);
            	}	
            }
            
            currentUrl = url;
            isBackAction = false;

            // If the new page is already in the history, that entry and every entry pushed after
            // it are removed, so the stack never holds the current page; e.g. history [A, B, C]
            // with C on top, landing on B leaves [A].
            Iterator<String> itUrl = history.iterator();
            while (itUrl.hasNext())
            {
                if (url.equals(itUrl.next()))
                {
                    itUrl.remove();
                    while (itUrl.hasNext())
                    {
                        itUrl.next();
                        itUrl.remove();
                    }
                }
            }
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
        {
            boolean consumed = false;

            int keyId = keyEvent.getKeyCode();
            // Only the back key is handled; other keys return false and keep their default
            // handling.
            if (keyId == KeyEvent.KEYCODE_BACK)
            {
                // With empty history the key is not consumed, so the activity handles back as
                // usual; in the FLAG_ALIPAY flow a cancel result is set first.
                if (history.isEmpty())
                {
                    if(FLAG_ALIPAY) {
                    	activity.setResult(R66Error.KCancel.intValue);
                    }
                }
                else
                {		
                	// With one entry left, the page about to show is the first one, so the
                	// FLAG_ALIPAY flow switches the title back.
                	if(FLAG_ALIPAY && history.size() == 1) {
	                	if(activity != null) {
	                		activity.setTitle(R.string.eStrLoginToAlipay);
	                	}	
                	}
                		
                    // Both the down and the up event are consumed, but only the down event pops
                    // and loads, so one press goes back one page.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        String url = history.pop();
                        isBackAction = true;
                        webView.loadUrl(url);
                    }

                    consumed = true;
                }
            }

            // other buttons should not care about

            return consumed;
        }
		
        @Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
        {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        	
        	// Load errors are only logged; the WebView keeps its default handling.
        	String errMsg = String.format("Error received while web loading page [errorCode: %d, description: %s, failingUrl: %s]", errorCode, description, failingUrl);
        	
        	R66Log.warn(this.getClass(), errMsg);
        }
        
        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
        {
        	// Debuggable builds proceed past the certificate error and other builds cancel the
        	// load; a null handler falls back to the default behaviour.
        	if (handler != null)
        	{
        		//go ahead with the ssl error only if the app is debuggable
        		if(R66Application.getInstance().isAppDebuggable())
        		{
        			handler.proceed();
        		} else 
        		{	
        			handler.cancel();
        		}
        	} else 
        	{
        		super.onReceivedSslError(view, handler, error);
        	}
        	
        }
        
     
        @Override
        public void onLoadResource(WebView view, String url)
        {
        	// Each resource load is first checked with the activity's onLoadResource.
        	if(webView.onLoadResource(url)) {
        		super.onLoadResource(view, url);
        	}
        }
    }

    @Override
    public void finish()
    {
        super.finish();
        // Cleared on every finish, so later web views start without the FLAG_ALIPAY handling.
        FLAG_ALIPAY = false;
    }

    public DialogInterface.OnCancelListener getCancelListener()
    {
        // Cancelling the progress dialog hides it, sets KCancel as the result and closes the
        // activity.
        return new DialogInterface.OnCancelListener()
        {

            public void onCancel(DialogInterface dialog)
            {

                WebViewActivity.this.setDlgProgressVisibility(false);

                WebViewActivity.this.setResultAccessible(R66Error.KCancel.intValue);
                WebViewActivity.this.finish();
            }

        };
    }

    /**
     * Formats the wikipedia url to the mobile format
     * 
     * @param wikiUrl
     *            the wikipedia url
     * @return modified url
     */
    private static String formatWikiUrlForMobile(String wikiUrl)
    {
        String retUrl = wikiUrl;
        // just modify the url if there is not a mobile link
        // "m." is inserted right before "wikipedia", e.g. 'en.wikipedia.' becomes 'en.m.wikipedia.'
        if (!wikiUrl.contains("m.wikipedia"))
        {
            // Only the first occurrence matters; beginIndex > 0 leaves the URL unchanged both when
            // wikipedia is missing (-1) and when the URL starts with it.
            int beginIndex = wikiUrl.indexOf("wikipedia");
            if (beginIndex > 0)
            {
                StringBuffer strBuf = new StringBuffer();
                String h1 = wikiUrl.substring(0, beginIndex);
                String h2 = wikiUrl.substring(beginIndex, wikiUrl.length());

                strBuf.append(h1);
                strBuf.append("m.");
                strBuf.append(h2);
                retUrl = strBuf.toString();
            }
        }
        return retUrl;
    }

}
