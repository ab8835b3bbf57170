package com.zenrelor.maps5.downloadmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(DeviceRunner.class)
public class DownloadMapsTest {
    /**
     * Holds the program at the map; next() starts whatever activity the program asked for.
     */
    private EngineScreens host;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
    }

    @Test
    public void browseDownloadPauseCancelAndDelete() throws Exception {
        // One map on disk, so the first row of the downloaded list shows Malta.
        EngineStandIn.answer("JNIMapsGetDownloaded", buffer(1, mapOnDisk(7L, "Malta")));
        // An argument of -1 asks for the top level, which is one group, Europe; any other value
        // gets that group's two countries.
        EngineStandIn.answer("JNIMapsGetData", (EngineStandIn.Answer) args -> ((Integer) args[0]) == -1
                ? buffer(1, string("Europe"))
                : buffer(2, storeMap(11L, "Austria", false), storeMap(12L, "Belgium", false)));
        // Each action the user can start reports success to the program.
        for (String call : new String[] {"JNIMapsStartDownload", "JNIMapsPauseDownload", "JNIMapsCancelDownload", "JNIMapsDelete"})
            EngineStandIn.answer(call, true);
        MainMapsActivity main = Robolectric.buildActivity(MainMapsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainMapsActivity.class)).setup().get();
        // Checks that the downloaded list was filled from the stubbed JNIMapsGetDownloaded answer
        // before any click.
        assertTrue(StartHost.visibleTexts(main.findViewById(R.id.maps_downloaded_list)).toString().contains("Malta"));

        main.findViewById(R.id.maps_download_button).performClick();
        MapsExpandableActivity maps = host.next(MapsExpandableActivity.class);
        // The catalog is shown only after the engine reports that operation -1 has completed with
        // result 0.
        awaitCall("JNIMapsOpenCatalog", 1);
        engineAnswers("OnMapsOperationCompleted", -1L, 0);
        EngineScreens.idle();
        ExpandableListView list = (ExpandableListView) maps.findViewById(R.id.license_exp_list);
        assertTrue(StartHost.visibleTexts(list).toString().contains("Europe"));

        // Open the group: the engine opens the subcatalog and the countries show.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        awaitCall("JNIMapsOpenSubCatalog", 1);
        engineAnswers("OnMapsOperationCompleted", -1L, 0);
        EngineScreens.idle();
        assertTrue(StartHost.visibleTexts(list).toString().contains("Belgium"));

        // Download the second country, then pause it, resume and cancel it.
        clickChild(list, 0, 1);
        awaitCall("JNIMapsStartDownload", 1);
        // The second argument is the child's index inside the group, so 1 selects Belgium.
        assertEquals(1, EngineStandIn.lastCall("JNIMapsStartDownload").args[1]);
        // Progress for map 12 marks Belgium as downloading, so the next click opens the action
        // dialog instead of starting again.
        engineAnswers("OnMapsOperationProgress", 12L, 40);
        clickChild(list, 0, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        awaitCall("JNIMapsPauseDownload", 1);
        // After this completion is reported for map 12, a click starts the download again and the
        // start count becomes 2.
        engineAnswers("OnMapsOperationCompleted", 12L, -34);
        clickChild(list, 0, 1);
        awaitCall("JNIMapsStartDownload", 2);
        clickChild(list, 0, 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        awaitCall("JNIMapsCancelDownload", 1);

        // Delete the map on disk from the first screen.
        ListView downloaded = (ListView) main.findViewById(R.id.maps_downloaded_list);
        downloaded.performItemClick(downloaded.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EngineScreens.idle();
        // The second argument is the row clicked in the downloaded list, here 0.
        assertEquals(0, EngineStandIn.lastCall("JNIMapsDelete").args[1]);
    }

    /** The language changes while a group's countries are being opened: the catalog is reloaded once that is done. */
    @Test
    public void languageChangeDuringAnOpenReloadsTheCatalog() throws Exception {
        EngineStandIn.answer("JNIMapsGetData", (EngineStandIn.Answer) args -> ((Integer) args[0]) == -1
                ? buffer(1, string("Europe")) : buffer(1, storeMap(11L, "Austria", false)));
        CountDownLatch opening = new CountDownLatch(1);
        CountDownLatch opened = new CountDownLatch(1);
        // Blocks the engine thread inside the subcatalog open until opened is counted down, or for
        // at most 10 seconds.
        EngineStandIn.answer("JNIMapsOpenSubCatalog", (EngineStandIn.Answer) args -> {
            opening.countDown();
            try {
                opened.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the engine thread can still see it.
                Thread.currentThread().interrupt();
            }
            return true;
        });
        MapsExpandableActivity maps = Robolectric.buildActivity(MapsExpandableActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapsExpandableActivity.class)).setup().get();
        awaitCall("JNIMapsOpenCatalog", 1);
        engineAnswers("OnMapsOperationCompleted", -1L, 0);
        ExpandableListView list = (ExpandableListView) maps.findViewById(R.id.license_exp_list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Waits until the open has begun, so the language change arrives while it is still
        // running.
        assertTrue(opening.await(10, TimeUnit.SECONDS));

        Configuration french = new Configuration(maps.getResources().getConfiguration());
        french.setLocale(Locale.FRENCH);
        maps.onConfigurationChanged(french);
        // Releases the open only after the change, so the reload has to wait for the completion
        // that follows.
        opened.countDown();
        engineAnswers("OnMapsOperationCompleted", -1L, 0);
        awaitCall("JNIMapsClear", 1);
        // The second JNIMapsOpenCatalog proves the catalog was loaded again in the new language.
        awaitCall("JNIMapsOpenCatalog", 2);
    }

    /** The engine calls back a maps operation's progress or end by name, as the native side does. */
    private static void engineAnswers(String callback, Object... args) {
        EngineStandIn.callJava("com.zenrelor.maps5.engine.Native", callback, args);
        EngineScreens.idle();
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // Converts the group and child into a flat row, e.g. child 1 of open group 0 is row 2.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt counts only visible rows, so the first visible position is subtracted.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        EngineScreens.idle();
    }

    private static void awaitCall(String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper between sleeps, because the calls may be posted from the engine's
        // thread.
        while (EngineStandIn.calls(name).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            EngineScreens.idle();
        }
        // Fails if the count is lower after 10 seconds, and also if it is higher.
        assertEquals(name, count, EngineStandIn.calls(name).size());
    }

    /**
     * The count is written as given and is not checked against the number of records.
     */
    static byte[] buffer(int count, byte[]... records) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ints(count), 0, 4);
        for (byte[] r : records)
            out.write(r, 0, r.length);
        return out.toByteArray();
    }

    private static byte[] mapOnDisk(long id, String name) {
        // Field order: id, name, an int, two longs, then the file name.
        return cat(longs(id), string(name), ints(3), longs(100), longs(100), string(name + ".map"));
    }

    private static byte[] storeMap(long id, String name, boolean completed) {
        // Field order: id, name, two ints, the completed flag as 0 or 1, two longs, then the file
        // name.
        return cat(longs(id), string(name), ints(3), ints(3), ints(completed ? 1 : 0), longs(100), longs(0), string(name + ".map"));
    }

    static byte[] string(String s) {
        // The UTF-16LE and UTF-16BE charsets write no byte-order mark, so "Malta" becomes exactly
        // 10 bytes.
        byte[] text = s.getBytes(Charset.forName(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? "UTF-16LE" : "UTF-16BE"));
        // The prefix counts bytes rather than characters: "Europe" gives 12, for 16 bytes in all.
        return cat(ints(text.length), text);
    }

    static byte[] ints(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(v).array();
    }

    static byte[] longs(long v) {
        return ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(v).array();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
