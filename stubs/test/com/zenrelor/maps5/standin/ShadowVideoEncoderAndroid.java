/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the video
 * converter native in r66.logger.VideoEncoderAndroid: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "r66.logger.VideoEncoderAndroid", isInAndroidSdk = false)
public class ShadowVideoEncoderAndroid {
    private static final String OWNER = "VideoEncoderAndroid";

    @Implementation
    protected static int native_cnvavc(String inputPath, int frameWidth, int frameHeight, int framerate, String outputPath) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "native_cnvavc", int.class, inputPath, frameWidth, frameHeight, framerate, outputPath));
    }
}
