package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.widgets.R66FilterView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** The engine's menus and lists (plain, expandable, filter, directions, settings, header). */
@RunWith(DeviceRunner.class)
public class GenericActivityTest extends EngineScreenTest {

    /**
     * One section, "Recent", holding "Home" at index 0 and "Work" at index 1.
     */
    private static ScreenModel places() {
        ScreenModel model = new ScreenModel("Places");
        model.section("Recent").item("Home").item("Work");
        return model;
    }

    @Test
    public void tapOnListItemReachesEngine() throws Exception {
        long viewId = EngineStandIn.openGenericScreen(places());

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericActivity);
        assertTrue(texts(screen).containsAll(Arrays.asList("Places", "Home", "Work")));
        ListView list = (ListView) screen.findViewById(R.id.generic_activity_custom_list);
        // Goes through position because headers can shift adapter positions away from the item's
        // index.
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

        // The model is changed after the screen first read it empty; a pause and resume then make
        // the screen read it again. The host's last controller belongs to this screen.
        model.section("Saved").item("Harbour");
        ActivityController<? extends Activity> controller = host.started.get(host.started.size() - 1);
        controller.pause().resume();
        idle();
        assertTrue(texts(screen).contains("Harbour"));
    }

    @Test
    public void tapOnExpandedChildReachesEngine() throws Exception {
        ScreenModel model = places();
        // An expandable model opens GenericExpandableListActivity instead.
        model.expandable = true;
        long viewId = EngineStandIn.openGenericScreen(model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericExpandableListActivity);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.generic_activity_expandable_list);
        // Clicking group 0 expands it, so its children get flat positions.
        list.performItemClick(null, 0, 0);
        idle();
        // The child (0, 1) is looked up by its flat position in the expanded list.
        int work = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(null, work, 0);
        assertCall("JNIOnTap", viewId, 0, 1);
    }

    @Test
    public void expandableScreenTurnsIntoFlatListWithChapterHeaders() throws Exception {
        ScreenModel model = places();
        model.expandable = true;
        long viewId = EngineStandIn.openGenericScreen(model);
        Activity screen = host.startNext(5000);

        // The model turns flat and the engine announces all items changed, so the screen rebuilds
        // as a plain list.
        model.expandable = false;
        EngineStandIn.callJava("com.zenrelor.maps5.mvc.JNI_Callbacks", "JNICallback_didUpdateAllItems", viewId);
        idle();
        ListView list = (ListView) screen.findViewById(R.id.generic_activity_custom_list);
        // The chapter title itself sits at adapter position 0 as a header.
        assertEquals("Recent", list.getAdapter().getItem(0));
        assertTrue(texts(screen).containsAll(Arrays.asList("Recent", "Home", "Work")));
        // Position 0 is the header, so position() finds the first item after it; the tap still
        // reports (0, 0).
        list.performItemClick(null, position(list.getAdapter(), 0, 0), 0);
        assertCall("JNIOnTap", viewId, 0, 0);
    }

    @Test
    public void directionsFieldEditReachesEngine() throws Exception {
        // With the extra argument 1 the screen has the directions top bar that the lookups below
        // use.
        long viewId = EngineStandIn.openGenericScreen(places(), 1);

        Activity screen = host.startNext(5000);
        View top = screen.findViewById(R.id.generic_activity_top_bar_container);
        // Each field's view id equals its TField ordinal.
        EditText departure = (EditText) top.findViewById(UIGenericViewData.TField.EFDeparture.ordinal());
        // Changing the text is enough; the field reports its ordinal and the new text.
        departure.setText("Station");
        assertCall("JNIOnChangeFieldValue", viewId, UIGenericViewData.TField.EFDeparture.ordinal(), "Station");
    }

    @Test
    public void settingsSwitchReachesEngine() throws Exception {
        ScreenModel model = new ScreenModel("Settings");
        model.section("Map").toggle("Night colours", false);
        // With the extra argument 2 the rows become settings with switches.
        long viewId = EngineStandIn.openGenericScreen(model, 2);

        Activity screen = host.startNext(5000);
        SwitchCompat toggle = find(screen.findViewById(R.id.generic_activity_custom_list), SwitchCompat.class);
        // The toggle starts off, so the click reports true for (0, 0).
        toggle.performClick();
        assertCall("JNIOnViewStatusBooleanValueChanged", viewId, 0, 0, true);
        assertTrue(model.sections.get(0).items.get(0).checked);
    }

    /** A dialog-style menu shows the engine's new labels on its bottom buttons when the engine changes them. */
    @Test
    public void dialogStyleScreenShowsEnginesNewBottomButtonLabels() throws Exception {
        ScreenModel model = places();
        // The dialog style is passed as its TViewStyle ordinal, and the two bottom buttons come
        // from the model.
        model.style = UIGenericViewData.TViewStyle.EVSDialog.ordinal();
        model.button("Cancel").button("Open");
        long viewId = EngineStandIn.openGenericScreen(model);
        Activity screen = host.startNext(5000);
        idle();
        assertTrue(texts(screen).containsAll(Arrays.asList("Cancel", "Open")));

        // Only the second label changes; the callback names the bottom position by its ordinal.
        model.buttons.set(1, "Open on map");
        EngineStandIn.callJava("com.zenrelor.maps5.mvc.JNI_Callbacks", "JNICallback_didUpdateAllButtons", viewId,
                UIGenericViewData.EButtonsPosition.EBPBottom.ordinal());
        idle();
        assertTrue(texts(screen).containsAll(Arrays.asList("Cancel", "Open on map")));
    }

    @Test
    public void tapInFilterViewReachesEngine() throws Exception {
        EngineStandIn.openGenericScreen(places());
        Activity screen = host.startNext(5000);
        // A filter model opened while the generic screen is up is shown inside that screen's
        // window.
        ScreenModel filter = new ScreenModel("Filter");
        filter.style = UIGenericViewData.TViewStyle.EVSFilter.ordinal();
        filter.section("").item("Restaurants").item("Fuel");
        long filterId = EngineStandIn.openGenericScreen(filter);
        idle();

        R66FilterView view = find(screen.getWindow().getDecorView(), R66FilterView.class);
        assertTrue(texts(screen).contains("Fuel"));
        view.performItemClick(null, 1, 0);
        // The tap reports the filter's own view id, not the screen's.
        assertCall("JNIOnTap", filterId, 0, 1);
    }

    @Test
    public void tapInListWithHeaderReachesEngine() throws Exception {
        ScreenModel model = places();
        model.header = "Lakeside Hotel";
        // Opened through GenericActivityWithHeader's own entry point, which adds the header text
        // above the list.
        long viewId = EngineStandIn.openView("com.zenrelor.maps5.mvc.GenericActivityWithHeader", "startGenericActivity", model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericActivityWithHeader);
        assertTrue(texts(screen).containsAll(Arrays.asList("Lakeside Hotel", "Work")));
        ListView list = (ListView) screen.findViewById(R.id.generic_custom_list);
        list.performItemClick(null, position(list.getAdapter(), 0, 1), 0);
        assertCall("JNIOnTap", viewId, 0, 1);
    }
}
