package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;

/**
 * Shared setup of the tests of the engine's screens: the program is started to the map, then the
 * engine stand-in opens a screen the way the engine does and the host starts what the program asks.
 */
public abstract class EngineScreenTest {
    protected StartHost host;
    protected Activity map;

    @Before
    public void startToMap() throws Exception {
        EngineStandIn.reset();
        host = new StartHost();
        map = host.startToMap(60000);
        assertTrue("map shown", StartHost.mapShown(map));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(Activity screen) {
        return StartHost.visibleTexts(screen.getWindow().getDecorView());
    }

    /** The position of item (chapter, index) in a screen's adapter. */
    public static int position(Adapter adapter, int chapter, int index) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CachedViewData.Item && ((CachedViewData.Item) item).chapter == chapter
                    && ((CachedViewData.Item) item).index == index) {
                return i;
            }
        }
        throw new AssertionError("no item " + chapter + "/" + index);
    }

    /**
     * The engine's last call of native `name` came with `args`. Work posted to the UI or the engine
     * thread arrives a little later, so this runs the UI thread and waits for a call briefly.
     */
    public static void assertCall(String name, Object... args) throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        idle();
        while (EngineStandIn.lastCall(name) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        EngineStandIn.Call call = EngineStandIn.lastCall(name);
        assertNotNull(name + " not called", call);
        assertEquals(Arrays.asList(args), Arrays.asList(call.args));
    }

    /** The first TextView (or Button) showing `text`, depth first; null when none does. */
    public static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of `type` in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
