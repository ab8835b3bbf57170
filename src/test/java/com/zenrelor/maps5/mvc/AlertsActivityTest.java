/*
 * Checks the engine's alerts screen: a form of toggles above a horizontal grid of alert kinds,
 * built from one ScreenModel and its bottomList. A click on the toggle and a raw touch on a grid
 * item must each reach the engine with the view id, section and item. The tap helper sends real
 * touch events because the grid is only reached through touch dispatch here.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.widgets.horizontalscroll.TwoWayGridView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine's alerts screen, a form above a horizontal list of alert kinds. */
@RunWith(DeviceRunner.class)
public class AlertsActivityTest extends EngineScreenTest {

    /**
     * Sends a down and an up at the same point, 50 ms apart, and recycles both events after use.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void switchAndTapOnAlertKindReachEngine() throws Exception {
        ScreenModel model = new ScreenModel("Alerts");
        // The form's toggle starts on, so the click below turns it off.
        model.section("Warn me").toggle("Sound", true);
        // The bottom list is a model of its own and fills the horizontal grid of alert kinds.
        model.bottomList = new ScreenModel("");
        model.bottomList.section("").item("Camera").item("Police").item("Accident");
        long viewId = EngineStandIn.openView("com.zenrelor.maps5.mvc.AlertsActivity", model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof AlertsActivity);
        assertTrue(texts(screen).containsAll(Arrays.asList("Alerts", "Warn me", "Sound", "Camera", "Police", "Accident")));

        find(screen.findViewById(R.id.form_groups_container), SwitchCompat.class).performClick();
        // The change arrives as section 0, item 0, new value false.
        assertCall("jniOnViewStatusValueChanged", viewId, 0, 0, false);

        TwoWayGridView kinds = find(screen.getWindow().getDecorView(), TwoWayGridView.class);
        View police = withText(kinds, "Police");
        // Climbs from the label to the grid's direct child, because that item view's bounds are in
        // the grid's coordinates.
        while (police.getParent() != kinds) {
            police = (View) police.getParent();
        }
        // Child bounds are in content coordinates and touches are relative to the view, so the
        // scroll is subtracted; with left 300, width 100 and scrollX 50 the tap lands at x 300.
        tap(kinds, police.getLeft() + police.getWidth() / 2f - kinds.getScrollX(), police.getTop() + police.getHeight() / 2f);
        // "Police" is the second kind of section 0, so the tap reports (0, 1).
        assertCall("JNIOnTap", viewId, 0, 1);
    }
}
