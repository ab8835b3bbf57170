package com.zenrelor.maps5.taskscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.zenrelor.maps5.app.BootCompletedReceiver;
import com.zenrelor.maps5.map.MapActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Boot, alarm and job: the engine's night map update, scheduled by alarm, run on Wi-Fi while charging. */
@RunWith(DeviceRunner.class)
public class NightUpdateTest {

    /**
     * Class name handed to EngineStandIn.callJava to reach the Java methods that the engine calls.
     */
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        DeviceHost.startToMap();
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void updateIsScheduledForMidnightAndStartsTheAppOnWifiWhileCharging() throws Exception {
        boolean bootReceiver = false;
        // Scans every receiver resolved for the boot broadcast; any match sets the flag, so the
        // order of the results does not matter.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
            bootReceiver |= info.activityInfo.name.equals(BootCompletedReceiver.class.getName());
        }
        assertTrue(bootReceiver);

        // With -1 as the first argument, the test expects the alarm at the next midnight.
        EngineStandIn.callJava(NATIVE, "ScheduleUpdateDuringNight", -1, 3600);
        DeviceHost.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 300000 ms is the five-minute repeat used for retries.
        assertEquals(300000L, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // Hour, minute and second are never negative, so a sum of 0 means exactly 00:00:00.
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE) + at.get(Calendar.SECOND));
        // The trigger must be in the future, so it is the coming midnight and not one already
        // passed.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        deviceIs(ConnectivityManager.TYPE_WIFI, BatteryManager.BATTERY_PLUGGED_AC);
        // Sends the alarm's PendingIntent as the AlarmManager would at trigger time.
        alarm.operation.send();
        DeviceHost.idle();

        // Once the update starts, the repeating alarm is cancelled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        // The launch carries the launcher category, like a normal start from the home screen.
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void offWifiTheUpdateWaits() throws Exception {
        EngineStandIn.callJava(NATIVE, "ScheduleUpdateDuringNight", 60, 3600);
        DeviceHost.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();

        deviceIs(ConnectivityManager.TYPE_MOBILE, BatteryManager.BATTERY_PLUGGED_AC);
        alarm.operation.send();
        DeviceHost.idle();

        assertNull(shadowOf(app).getNextStartedActivity());
        // The five-minute retries go on until 08:00.
        boolean retrying = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= 7;
        // The expectation follows the wall clock: at hour 7 or earlier the retry alarm must still
        // be set, and from 08:00 on it must be gone, so the test passes at any hour.
        assertEquals(retrying, shadowOf(alarms).peekNextScheduledAlarm() != null);
    }

    private void deviceIs(int network, int plugged) {
        // A connected network of the given type becomes the active one.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The broadcast is sticky, so a later registerReceiver for battery changes returns this
        // intent with its plugged value.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }
}
