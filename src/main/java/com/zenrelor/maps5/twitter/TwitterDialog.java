/*
 * Shows a web sign-in page inside a dialog, with a bold title bar above a WebView and a spinner
 * laid over it while each page loads. onCreate builds the spinner, the title and the web view, in
 * that order, into one RelativeLayout sized from the activity's screen dimensions. The nested
 * WebViewClient watches navigation: a redirect to the manager's callback URL hands the full URL to
 * the listener and closes the dialog, and a load error reports its description and closes it. Back
 * presses cancel only when no page is loading, and refresh reapplies the size after the screen
 * dimensions change.
 */
package com.zenrelor.maps5.twitter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.util.UIUtils;

public class TwitterDialog extends Dialog {

	/**
	 * Height fraction of the screen. Despite the name it applies in every orientation, while
	 * LANDSCAPE_SCALE is always the width fraction.
	 */
	static final float PORTRAIT_SCALE = 0.85f;
	static final float LANDSCAPE_SCALE = 0.95f;       
    
    /**
     * View id given to the title so that the web view's BELOW rule can anchor to it; it must
     * differ from every other id in mContent.
     */
    static final int TITLE_ID = -1001;
    static final int MARGIN = 4;
    static final int PADDING = 2;
    
    private String mUrl;
    private TwitterManager.TwDialogListener mListener;
    private RelativeLayout mContent;
    private TextView mTitle;
    private WebView mWebView;
    private R66ActionBarActivity activity;
    /**
     * True between onPageStarted and onPageFinished; while it is set, onBackPressed ignores the
     * back key.
     */
    private boolean progressDialogRunning = false;
    
    private RelativeLayout progressView;
	
	public TwitterDialog(R66ActionBarActivity a, String url, TwitterManager.TwDialogListener listener) {
		super(a);
		this.activity = a;
		mUrl = url;
		mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must exist before setUpTitle and setUpWebView run, because both add their views to it.
		mContent = new RelativeLayout(getContext());
        
        createProgressView();
        
        setUpTitle();
        setUpWebView();

        // Example: a 1080 x 1920 screen gives a content area of 1026 x 1632 pixels.
        float width = activity.getScreenWidth() * LANDSCAPE_SCALE;
        float height = activity.getScreenHeight() * PORTRAIT_SCALE;
        
        addContentView(mContent, new FrameLayout.LayoutParams((int)width, (int)height));
	}

    private void createProgressView() {
        
        progressView = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        progressView.setLayoutParams(params);
        
        ProgressBar progress = new ProgressBar(activity);
        progress.setIndeterminate(true);
        
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize),
                UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize));
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        progress.setLayoutParams(rlParams);
        progress.setClickable(true);
        progressView.addView(progress);
    }
    
	private void setUpTitle() {
        // requestWindowFeature has to run before any content is added, which is why setUpTitle
        // comes before addContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable icon = getContext().getResources().getDrawable(R.drawable.icon);
        
        mTitle = new TextView(getContext());

        mTitle.setId(TITLE_ID);
        mTitle.setText("Twitter");
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setBackgroundColor(0xFF222222);
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setPadding(6, 4, 4, 4);
        mTitle.setCompoundDrawablePadding(6);

        // Places the application icon to the left of the title text.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        mTitle.setLayoutParams(params);
        mContent.addView(mTitle);
	}
	
	private void setUpWebView() {
		mWebView = new WebView(getContext());
		
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Sends navigation, errors and load progress through the nested client below, which is
		// what detects the callback redirect.
		mWebView.setWebViewClient(new TwitterWebViewClient());        
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, TITLE_ID);
        // Together with BELOW, this makes the web view fill the space between the title bar and
        // the bottom of mContent.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mWebView.setLayoutParams(params);
		
	    // A null or empty URL leaves the web view blank, so no load callbacks fire.
	    if(mUrl != null && !mUrl.isEmpty())
	    	mWebView.loadUrl(mUrl);
	    
	    if(mContent != null)
	    	mContent.addView(mWebView);
	}
	
    private class TwitterWebViewClient extends WebViewClient {
        @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	boolean res = false;
        	
        	if(url != null)
        	{
	    		// The callback carries the OAuth verifier in its query, so the whole URL goes to
	    		// onComplete before the dialog is dismissed.
	    		if (url.startsWith(TwitterManager.CALLBACK_URL)) {
	                if (mListener != null) {
	                    mListener.onComplete(url);
	                }            
	                TwitterDialog.this.dismiss();
	                
	                res = true;
	            } else if (url.startsWith(TwitterManager.TWITTER_AUTHORZE_URL)) {
	                // Return false to indicate that the url is not
	                // to be overriden.
	            } else {
	                // Any URL other than the callback or the authorize page is blocked, which
	                // keeps the dialog on the sign-in flow.
	                res = true;
	            }
	    		
        	}
            return res;
	    }

        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    super.onReceivedError(view, errorCode, description, failingUrl);
		    
		    if (mListener != null) {
		        mListener.onError(description);
		    }
		    
		    // Any load error ends the dialog once the listener has been told.
		    TwitterDialog.this.dismiss();
		}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
            // The spinner may still be attached from an earlier page start, and a view can have
            // only one parent, so it is detached before it is added again.
            ViewGroup parent = (ViewGroup)progressView.getParent();
            if(parent != null){
                parent.removeView(progressView);
            }       

            if(mContent != null)
                mContent.addView(progressView);          
            
            progressDialogRunning = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            
            // Replaces the title with the loaded page's title when there is one; otherwise the
            // earlier text stays.
            String pageTitle = mWebView.getTitle();
            if(pageTitle != null && pageTitle.length() > 0 && mTitle != null)
                mTitle.setText(pageTitle);            
            
            progressDialogRunning = false;

            if(mContent != null)
                mContent.removeView(progressView);           
        }

	}
    
	@Override
	protected void onStop() {
		progressDialogRunning = false;
		super.onStop();
	}

    @Override
    public void onBackPressed() {
        // While a page is loading the back key does nothing. Otherwise the dialog closes and the
        // listener receives a cancellation message through onError.
        if(!progressDialogRunning)
        {
            this.dismiss();
            
            if(mListener != null)
                mListener.onError("Canceled by user.");        
        }
    }
    
    /**
     * Recomputes the same width and height as onCreate from the current screen size.
     * TwitterManager.refreshViews calls this while the dialog is showing.
     */
    public void refresh() {
        float width = activity.getScreenWidth() * LANDSCAPE_SCALE;
        float height = activity.getScreenHeight() * PORTRAIT_SCALE;

        if(mContent != null)
            mContent.setLayoutParams(new FrameLayout.LayoutParams((int)width, (int)height));
    }
}
