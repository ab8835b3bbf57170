package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.start.StartHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DeviceRunner.class)
public class GenericActivityTest {
    private StartHost host;

    @Before
    public void startToMap() throws Exception {
        EngineStandIn.reset();
        host = new StartHost();
        host.startToMap(10000);
    }

    @Test
    public void tapOnListItemReachesEngine() throws Exception {
        ScreenModel model = new ScreenModel("Places");
        model.section("Recent").item("Home").item("Work");
        long viewId = EngineStandIn.openGenericScreen(model);

        Activity screen = host.startNext(5000);
        assertTrue(screen instanceof GenericActivity);
        ListView list = (ListView) screen.findViewById(R.id.generic_activity_custom_list);
        System.out.println("TEXTS " + StartHost.visibleTexts(screen.getWindow().getDecorView()));
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CachedViewData.Item && ((CachedViewData.Item) item).index == 1) {
                position = i;
            }
        }
        list.performItemClick(null, position, 0);
        EngineStandIn.Call tap = EngineStandIn.lastCall("JNIOnTap");
        assertNotNull(tap);
        assertEquals(viewId, tap.args[0]);
        assertEquals(0, tap.args[1]);
        assertEquals(1, tap.args[2]);
    }
}
