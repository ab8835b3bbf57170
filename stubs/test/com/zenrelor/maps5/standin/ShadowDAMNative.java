/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which DAMNative hands device data to the engine in com.zenrelor.dam.DAMNative:
 * every native below records its call in EngineStandIn and answers from it (a plain answer, a
 * screen model or the default 0/false/null). One method per native, with the native's exact name
 * and parameter types.
 */
package com.zenrelor.maps5.standin;

import java.nio.Buffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.dam.DAMNative", isInAndroidSdk = false)
public class ShadowDAMNative {
    private static final String OWNER = "DAMNative";

    @Implementation
    protected static void SetCameraBuffer(Buffer pBuffer) {
        EngineStandIn.called(OWNER, "SetCameraBuffer", void.class, pBuffer);
    }

    @Implementation
    protected static void PutCameraData(byte[] pBuffer, int width, int height, long pTimestamp, long acqCameraDataTime, int textureID, int orientation) {
        EngineStandIn.called(OWNER, "PutCameraData", void.class, pBuffer, width, height, pTimestamp, acqCameraDataTime, textureID, orientation);
    }

    @Implementation
    protected static boolean AttachGLContext() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "AttachGLContext", boolean.class));
    }

    @Implementation
    protected static void SetResolution(int width, int height, float maxFr, float minFr, int framerateEstimated, boolean useCameraSensor, int degreesCameraShouldBeRotated) {
        EngineStandIn.called(OWNER, "SetResolution", void.class, width, height, maxFr, minFr, framerateEstimated, useCameraSensor, degreesCameraShouldBeRotated);
    }

    @Implementation
    protected static boolean IsFrontCamera() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "IsFrontCamera", boolean.class));
    }

    @Implementation
    protected static void OnAutofocusFinnished(float ret) {
        EngineStandIn.called(OWNER, "OnAutofocusFinnished", void.class, ret);
    }

    @Implementation
    protected static void GetBuffer(byte[] pBuffer) {
        EngineStandIn.called(OWNER, "GetBuffer", void.class, pBuffer);
    }
}
