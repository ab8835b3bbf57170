/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which CompassSensor hands device data to the engine in
 * com.zenrelor.dam.CompassSensor: every native below records its call in EngineStandIn and answers
 * from it (a plain answer, a screen model or the default 0/false/null). One method per native,
 * with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.dam.CompassSensor", isInAndroidSdk = false)
public class ShadowCompassSensor {
    private static final String OWNER = "CompassSensor";

    @Implementation
    protected static void PutCompassData(double timestampCompass, float direction, int accuracy) {
        EngineStandIn.called(OWNER, "PutCompassData", void.class, timestampCompass, direction, accuracy);
    }
}
