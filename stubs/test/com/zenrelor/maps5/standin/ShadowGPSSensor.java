/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which GPSSensor hands device data to the engine in com.zenrelor.dam.GPSSensor:
 * every native below records its call in EngineStandIn and answers from it (a plain answer, a
 * screen model or the default 0/false/null). One method per native, with the native's exact name
 * and parameter types. Its 1 instance natives are shadowed by static methods, which Robolectric
 * accepts; so they also answer for an instance that was deserialized and has no shadow object.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.dam.GPSSensor", isInAndroidSdk = false)
public class ShadowGPSSensor {
    private static final String OWNER = "GPSSensor";

    @Implementation
    protected static void PutPositionData(long timestampSys, double latitude, double longitude, float speed, float azimuth, float accuracy, double altitude, long timestampGps, boolean isGps) {
        EngineStandIn.called(OWNER, "PutPositionData", void.class, timestampSys, latitude, longitude, speed, azimuth, accuracy, altitude, timestampGps, isGps);
    }

    @Implementation
    protected static void JNIOnEnterAlertArea(String areaIdentifier) {
        EngineStandIn.called(OWNER, "JNIOnEnterAlertArea", void.class, areaIdentifier);
    }

    @Implementation
    protected static void JNIOnExitAlertArea(String areaIdentifier) {
        EngineStandIn.called(OWNER, "JNIOnExitAlertArea", void.class, areaIdentifier);
    }

    @Implementation
    protected static void PutAlertAreaData(int alertAreaId) {
        EngineStandIn.called(OWNER, "PutAlertAreaData", void.class, alertAreaId);
    }
}
