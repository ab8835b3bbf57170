/*
 * The Android host's part for the device jobs' tests, not part of the app: starts the app as
 * StartHost does; the rest waits for the engine thread and idles the main looper, as a device's
 * clock would run.
 */
package com.zenrelor.maps5.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.map.MainMapActivity;
import com.zenrelor.maps5.standin.EngineStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

public final class DeviceHost {

    private DeviceHost() {
    }

    /** The launcher up to the shown map; returns the map activity. */
    public static MainMapActivity startToMap() throws Exception {
        return startToMap(null);
    }

    /** As startToMap(), with the app started by `first` instead of the launcher. */
    public static MainMapActivity startToMap(Intent first) throws Exception {
        host = new StartHost();
        MainMapActivity map = (MainMapActivity) (first == null ? host.startToMap(60000) : host.startToMap(first, 60000));
        if (!StartHost.mapShown(map) || !R66Application.getInstance().isEngineInitialized()) {
            throw new AssertionError("the map was not shown");
        }
        // What the start asked for is the start's business.
        while (shadowOf(map.getApplication()).getNextStartedActivity() != null) {
        }
        return map;
    }

    private static StartHost host;

    /** The controller of the activity in front after startToMap (the map), to pause and resume it. */
    public static ActivityController<? extends Activity> front() {
        return host.started.get(host.started.size() - 1);
    }

    /**
     * The next activity that `activity` started for a result, past the system's permission
     * prompts; null when there is none.
     */
    public static ShadowActivity.IntentForResult nextStartedForResult(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (next != null && PERMISSION_PROMPT.equals(next.intent.getAction())) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    private static final String PERMISSION_PROMPT = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** Waits up to 30 s (idling the main looper) for the next activity the app starts. */
    public static Intent awaitStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 3000; i++) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no activity was started");
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run for ms milliseconds. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to 30 s (idling the main looper) until the engine got `count` calls of `name`. */
    public static List<EngineStandIn.Call> awaitCalls(String name, int count) throws InterruptedException {
        // Counted in sleeps: Robolectric's clock, which System.currentTimeMillis() reads here,
        // stands still.
        List<EngineStandIn.Call> calls = EngineStandIn.calls(name);
        for (int i = 0; i < 3000 && calls.size() < count; i++) {
            idle();
            Thread.sleep(10);
            calls = EngineStandIn.calls(name);
        }
        if (calls.size() < count) {
            throw new AssertionError("the engine got " + calls.size() + " " + name + " calls, not " + count);
        }
        return calls;
    }

    /** The last call of `name` once the engine got one. */
    public static EngineStandIn.Call awaitCall(String name) throws InterruptedException {
        List<EngineStandIn.Call> calls = awaitCalls(name, 1);
        return calls.get(calls.size() - 1);
    }

    /** Lets the engine thread run what was posted to it, then the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
    }
}
