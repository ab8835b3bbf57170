/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which BatterySensor hands device data to the engine in
 * com.zenrelor.dam.BatterySensor: every native below records its call in EngineStandIn and answers
 * from it (a plain answer, a screen model or the default 0/false/null). One method per native,
 * with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.dam.BatterySensor", isInAndroidSdk = false)
public class ShadowBatterySensor {
    private static final String OWNER = "BatterySensor";

    @Implementation
    protected static void PutBatteryData(long timestampSys, float batteryLevel, int batteryStatus) {
        EngineStandIn.called(OWNER, "PutBatteryData", void.class, timestampSys, batteryLevel, batteryStatus);
    }
}
