/*
 * Drives the engine's web page screen. open has EngineStandIn call GenericWebViewData.createView
 * and returns the activity that starts. Robolectric's ShadowWebView then shows what was loaded,
 * which client and JavaScript interface were set, and what script ran. One test covers the traffic
 * between a loaded page and the engine, the other HTML loaded from the engine and a null address.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.web.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

@RunWith(DeviceRunner.class)
public class GenericWebViewActivityTest {
    private static final String DATA = "com.zenrelor.maps5.mvc.GenericWebViewData";
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    private EngineScreens host;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
    }

    @Test
    public void pageTheEngineOpensTalksToTheEngineBothWays() throws Exception {
        EngineStandIn.answer("GenericWebViewData.jniShouldSetWebViewClient", true);
        // The answer is computed per call: only addresses starting with the given prefix count as
        // the app's scheme.
        EngineStandIn.answer("JNIIsRoute66UriScheme", args -> ((String) args[0]).startsWith("magicearthpro:"));
        GenericWebViewActivity page = open("shop.maps.example/offers");
        WebView webView = page.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://shop.maps.example/offers", shadow.getLastLoadedUrl());

        // A link of the app's scheme goes to the engine; the page's own links load in the page.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "magicearthpro://?show=map"));
        assertEquals(false, shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://shop.maps.example/next"));
        // The engine call is polled for rather than checked at once.
        awaitCall("JNIHandleIntentURI");
        assertEquals("magicearthpro://?show=map", EngineStandIn.lastCall("JNIHandleIntentURI").args[0]);

        // The page's script hands data to the engine, and the engine's data reaches the page.
        ((WebAppInterface) shadow.getJavascriptInterface("Android")).setWebAppData("{\"cart\":1}");
        assertEquals("{\"cart\":1}", EngineStandIn.lastCall("JNISetWebAppData").args[0]);
        EngineStandIn.callJava(NATIVE, "SendDataToWebView", "{\"paid\":false}");
        EngineScreens.idle();
        // The engine's JSON goes into engineCallback as a quoted string with its inner quotes
        // escaped, so {"paid":false} becomes engineCallback("{\"paid\":false}");.
        assertEquals("engineCallback(\"{\\\"paid\\\":false}\");", shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void htmlFromTheEngineLoadsOnItsBasePathAndAMissingAddressClosesThePage() throws Exception {
        EngineStandIn.answer("GenericWebViewData.jniShouldLoadHtml", true);
        EngineStandIn.answer("GenericWebViewData.jniGetBasePath", "/data/web/");
        GenericWebViewActivity page = open("<p>Offers</p>");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page.getWebView()).getLastLoadDataWithBaseURL();
        // With HTML loading on, the url argument is the HTML itself, and the base path becomes a
        // file: address.
        assertEquals("file:/data/web/", loaded.baseUrl);
        assertEquals("<p>Offers</p>", loaded.data);

        EngineStandIn.answer("GenericWebViewData.jniShouldLoadHtml", false);
        // A null address with HTML loading off finishes the screen at once.
        assertTrue(open(null).isFinishing());
    }

    private GenericWebViewActivity open(String url) {
        // nanoTime gives each open a fresh view id, so the two opens in one test get different
        // screens. The first id passed is one below the new one.
        long viewId = System.nanoTime();
        EngineStandIn.addScreen(viewId, new ScreenModel("Shop"));
        EngineStandIn.callJava(DATA, "createView", viewId - 1, viewId, url, "Shop");
        host.viewId = viewId;
        return host.next(GenericWebViewActivity.class);
    }

    /**
     * Polls every 10 ms for up to 30 seconds without idling the main looper. Fails with the call
     * name if the call never comes.
     */
    private static void awaitCall(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (EngineStandIn.lastCall(name) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotNull(name, EngineStandIn.lastCall(name));
    }
}
