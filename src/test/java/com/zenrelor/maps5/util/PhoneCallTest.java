/*
 * Has the engine open its call view through EngineStandIn and checks what the map activity does
 * with the number. A number with digits should start a dial intent for it. A number with no digits
 * should start no dial and be reported back to the engine as a failure.
 */
package com.zenrelor.maps5.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** Call a place: the engine's call view opens the dialer with the number. */
@RunWith(DeviceRunner.class)
public class PhoneCallTest {

    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    /**
     * The view type reaches the engine call as its ordinal, so it must follow the order of
     * Native.UnmanagedViewType.
     */
    private static final int CALL = Native.UnmanagedViewType.EUVTCall.ordinal();

    private MainMapActivity map;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        map = DeviceHost.startToMap();
    }

    @Test
    public void dialerOpensWithTheNumber() throws Exception {
        EngineStandIn.callJava(NATIVE, "createUnmanagedView", CALL, "+40 (0)21-555 1234");
        DeviceHost.idle();

        ShadowActivity.IntentForResult dial = DeviceHost.nextStartedForResult(map);
        assertEquals(Intent.ACTION_DIAL, dial.intent.getAction());
        // The expected URI shows the rewriting: "+40 (0)21-555 1234" loses the "(0)" group and the
        // hyphen but keeps the plus and the spaces.
        assertEquals("tel:+40 21555 1234", dial.intent.getData().toString());
    }

    @Test
    public void numberWithoutDigitsFails() throws Exception {
        EngineStandIn.callJava(NATIVE, "createUnmanagedView", CALL, "()-");
        DeviceHost.idle();

        // The failure goes back to the engine with the view type as its first argument.
        assertEquals(CALL, DeviceHost.awaitCall("JNICreateUnmanagedViewFailed").args[0]);
        // Every activity that was started is drained, and none of them may be a dial.
        for (ShadowActivity.IntentForResult started = DeviceHost.nextStartedForResult(map); started != null;
                started = DeviceHost.nextStartedForResult(map)) {
            assertNotEquals(Intent.ACTION_DIAL, started.intent.getAction());
        }
    }
}
