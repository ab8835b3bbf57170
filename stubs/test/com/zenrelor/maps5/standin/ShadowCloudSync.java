/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * cloud-sync results that the Java side reports to the engine in
 * com.zenrelor.maps5.cloud.CloudSync: every native below records its call in EngineStandIn and
 * answers from it (a plain answer, a screen model or the default 0/false/null). One method per
 * native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.cloud.CloudSync", isInAndroidSdk = false)
public class ShadowCloudSync {
    private static final String OWNER = "CloudSync";

    @Implementation
    protected static void authorizationConfirmationCallback(int errorCode) {
        EngineStandIn.called(OWNER, "authorizationConfirmationCallback", void.class, errorCode);
    }

    @Implementation
    protected static void contentAvailableCallback(String name, int errorCode) {
        EngineStandIn.called(OWNER, "contentAvailableCallback", void.class, name, errorCode);
    }

    @Implementation
    protected static void contentCreatedCallback(String name, int errorCode) {
        EngineStandIn.called(OWNER, "contentCreatedCallback", void.class, name, errorCode);
    }

    @Implementation
    protected static void contentUpdateNotification(String updateContentPath) {
        EngineStandIn.called(OWNER, "contentUpdateNotification", void.class, updateContentPath);
    }

    @Implementation
    protected static void contentUpdatedCallback(String name, int errorCode) {
        EngineStandIn.called(OWNER, "contentUpdatedCallback", void.class, name, errorCode);
    }
}
