/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which WifiInfoSensor hands device data to the engine in
 * com.zenrelor.dam.WifiInfoSensor: every native below records its call in EngineStandIn and
 * answers from it (a plain answer, a screen model or the default 0/false/null). One method per
 * native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.dam.WifiInfoSensor", isInAndroidSdk = false)
public class ShadowWifiInfoSensor {
    private static final String OWNER = "WifiInfoSensor";

    @Implementation
    protected static void PutWifiInfo(String iBSSID, String iSSID) {
        EngineStandIn.called(OWNER, "PutWifiInfo", void.class, iBSSID, iSSID);
    }
}
