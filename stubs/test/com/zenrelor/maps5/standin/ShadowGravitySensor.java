/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which GravitySensor hands device data to the engine in
 * com.zenrelor.dam.GravitySensor: every native below records its call in EngineStandIn and answers
 * from it (a plain answer, a screen model or the default 0/false/null). One method per native,
 * with the native's exact name and parameter types. Its 1 instance natives are shadowed by static
 * methods, which Robolectric accepts; so they also answer for an instance that was deserialized
 * and has no shadow object.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.dam.GravitySensor", isInAndroidSdk = false)
public class ShadowGravitySensor {
    private static final String OWNER = "GravitySensor";

    @Implementation
    protected static void PutGravityData(long timestampSys, float gravityX, float gravityY, float gravityZ) {
        EngineStandIn.called(OWNER, "PutGravityData", void.class, timestampSys, gravityX, gravityY, gravityZ);
    }
}
