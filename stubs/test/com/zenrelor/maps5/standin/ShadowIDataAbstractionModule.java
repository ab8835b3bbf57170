/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which IDataAbstractionModule hands device data to the engine in
 * com.zenrelor.dam.IDataAbstractionModule: every native below records its call in EngineStandIn
 * and answers from it (a plain answer, a screen model or the default 0/false/null). One method per
 * native, with the native's exact name and parameter types. Its 7 instance natives are shadowed by
 * static methods, which Robolectric accepts; so they also answer for an instance that was
 * deserialized and has no shadow object.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.dam.IDataAbstractionModule", isInAndroidSdk = false)
public class ShadowIDataAbstractionModule {
    private static final String OWNER = "IDataAbstractionModule";

    @Implementation
    protected static int Init(String path) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "Init", int.class, path));
    }

    @Implementation
    protected static void Start() {
        EngineStandIn.called(OWNER, "Start", void.class);
    }

    @Implementation
    protected static void Stop() {
        EngineStandIn.called(OWNER, "Stop", void.class);
    }

    @Implementation
    protected static void AddListener() {
        EngineStandIn.called(OWNER, "AddListener", void.class);
    }

    @Implementation
    protected static void RemoveListener() {
        EngineStandIn.called(OWNER, "RemoveListener", void.class);
    }

    @Implementation
    protected static void InitDAMEnv() {
        EngineStandIn.called(OWNER, "InitDAMEnv", void.class);
    }

    @Implementation
    protected static void TestNativeSensors() {
        EngineStandIn.called(OWNER, "TestNativeSensors", void.class);
    }
}
