/*
 * Checks that the recent-city store returns entries per country code, newest first, with each city
 * once and without an empty name.
 */
package com.zenrelor.maps5.search2.address;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentCityDBAdapterTest {

    @Test
    public void recentCitiesAreKeptPerCountryNewestFirstWithoutDuplicates() throws Exception {
        RecentCityDBAdapter recents = new RecentCityDBAdapter(RuntimeEnvironment.getApplication());
        recents.open();
        // Berlin goes in twice; its second insert makes it the newest DE entry, so it leads the
        // list and appears only once.
        for (String[] city : new String[][] { { "Berlin", "DE" }, { "Paris", "FR" }, { "Hamburg", "DE" }, { "Berlin", "DE" } }) {
            recents.insertEntry(city[0], city[1]);
            Thread.sleep(5);
        }
        recents.insertEntry("", "DE");

        assertEquals(Arrays.asList("Berlin", "Hamburg"), recents.getEntries(5, "DE"));
        // A limit of 1 keeps only the newest, Berlin.
        assertEquals(Arrays.asList("Berlin"), recents.getEntries(1, "DE"));
        assertEquals(Arrays.asList("Paris"), recents.getEntries(5, "FR"));
        // A null country matches no entries.
        assertEquals(0, recents.getEntries(5, null).size());
        recents.close();
    }
}
