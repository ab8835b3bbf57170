/*
 * Stand-in for the device's proximity alerts (LocationManager.addProximityAlert, the platform's
 * geofencing), not the real thing: Robolectric's ShadowLocationManager keeps no proximity alerts.
 * This shadow is that shadow plus the alerts: each simulated location is checked against every
 * alert, and crossing a circle sends the alert's PendingIntent with KEY_PROXIMITY_ENTERING
 * (true on entering, false on leaving), as the location service does. Use it with
 * @Config(shadows = ShadowProximityAlerts.class).
 */
package com.zenrelor.maps5.standin;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowProximityAlerts extends ShadowLocationManager {

    private static final class Alert {
        final double latitude;
        final double longitude;
        final float radius;
        final PendingIntent intent;
        boolean inside;

        Alert(double latitude, double longitude, float radius, PendingIntent intent) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.intent = intent;
        }
    }

    private final List<Alert> alerts = new ArrayList<Alert>();

    @Implementation
    protected void addProximityAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
        alerts.add(new Alert(latitude, longitude, radius, intent));
    }

    @Implementation
    protected void removeProximityAlert(PendingIntent intent) {
        for (int i = alerts.size() - 1; i >= 0; i--) {
            if (alerts.get(i).intent.equals(intent)) {
                alerts.remove(i);
            }
        }
    }

    @Override
    public void simulateLocation(String provider, Location... locations) {
        super.simulateLocation(provider, locations);
        for (Location location : locations) {
            for (Alert alert : new ArrayList<Alert>(alerts)) {
                float[] distance = new float[1];
                Location.distanceBetween(alert.latitude, alert.longitude, location.getLatitude(), location.getLongitude(), distance);
                boolean inside = distance[0] <= alert.radius;
                if (inside != alert.inside) {
                    alert.inside = inside;
                    try {
                        alert.intent.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, inside));
                    } catch (PendingIntent.CanceledException e) {
                        // The location service drops an alert whose intent was cancelled.
                        alerts.remove(alert);
                    }
                }
            }
        }
    }
}
