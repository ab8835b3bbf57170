/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which MagneticFieldSensor hands device data to the engine in
 * com.zenrelor.dam.MagneticFieldSensor: every native below records its call in EngineStandIn and
 * answers from it (a plain answer, a screen model or the default 0/false/null). One method per
 * native, with the native's exact name and parameter types. Its 1 instance natives are shadowed by
 * static methods, which Robolectric accepts; so they also answer for an instance that was
 * deserialized and has no shadow object.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.dam.MagneticFieldSensor", isInAndroidSdk = false)
public class ShadowMagneticFieldSensor {
    private static final String OWNER = "MagneticFieldSensor";

    @Implementation
    protected static void PutMagneticFieldData(long timestampSys, float magneticX, float magneticY, float magneticZ) {
        EngineStandIn.called(OWNER, "PutMagneticFieldData", void.class, timestampSys, magneticX, magneticY, magneticZ);
    }
}
