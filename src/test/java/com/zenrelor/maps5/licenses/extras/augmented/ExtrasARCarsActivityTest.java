/*
 * Checks the AR car models screen. The engine's list of available cars is answered before the
 * screen opens, and the download button then asks the engine to open its catalogue. Each test
 * sends the engine's catalogue answer to ARCarsManager's notification interface. One then checks
 * the shop list and a download request. The other, given an empty byte array, checks for an error
 * dialog with the first car still listed. Cars are encoded with native-order integers and
 * length-prefixed UTF-16 strings.
 */
package com.zenrelor.maps5.licenses.extras.augmented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class ExtrasARCarsActivityTest {
    private ExtrasARCarsActivity cars;
    private ListView list;

    @Before
    public void openCarModels() throws Exception {
        new EngineScreens().startToMap();
        // The answer is registered before the activity is built, so the screen's first request for
        // available cars already gets Red car.
        EngineStandIn.answer("JNIArCarsGetAvailable", cat(ints(1), car(1L, "Red car", true)));
        cars = Robolectric.buildActivity(ExtrasARCarsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExtrasARCarsActivity.class)).setup().get();
        list = (ListView) cars.findViewById(R.id.ar_cars_list);
        EngineScreens.idle();
        assertTrue(StartHost.visibleTexts(list).toString().contains("Red car"));
        cars.findViewById(R.id.download_button).performClick();
        EngineScreens.idle();
        // Exactly one catalogue request shows the button was handled once before each test sends
        // the catalogue.
        assertEquals(1, EngineStandIn.calls("JNIArCarsOpenCatalog").size());
    }

    @Test
    public void shopCatalogueShowsAndACarIsDownloaded() throws Exception {
        opened(0, cat(ints(1), car(2L, "Blue car", false)));
        assertTrue(StartHost.visibleTexts(list).toString().contains("Blue car"));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        EngineScreens.idle();
        // Clicking the first shop item sends a download request with 0 as its first argument.
        assertEquals(0, EngineStandIn.lastCall("JNIArCarsDownload").args[0]);
    }

    @Test
    public void malformedCatalogueShowsAnErrorAndKeepsTheOwnCars() throws Exception {
        // An empty array holds none of the catalogue's fields, so the app shows an error while the
        // list keeps the car it had.
        opened(0, new byte[0]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StartHost.visibleTexts(list).toString().contains("Red car"));
    }

    private static void opened(int result, byte[] data) {
        // callJavaOn calls the named method on the given notification object, with the result code
        // first and the catalogue bytes second.
        EngineStandIn.callJavaOn(ARCarsManager.getInstance().getNotificationInterface(), "onARCarsCatalogOpened", result, data);
        EngineScreens.idle();
    }

    /**
     * With true the car gets 10 for both sizes and a 1 flag, with false 0, 10 and a 0 flag. The
     * name also makes the file name, as in "Red car.car".
     */
    private static byte[] car(long id, String name, boolean completed) {
        return cat(longs(id), ints(1), string(name), string(""), string(name + ".car"), longs(completed ? 10 : 0), longs(10),
                ints(completed ? 1 : 0), ints(0), ints(0), ints(0), ints(0));
    }

    private static byte[] string(String s) {
        // Same layout as the licence test's strings: a byte-length prefix, then UTF-16 text in the
        // device's byte order.
        byte[] text = s.getBytes(Charset.forName(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? "UTF-16LE" : "UTF-16BE"));
        return cat(ints(text.length), text);
    }

    private static byte[] ints(int v) {
        // Native order is set explicitly because ByteBuffer defaults to big-endian.
        return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(v).array();
    }

    private static byte[] longs(long v) {
        return ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(v).array();
    }

    private static byte[] cat(byte[]... parts) {
        // Joins the parts in argument order into one array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
