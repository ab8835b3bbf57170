package com.zenrelor.maps5.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WGS84UtilTest {

    @Test
    public void distancesOnTheEllipsoidAlongAMeridianAndBetweenCitiesAndNoneBetweenOnePoint() {
        // Reference lengths on the WGS84 ellipsoid (iterated Vincenty): one degree of latitude from
        // the equator, and Paris to London (the single pass comes within 0.05% of it).
        assertEquals(110574.39, WGS84Util.getPreciseDistMeterWGS84(0, 0, 1, 0), 1.0);
        assertEquals(343923.12, WGS84Util.getPreciseDistMeterWGS84(48.8566, 2.3522, 51.5074, -0.1278), 172.0);
        assertEquals(WGS84Util.getPreciseDistMeterWGS84(48.8566, 2.3522, 51.5074, -0.1278),
                WGS84Util.getPreciseDistMeterWGS84(51.5074, -0.1278, 48.8566, 2.3522), 1e-6);
        assertEquals(0.0, WGS84Util.getPreciseDistMeterWGS84(45.5, 25.5, 45.5, 25.5), 0.0);
        assertEquals(-Math.PI / 2, WGS84Util.GetRad(-90), 1e-8);
    }
}
