/*
 * Opens the route description screen with an instruction index in its intent and engine answers
 * for the active route and its steps. It checks the departure, destination and distance header,
 * the step rows, and that tapping step 1 finishes the screen with RESULT_OK and index 1. It then
 * opens the screen again with no active route and expects it to finish at once with the
 * route-not-valid toast. description builds the step bytes the screen reads, and text reads a
 * TextView's string.
 */
package com.zenrelor.maps5.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(DeviceRunner.class)
public class RouteDescriptionActivityTest {

    @Test
    public void theEnginesRouteIsListedUnderItsHeaderAndTheTappedStepGoesBackWithoutARouteTheScreenCloses() throws Exception {
        new EngineScreens().startToMap();
        // The departure is empty and is expected to show as the my-position text; 1234 is expected
        // to show as a distance beginning "1.2 ".
        EngineStandIn.answer("JNIGetActiveRoute", new R66CommonUIRoute("", "Louvre", 1234, 600, false));
        EngineStandIn.answer("JNIGetRouteDescription", description("Turn left", "Turn right"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteDescriptionActivity.class)
                .putExtra(RouteDescriptionActivity.SELECTED_SCOPE, RouteDescriptionActivity.Scope.SHOW_INSTRUCTION_ON_MAP)
                .putExtra(RouteDescriptionActivity.COMMON_UI_INSTR_INDEX, 1);
        // setup takes the screen through create, start and resume, so both engine answers have
        // been read before get returns.
        RouteDescriptionActivity screen = Robolectric.buildActivity(RouteDescriptionActivity.class, intent).setup().get();

        assertEquals(screen.getString(R.string.eStrMyPosition), text(screen.findViewById(R.id.textDeparture)));
        assertEquals("Louvre", text(screen.findViewById(R.id.textDestination)));
        // Only the "1.2 " prefix is checked, so whatever unit follows does not matter.
        assertTrue(text(screen.findViewById(R.id.textDistance)).startsWith("1.2 "));
        ListView steps = (ListView) screen.findViewById(R.id.lstRouteDetails);
        assertEquals(2, steps.getAdapter().getCount());
        // getView builds the row for position 1, "Turn right", so its text can be read and the row
        // clicked.
        View row = steps.getAdapter().getView(1, null, steps);
        assertEquals("Turn right", text(row.findViewById(R.id.toptext)));
        steps.performItemClick(row, 1, 1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The index handed back is 1, the tapped position, not the 11 that description stores as
        // this step's engine index.
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra(RouteDescriptionActivity.COMMON_UI_INSTR_INDEX, -1));

        // The engine has no route and is not navigating: the user is told, and the screen closes.
        EngineStandIn.answer("JNIGetActiveRoute", null);
        // The same intent is reused; only the engine's route answer has changed to null.
        RouteDescriptionActivity none = Robolectric.buildActivity(RouteDescriptionActivity.class, intent).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.eStrRouteNotValid), ShadowToast.getTextOfLatestToast());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * A route description as the engine hands it over: the count, then each step with a turn
     * text; step i has the engine's instruction index 10 + i.
     */
    public static byte[] description(String... turns) {
        // Native order is used for every number; turns whose bytes total more than 4096 would make
        // a put throw BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.nativeOrder());
        b.putInt(turns.length);
        for (int i = 0; i < turns.length; i++) {
            // Per step: the short 0x0004, then i, the index 10 + i, the double 100.0 * i and the
            // int 60 * i; for example step 1 writes 1, 11, 100.0 and 60.
            b.putShort((short) 0x0004).putInt(i).putInt(10 + i).putDouble(100.0 * i).putInt(60 * i);
            // The text is UTF-16 in the same byte order as the numbers and is preceded by its byte
            // length, so "Turn left" (9 chars) writes 18 and then 18 bytes.
            byte[] text = turns[i].getBytes(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN
                    ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_16BE);
            b.putInt(text.length).put(text);
            b.putInt(IconIDs.CUiDirections.dirDriveTo.getIconId());
        }
        // Only the bytes actually put are returned, not the whole 4096-byte backing array.
        return Arrays.copyOf(b.array(), b.position());
    }
}
