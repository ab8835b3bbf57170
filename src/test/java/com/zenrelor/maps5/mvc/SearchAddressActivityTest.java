/*
 * Tests the address search screen both ways through EngineStandIn. Text typed into the city field
 * is sent as a field change, and suggestions the engine announces fill the recent list. A tapped
 * suggestion is reported back. Text and enabled states set by the engine are shown but not sent
 * back. Field index 2 is the city field in every answer and call.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DeviceRunner.class)
public class SearchAddressActivityTest {
    private static final String DATA = "com.zenrelor.maps5.mvc.SearchAddressData";
    private static final int CITY = 2;
    private static final List<String> SUGGESTIONS = Arrays.asList("Berlin", "Bern");
    private EngineScreens host;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
        // Hints depend on the field index in args[1]: City for field 2, Street for any other.
        EngineStandIn.answer("SearchAddressData.jniGetHint", args -> (Integer) args[1] == CITY ? "City" : "Street");
        EngineStandIn.answer("SearchAddressData.jniGetItemsCount", SUGGESTIONS.size());
        // Suggestion text is picked by the item index in args[1].
        EngineStandIn.answer("SearchAddressData.jniGetText", args -> SUGGESTIONS.get((Integer) args[1]));
    }

    @Test
    public void typedTextGoesToTheEngineAndTheChosenSuggestionComesBack() throws Exception {
        EngineStandIn.answer("SearchAddressData.jniIsEnabled", true);
        SearchAddressActivity search = host.open("mvc.SearchAddressData", new ScreenModel("Address"), SearchAddressActivity.class);
        EditText city = (EditText) search.findViewById(R.id.city);
        assertEquals("City", city.getHint().toString());
        assertTrue(city.isEnabled());

        city.setText("Ber");
        // Advances the main looper clock 200 ms so delayed work from the text change runs before
        // the call is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertArrayEquals(new Object[] { host.viewId, CITY, "Ber" }, EngineStandIn.lastCall("jniDidChangeFieldValue").args);

        // The engine has suggestions for the text.
        EngineStandIn.callJava(DATA, "didUpdateAllItems", host.viewId);
        // The rows may appear only later, so the list is polled rather than read at once.
        ListView list = (ListView) search.findViewById(R.id.recent_list);
        waitForRows(list);
        assertEquals("Bern", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.address_item)).getText().toString());

        // Tapping row 1, Bern, sends its index, 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertArrayEquals(new Object[] { host.viewId, 1 }, EngineStandIn.lastCall("jniDidTapItem").args);
    }

    @Test
    public void fieldsTheEngineDisablesAndTextTheEngineSetsAreNotSentBack() throws Exception {
        SearchAddressActivity search = host.open("mvc.SearchAddressData", new ScreenModel("Address"), SearchAddressActivity.class);
        EditText city = (EditText) search.findViewById(R.id.city);
        // With no jniIsEnabled answer stubbed in this test, the city field, the flag icon and the
        // submit button all come up disabled.
        assertFalse(city.isEnabled());
        assertFalse(search.findViewById(R.id.flag_icon).isEnabled());
        assertFalse(search.findViewById(R.id.submit_button).isEnabled());

        EngineStandIn.answer("SearchAddressData.jniGetValue", "Bergen");
        // The engine sets the city value. After the same 200 ms advance the field shows Bergen,
        // and no change goes back to the engine.
        EngineStandIn.callJava(DATA, "didChangeFieldValue", host.viewId, CITY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Bergen", city.getText().toString());
        assertTrue(EngineStandIn.calls("jniDidChangeFieldValue").isEmpty());
    }

    /**
     * Polls every 10 ms for up to 30 seconds, idling between sleeps, until the list has rows. It
     * then requires exactly one row per suggestion, two here.
     */
    private static void waitForRows(ListView list) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            EngineScreens.idle();
        }
        assertEquals(SUGGESTIONS.size(), list.getAdapter().getCount());
    }
}
