/*
 * Opens an engine form list whose one section holds three movable items, drags the last item onto
 * the first with synthetic touch events, and checks both the engine call and the new row order.
 * host, texts, idle, assertCall and withText come from EngineScreenTest, and idle runs after the
 * drag so the results are in place before the assertions.
 */
package com.zenrelor.maps5.mvc.genericformlist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.EngineScreenTest;
import com.zenrelor.maps5.mvc.UIGenericViewData;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.widgets.draglistview.DragListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The engine's form lists, reordered by dragging. */
@RunWith(DeviceRunner.class)
public class GenericFormListActivityTest extends EngineScreenTest {

    /**
     * Both the down time and the event time of the single event are set to now; the event is
     * recycled after dispatch because it came from MotionEvent.obtain.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragToReorderReachesEngine() throws Exception {
        ScreenModel model = new ScreenModel("Favourites");
        model.movable = true;
        model.section("Saved").item("Home").item("Work").item("Gym");
        long viewId = EngineStandIn.openForm(model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericFormListActivity);
        assertTrue(texts(screen).containsAll(Arrays.asList("Favourites", "Saved", "Home", "Work", "Gym")));

        // The user grabs "Gym" (list row 3, after the header) by its handle at the right edge and
        // drops it on "Home" (row 1).
        DragListView list = (DragListView) screen.findViewById(R.id.generic_activity_custom_list);
        View gym = list.getChildAt(3);
        View home = list.getChildAt(1);
        // Staying 2 pixels in from the right edge keeps every touch inside the list's width.
        float x = list.getWidth() - 2;
        touch(list, MotionEvent.ACTION_DOWN, x, gym.getTop() + gym.getHeight() / 2f);
        // One pixel below Home's top puts the move and the drop inside row 1.
        touch(list, MotionEvent.ACTION_MOVE, x, home.getTop() + 1);
        touch(list, MotionEvent.ACTION_UP, x, home.getTop() + 1);
        idle();

        // Counting only the section's items (Home 0, Work 1, Gym 2), the 2 is Gym's index; the
        // last argument is the IAMove ordinal.
        assertCall("jniDidChooseAction", viewId, 0, 2, 0, 0, UIGenericViewData.TItemActions.IAMove.ordinal());
        // Gym is expected right under the header, in row 1.
        assertTrue(withText(list.getChildAt(1), "Gym") != null);
    }
}
