package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.start.StartHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test host for the screens the engine opens: brings the program to the map, lets the engine
 * stand-in open a screen the way the engine does, and starts the activity the program asked for.
 */
public class EngineScreens {
    public Activity map;
    public long viewId;
    public ActivityController<? extends Activity> controller;

    public EngineScreens startToMap() throws Exception {
        EngineStandIn.reset();
        map = new StartHost().startToMap(60000);
        assertTrue("map shown", StartHost.mapShown(map));
        return this;
    }

    /** The engine calls className.createView(activityId, viewId); the program starts its screen. */
    public <T extends Activity> T open(String className, ScreenModel model, Class<T> screen) {
        viewId = EngineStandIn.openView("com.zenrelor.maps5." + className, model);
        return next(screen);
    }

    /** Starts the next activity the program asked for, as the host does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Class<T> screen) {
        Intent intent = startedIntent();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup();
        idle();
        return (T) controller.get();
    }

    /** The next intent the program started, or null. */
    public static Intent startedIntent() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Polls for the next intent the program starts, for work that ends on another thread. */
    public static Intent awaitStartedIntent() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        Intent intent = startedIntent();
        while (intent == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            intent = startedIntent();
        }
        return intent;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
