/*
 * Drives the engine's form screen through EngineStandIn. Each test builds a ScreenModel of buttons
 * and sections, opens it with openForm, waits for the activity and then acts on its views. Each
 * action is checked by the engine call it records. That call carries the view id from openForm, a
 * section index and an item index, numbered in the order the items were added.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine's forms (text, switch, seek bar, buttons). */
@RunWith(DeviceRunner.class)
public class GenericFormActivityTest extends EngineScreenTest {

    @Test
    public void editsAndButtonPressReachEngine() throws Exception {
        // Buttons are numbered in the order added, so Cancel is button 0 and Save is button 1.
        ScreenModel model = new ScreenModel("Vehicle").button("Cancel").button("Save");
        // In section 0 the text field is item 0, the switch item 1 and the slider item 2. The
        // slider is given value 1.0, range 0.5 to 2.0 and step 0.1, all as strings.
        model.section("Car").field("Name", "My car").toggle("Avoid tolls", false)
                .slider("Speed factor", "1.0", "0.5", "2.0", "0.1");
        long viewId = EngineStandIn.openForm(model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericFormActivity);
        assertTrue(texts(screen).containsAll(Arrays.asList("Vehicle", "Car", "Name", "My car", "Avoid tolls", "Cancel", "Save")));
        View form = screen.findViewById(R.id.form_groups_container);

        find(form, SwitchCompat.class).performClick();
        // The click turns the switch from false to true, reported for item 1 of section 0.
        assertCall("jniOnViewStatusValueChanged", viewId, 0, 1, true);

        SeekBar speed = find(form, SeekBar.class);
        // One right-key press moves the slider one step, so 1.0 plus 0.1 gives the 1.1 that the
        // engine receives as args[3].
        speed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("jniDidChangeValueAsReal", EngineStandIn.lastCall("jniDidChangeValueAsReal").name);
        assertEquals(1.1, (Double) EngineStandIn.lastCall("jniDidChangeValueAsReal").args[3], 0.001);

        ((EditText) withText(form, "My car")).setText("Van");
        // The edited text is expected only once Save is tapped, and it reaches the engine before
        // the button press does.
        withText(form, "Save").performClick();
        assertCall("jniDidChangeValue", viewId, 0, 0, "Van");
        assertCall("jniNotifyButtonPressed", viewId, 1);
    }

    /** Moving the first of two sliders sends its own next step, not one scaled by the other slider's range. */
    @Test
    public void firstOfTwoSlidersWithDifferentRangesSendsItsOwnStepValue() throws Exception {
        ScreenModel model = new ScreenModel("Route").button("Save");
        model.section("Options").slider("Stops", "2", "0", "10", "1").slider("Detour", "20", "0", "100", "10");
        long viewId = EngineStandIn.openForm(model);

        Activity screen = host.startNext(5000);
        SeekBar stops = find(screen.findViewById(R.id.form_groups_container), SeekBar.class);
        stops.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // From 2, one step of 1 gives 3.0, sent for item 0 of section 0.
        assertCall("jniDidChangeValueAsReal", viewId, 0, 0, 3.0);
    }

    @Test
    public void emptyFieldWithOneButtonInActionBar() throws Exception {
        ScreenModel model = new ScreenModel("Note").button("Done");
        model.section("").field("", "");
        long viewId = EngineStandIn.openForm(model);

        Activity screen = host.startNext(5000);
        View form = screen.findViewById(R.id.form_groups_container);
        EditText note = find(form, EditText.class);
        // With an empty section title the header view is GONE.
        assertEquals(View.GONE, form.findViewById(R.id.form_list_item_header).getVisibility());

        // With the engine refusing every value, the typed text is not kept and the field stays
        // empty.
        EngineStandIn.answer("jniCheckIsValueAllowed", false);
        note.setText("refused");
        assertEquals("", note.getText().toString());

        // The label sits in the action bar's button, which takes the tap.
        ((View) withText(screen.getWindow().getDecorView(), "Done").getParent()).performClick();
        // Tapping Done still sends the field's empty value, then button 0.
        assertCall("jniDidChangeValue", viewId, 0, 0, "");
        assertCall("jniNotifyButtonPressed", viewId, 0);
    }
}
