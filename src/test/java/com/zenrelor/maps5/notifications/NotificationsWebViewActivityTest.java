/*
 * Checks the notifications page the engine opens through onWebLBSLoadURL. The page loads the given
 * address, and load requests for local command addresses are matched instead of loaded. A Synckeys
 * command is expected to call JNISynchronizeKeys and close the page, and Close closes it without
 * that call. The back key reports JNIWebLBSNotifyBrowserClosed. The engine's onWebLBSCloseWebView
 * closes an open page only once it is resumed. awaitCall polls for engine calls that may come
 * later than the triggering step.
 */
package com.zenrelor.maps5.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(DeviceRunner.class)
public class NotificationsWebViewActivityTest {
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    private static final String PAGE = "https://notify.maps.example/news";
    private EngineScreens host;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
    }

    @Test
    public void pageOpensAndItsSyncCommandIsMatchedNotCalled() throws Exception {
        NotificationsWebViewActivity page = openPage();
        WebView webView = findWebView(page);
        // The last URL the web view was asked to load must be the address the engine passed.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // The page's command address is only compared with the pattern; the web view is told
        // not to load it.
        client(webView).onLoadResource(webView, "http://127.0.0.1:8080/?command=Synckeys");
        // The sync call is polled for rather than read at once.
        awaitCall("JNISynchronizeKeys");
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeCommandOtherResourcesBackKeyAndEngineClose() throws Exception {
        NotificationsWebViewActivity page = openPage();
        // onLoadResource returns true for an ordinary resource and the page stays open; for a
        // command address it returns false and the page finishes. The port here (4711) differs
        // from the Synckeys case (8080), and both are treated as commands.
        assertTrue(page.onLoadResource("https://notify.maps.example/style.css"));
        assertFalse(page.isFinishing());
        assertFalse(page.onLoadResource("http://127.0.0.1:4711/?command=Close"));
        assertTrue(page.isFinishing());
        // lastCall is null because Close does not synchronise keys.
        assertNull(EngineStandIn.lastCall("JNISynchronizeKeys"));

        page = openPage();
        // The controller of the page now in front is kept so the same page can be paused and
        // resumed after the engine's close request.
        ActivityController<? extends Activity> open = host.controller;
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitCall("JNIWebLBSNotifyBrowserClosed");

        // The engine closes its pages: a close request is started, and the open page ends when
        // it comes to the front again.
        EngineStandIn.callJava(NATIVE, "onWebLBSCloseWebView");
        // The close request starts another page of this class that finishes at once, while the
        // page already open keeps running until it passes through resume.
        assertTrue(host.next(NotificationsWebViewActivity.class).isFinishing());
        assertFalse(page.isFinishing());
        open.pause().resume();
        assertTrue(page.isFinishing());
    }

    private NotificationsWebViewActivity openPage() {
        EngineStandIn.callJava(NATIVE, "onWebLBSLoadURL", PAGE);
        return host.next(NotificationsWebViewActivity.class);
    }

    private static WebView findWebView(NotificationsWebViewActivity page) {
        android.view.ViewGroup container = page.findViewById(com.zenrelor.maps5.R.id.web_view_container);
        // The web view is taken as the container's last child.
        return (WebView) container.getChildAt(container.getChildCount() - 1);
    }

    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    private static void awaitCall(String name) throws InterruptedException {
        // Polls every 10 ms for up to 30 seconds; on timeout the assertion fails with the call
        // name as its message.
        long end = System.currentTimeMillis() + 30000;
        while (EngineStandIn.lastCall(name) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotNull(name, EngineStandIn.lastCall(name));
    }
}
