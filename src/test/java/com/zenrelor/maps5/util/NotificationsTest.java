/*
 * Drives the app's notification code through engine callbacks made with EngineStandIn and checks
 * what lands in Robolectric's notification manager. setUp starts the app to the map, then
 * registers the KillNotificationsService instance so that a bind by the app reaches it. Each test
 * then fires one engine call, idles the main looper so the work it posted runs, and inspects the
 * posted notification and the intent it carries. The two helpers only read state: one drains the
 * started-service queue, the other searches the posted notifications by title.
 */
package com.zenrelor.maps5.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.map.MapActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Status-bar and heads-up notifications from the engine, with KillNotificationsService. */
@RunWith(DeviceRunner.class)
public class NotificationsTest {

    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    private Application app;
    private NotificationManager notifications;
    private KillNotificationsService service;

    @Before
    public void setUp() throws Exception {
        // Reset first so calls recorded by an earlier test do not leak into this one's assertions.
        EngineStandIn.reset();
        DeviceHost.startToMap();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The system binds the app to its service.
        service = Robolectric.setupService(KillNotificationsService.class);
        // Without this registration a bindService call from the app would find no service in
        // Robolectric; onBind(null) gives the binder the app then receives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KillNotificationsService.class), service.onBind(null));
    }

    @Test
    public void instructionIsPostedAndATapOpensTheLauncher() throws Exception {
        EngineStandIn.callJava(NATIVE, "onDisplayTextNotificationInStatusBar", "Turn left in 200 m", -1);
        // Idling runs the work the callback posted to the main looper before the assertions look.
        DeviceHost.idle();

        assertTrue(serviceStarted());
        // The instruction is expected under notification id 307; any other id makes this null, and
        // the next line fails.
        Notification instruction = shadowOf(notifications).getNotification(307);
        assertEquals("Turn left in 200 m", shadowOf(instruction).getContentText());
        assertEquals(app.getString(R.string.eStrAppName), shadowOf(instruction).getContentTitle());

        // Fires the notification's pending intent as a tap would, and Robolectric records the
        // activity it starts.
        instruction.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));

        // The app is swiped away: the service takes its notifications with it.
        service.onTaskRemoved(new Intent());
        // Zero means every notification was cancelled, not just the instruction.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void headUpNotificationGoesAfterItsTime() throws Exception {
        EngineStandIn.callJava(NATIVE, "displayHeadUpNotification", "Speed camera", "In 300 m", 2000);
        DeviceHost.idle();

        Notification headUp = find("Speed camera");
        assertNotNull(headUp);
        assertEquals("In 300 m", shadowOf(headUp).getContentText());
        assertEquals(MapActivity.class.getName(), shadowOf(headUp.contentIntent).getSavedIntent().getComponent().getClassName());

        // Advancing the clock by exactly the 2000 passed to the engine must be enough for the
        // head-up to be removed.
        DeviceHost.idleFor(2000);
        assertNull(find("Speed camera"));
    }

    private boolean serviceStarted() {
        // Drains the queue of started-service intents, so a second call in the same test finds
        // only services started since the first. Intents with no component are skipped.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(KillNotificationsService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private Notification find(String title) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf turns a null title into "null", so a notification without a title is
            // skipped rather than throwing.
            if (title.equals(String.valueOf(shadowOf(notification).getContentTitle()))) {
                return notification;
            }
        }
        return null;
    }
}
