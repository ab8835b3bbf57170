package com.zenrelor.maps5.web;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenrelor.maps5.engine.Native;

import org.json.JSONObject;

/**
 * JavaScript bridge between the engine's web pages and the engine.
 * <p>
 * It is added to the generic web views under the name "Android"
 * (R66GenericActivity.initGenericWebView): a page hands its data to the engine
 * with <code>Android.setWebAppData(data)</code>. The engine's data goes the other way
 * through callJavaScript (Native.SendDataToWebView calls the page's
 * <code>engineCallback(data)</code>).
 */
public class WebAppInterface {

	private final Context mContext;

	public WebAppInterface(Context context) {
		mContext = context;
	}

	/**
	 * Called by the page: passes its data on to the engine.
	 */
	@JavascriptInterface
	public void setWebAppData(String data) {
		if (data != null) {
			Native.setWebAppData(data);
		}
	}

	/**
	 * Calls the page's JavaScript function with data as its one string argument. Must be
	 * called on the UI thread.
	 */
	public static void callJavaScript(WebView webView, String function, String data) {
		String script = function + "(" + JSONObject.quote(data) + ");";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.evaluateJavascript(script, null);
		} else {
			webView.loadUrl("javascript:" + script);
		}
	}
}
