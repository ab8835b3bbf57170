/*
 * Base for objects that hold a WebViewActivity and report an interface name. The Alipay variant
 * turns a payment result code into that activity's result and then finishes it.
 */
package com.zenrelor.maps5.widgets;

import com.zenrelor.maps5.util.R66Error;

import java.io.Serializable;

public abstract class R66JavaScriptInterface implements Serializable {

    /**
     * This must be set before onAlipayResult runs, because that method uses it without a null
     * check.
     */
    private WebViewActivity webViewActivity;

    public final void setWebViewActivity(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

    public final WebViewActivity getWebViewActivity() {
        return webViewActivity;
    }

    public abstract String getInterfaceName();

    public static final class AlipayJavaScriptInterface extends R66JavaScriptInterface {

        @Override
        public String getInterfaceName() {
            return "AndroidHandler";
        }

        public void onAlipayResult(int code) {
            final WebViewActivity webViewActivity = getWebViewActivity();
            webViewActivity.setResultAccessible(code != 0 ? R66Error.KNoError.intValue : R66Error.KGeneral.intValue);
            webViewActivity.finish();
        }
    }
}
