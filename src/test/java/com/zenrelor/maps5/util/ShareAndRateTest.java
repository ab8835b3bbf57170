/*
 * Fires the engine's share and rate calls through EngineStandIn and reads the activity intent the
 * app starts. Sharing is checked as a chooser wrapping a plain-text send. Rating is checked on a
 * device whose package manager knows a browser, with and without an app that takes market links.
 * Together the two rating tests cover the store link and its web fallback.
 */
package com.zenrelor.maps5.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Share the app and rate it: the engine's share and rate requests reach the share sheet and the store. */
@RunWith(DeviceRunner.class)
public class ShareAndRateTest {

    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    private Application app;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        DeviceHost.startToMap();
        app = RuntimeEnvironment.getApplication();
    }

    /** A device with a browser and no store app; an intent that no app takes fails. */
    private void browserOnly() {
        // A browser activity with a filter for VIEW of http links, so the web link used for rating
        // resolves.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With activity checking on, an intent that no registered activity takes is not simply
        // recorded. When no store app is installed the market link cannot start, and the test sees
        // only what the app starts instead.
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void shareSheetCarriesTheStoreLink() throws Exception {
        EngineStandIn.callJava(NATIVE, "ShareThisApp", "Try this", "A map for the road");
        DeviceHost.idle();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Try this", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The store web link for this package is appended to the engine's message after a single
        // space, while the subject is passed through unchanged.
        assertEquals("A map for the road http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAStoreRatingOpensTheWebPage() throws Exception {
        browserOnly();
        EngineStandIn.callJava(NATIVE, "RateThisApp");
        DeviceHost.idle();

        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Only the web link resolves on this device, so this is the intent the app ends up
        // starting.
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
    }

    @Test
    public void withAStoreRatingOpensIt() throws Exception {
        browserOnly();
        ComponentName store = new ComponentName("org.example.store", "org.example.store.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        // A filter for the market scheme makes the store's details link resolvable while the
        // browser stays installed. The test thus shows the market link is chosen when both could
        // work.
        market.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);

        EngineStandIn.callJava(NATIVE, "RateThisApp");
        DeviceHost.idle();

        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
    }
}
