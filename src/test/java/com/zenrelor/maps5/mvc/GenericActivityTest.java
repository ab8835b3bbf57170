package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.start.StartHost;
import com.zenrelor.maps5.widgets.R66FilterView;

import com.zenrelor.maps5.map.MainMapActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the engine's menus and lists (plain, expandable, filter, directions, settings, header). */
@RunWith(DeviceRunner.class)
public class GenericActivityTest {
    private StartHost host;

    @Before
    public void startToMap() throws Exception {
        EngineStandIn.reset();
        // Each test starts the program again, but the sandbox keeps its statics: the map's
        // "ready" flag would end the start before the engine runs.
        Field ready = MainMapActivity.class.getDeclaredField("mapReady");
        ready.setAccessible(true);
        ready.setBoolean(null, false);
        host = new StartHost();
        host.startToMap(10000);
    }

    private static ScreenModel places() {
        ScreenModel model = new ScreenModel("Places");
        model.section("Recent").item("Home").item("Work");
        return model;
    }

    private static List<String> texts(Activity screen) {
        return StartHost.visibleTexts(screen.getWindow().getDecorView());
    }

    /** The list position of item (chapter, index) in the screen's merged adapter. */
    private static int position(Adapter adapter, int chapter, int index) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof CachedViewData.Item && ((CachedViewData.Item) item).chapter == chapter
                    && ((CachedViewData.Item) item).index == index) {
                return i;
            }
        }
        throw new AssertionError("no item " + chapter + "/" + index);
    }

    private static void assertCall(String name, Object... args) {
        EngineStandIn.Call call = EngineStandIn.lastCall(name);
        assertNotNull(name + " not called", call);
        assertEquals(Arrays.asList(args), Arrays.asList(call.args));
    }

    private static <T extends View> T find(View view, Class<T> type) {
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

    @Test
    public void tapOnListItemReachesEngine() throws Exception {
        long viewId = EngineStandIn.openGenericScreen(places());

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericActivity);
        assertTrue(texts(screen).containsAll(Arrays.asList("Places", "Home", "Work")));
        ListView list = (ListView) screen.findViewById(R.id.generic_activity_custom_list);
        list.performItemClick(null, position(list.getAdapter(), 0, 1), 0);
        assertCall("JNIOnTap", viewId, 0, 1);
    }

    @Test
    public void emptyListIsReadAgainWhenTheScreenReturns() throws Exception {
        ScreenModel model = new ScreenModel("Favourites");
        EngineStandIn.openGenericScreen(model);
        Activity screen = host.startNext(5000);
        ListView list = (ListView) screen.findViewById(R.id.generic_activity_custom_list);
        assertEquals(0, list.getAdapter().getCount());

        model.section("Saved").item("Harbour");
        ActivityController<? extends Activity> controller = host.started.get(host.started.size() - 1);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(screen).contains("Harbour"));
    }

    @Test
    public void tapOnExpandedChildReachesEngine() throws Exception {
        ScreenModel model = places();
        model.expandable = true;
        long viewId = EngineStandIn.openGenericScreen(model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericExpandableListActivity);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.generic_activity_expandable_list);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        int work = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(null, work, 0);
        assertCall("JNIOnTap", viewId, 0, 1);
    }

    @Test
    public void directionsFieldEditReachesEngine() throws Exception {
        long viewId = EngineStandIn.openGenericScreen(places(), 1);

        Activity screen = host.startNext(5000);
        View top = screen.findViewById(R.id.generic_activity_top_bar_container);
        EditText departure = (EditText) top.findViewById(UIGenericViewData.TField.EFDeparture.ordinal());
        departure.setText("Station");
        assertCall("JNIOnChangeFieldValue", viewId, UIGenericViewData.TField.EFDeparture.ordinal(), "Station");
    }

    @Test
    public void settingsSwitchReachesEngine() throws Exception {
        ScreenModel model = new ScreenModel("Settings");
        model.section("Map").toggle("Night colours", false);
        long viewId = EngineStandIn.openGenericScreen(model, 2);

        Activity screen = host.startNext(5000);
        SwitchCompat toggle = find(screen.findViewById(R.id.generic_activity_custom_list), SwitchCompat.class);
        toggle.performClick();
        assertCall("JNIOnViewStatusBooleanValueChanged", viewId, 0, 0, true);
        assertTrue(model.sections.get(0).items.get(0).checked);
    }

    @Test
    public void tapInFilterViewReachesEngine() throws Exception {
        EngineStandIn.openGenericScreen(places());
        Activity screen = host.startNext(5000);
        ScreenModel filter = new ScreenModel("Filter");
        filter.style = UIGenericViewData.TViewStyle.EVSFilter.ordinal();
        filter.section("").item("Restaurants").item("Fuel");
        long filterId = EngineStandIn.openGenericScreen(filter);
        shadowOf(Looper.getMainLooper()).idle();

        R66FilterView view = find(screen.getWindow().getDecorView(), R66FilterView.class);
        assertTrue(texts(screen).contains("Fuel"));
        view.performItemClick(null, 1, 0);
        assertCall("JNIOnTap", filterId, 0, 1);
    }

    @Test
    public void tapInListWithHeaderReachesEngine() throws Exception {
        ScreenModel model = places();
        model.header = "Lakeside Hotel";
        long viewId = EngineStandIn.openView("com.zenrelor.maps5.mvc.GenericActivityWithHeader", "startGenericActivity", model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericActivityWithHeader);
        assertTrue(texts(screen).containsAll(Arrays.asList("Lakeside Hotel", "Work")));
        ListView list = (ListView) screen.findViewById(R.id.generic_custom_list);
        list.performItemClick(null, position(list.getAdapter(), 0, 1), 0);
        assertCall("JNIOnTap", viewId, 0, 1);
    }
}
