/*
 * Drives the map download path end to end: the engine side asks the Java layer to download a map
 * through EngineStandIn.callJava, and the test checks the request handed to Android's
 * DownloadManager. It then plays the download manager's part: it marks the request finished and
 * broadcasts completion. It checks the status the app reports back to the engine. A final
 * broadcast for a notification tap checks that the map screen is started, and each broadcast is
 * followed by an idle so the app handles it before the assertions.
 */
package com.zenrelor.maps5.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrelor.maps5.map.MapActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.DeviceHost;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** Map downloads through Android's DownloadManager, its status and notification broadcasts. */
@RunWith(DeviceRunner.class)
public class BackgroundDownloadServiceTest {

    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting EngineStandIn before the map starts keeps each test's recorded engine calls
        // apart.
        EngineStandIn.reset();
        DeviceHost.startToMap();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void downloadIsQueuedAndItsStatusAndClickReachTheApp() throws Exception {
        File target = new File(app.getExternalFilesDir(null), "maps/austria.map");

        // With both trailing flags false, the request comes out Wi-Fi only and not allowed over
        // roaming, as checked below. The returned long is the id used to look the request up in
        // the download manager.
        long id = (Long) EngineStandIn.callJava(NATIVE, "DownloadMapNow", "https://maps.example/2024/austria.map",
                target.getAbsolutePath(), "austria.map", "Austria", "Map of Austria", false, false);

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow of the queued request exposes what the app set on it. It later lets the test
        // set status and sizes as the download manager would.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals(Uri.parse("https://maps.example/2024/austria.map"), request.getUri());
        assertEquals(Uri.fromFile(target), request.getDestination());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        assertFalse(request.getAllowedOverRoaming());
        assertEquals("Austria", request.getTitle());

        // The download manager reports the file done.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setTotalSize(2048);
        request.setBytesSoFar(2048);
        // The broadcast carries the same id, so the app can match the completion to the request it
        // queued.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling runs the broadcast's handling on the main looper; without it lastCall would not
        // yet hold the status call.
        DeviceHost.idle();
        // The engine is told the id, then 4, then the two 2048 sizes set above. The sizes arrive
        // as longs, so the expected list uses 2048L.
        assertEquals(Arrays.asList((Object) id, 4, 2048L, 2048L), Arrays.asList(EngineStandIn.lastCall("JNINotifyDownloadStatus").args));

        // The user taps the download's notification: the app comes forward.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        DeviceHost.idle();
        assertEquals(MapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
