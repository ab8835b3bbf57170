/*
 * Checks what the engine's social network calls do: a post becomes an ACTION_SEND intent for the
 * network's app, but only once an activity that accepts plain text sharing is installed, and a
 * sign-in confirmation request is answered with a refusal. The test drains the activities started
 * during startup, then drives each step through EngineStandIn and reads the started intents and
 * the engine's recorded calls.
 */
package com.zenrelor.maps5.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Facebook as the engine asks for it. There is no Facebook SDK in this build (nothing hands
 * anything to the fb.listeners): a post is handed to the Facebook app, and a sign-in is answered
 * "no".
 */
@RunWith(DeviceRunner.class)
public class FacebookTest {
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    /**
     * The network index passed to the engine calls below.
     */
    private static final int FACEBOOK = 0;

    @Test
    public void enginePostGoesToTheFacebookAppAndSignInIsRefused() throws Exception {
        EngineStandIn.reset();
        Application app = RuntimeEnvironment.getApplication();
        new StartHost().startToMap(60000);
        // Drains the activities started while reaching the map, so the next reads see only what
        // this test starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        // Without the Facebook app nothing is started.
        EngineStandIn.callJava(NATIVE, "PostSocialNetworkMessage", FACEBOOK, "On my way");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        ComponentName share = new ComponentName("com.facebook.katana", "com.facebook.katana.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Registers an activity taking ACTION_SEND with text/plain, which lets the post intent
        // resolve.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        EngineStandIn.callJava(NATIVE, "PostSocialNetworkMessage", FACEBOOK, "On my way");
        shadowOf(Looper.getMainLooper()).idle();
        Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, post.getAction());
        assertEquals("com.facebook.katana", post.getPackage());
        assertEquals("On my way", post.getStringExtra(Intent.EXTRA_TEXT));

        EngineStandIn.callJava(NATIVE, "RequestSocialNetworkConfirmation", FACEBOOK, false);
        // The confirmation arrives asynchronously, so the main looper is idled every 20 ms until
        // the call appears or 60 seconds pass.
        long end = System.currentTimeMillis() + 60000;
        while (EngineStandIn.lastCall("JNISendSocialNetworkConfirmation") == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The refusal is false with 0 followed by four empty strings.
        assertEquals("[false, 0, , , , ]", Arrays.toString(EngineStandIn.lastCall("JNISendSocialNetworkConfirmation").args));
    }
}
