/*
 * Wraps one EGL10 binding and display for subclasses that pick a framebuffer configuration. Each
 * query follows EGL's two-pass pattern: first ask for a count with a null array, then allocate an
 * array of that size and fill it. A failed EGL call yields null rather than an exception. The
 * nested enums list candidate colour, depth and stencil layouts, each paired with an engine
 * encoding code and prebuilt as an attribute list for eglChooseConfig.
 */
package com.zenrelor.maps5.egl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class BaseEglConfigChooser {
    private final EGL10 egl;
    private final EGLDisplay eglDisplay;

    protected BaseEglConfigChooser(EGL10 egl, EGLDisplay eglDisplay) {

        this.egl = egl;
        this.eglDisplay = eglDisplay;
    }

    protected final EGL10 getEgl() {
        return egl;
    }

    protected final EGLDisplay getEGLDisplay() {
        return eglDisplay;
    }

    public final Integer getSupportedConfigsCount() {
        int[] supportedConfigsCount = new int[1];
        // Returns a boxed count, or null when eglGetConfigs reports failure, so callers must tell
        // null apart from 0.
        boolean bResult = egl.eglGetConfigs(eglDisplay, null, 0, supportedConfigsCount);
        return (bResult ? new Integer(supportedConfigsCount[0]) : null);
    }

    public final EGLConfig[] getSupportedConfigs() {
        EGLConfig[] configs = null;
        Integer supportedConfigsCount = getSupportedConfigsCount();

        // A null or zero count returns null rather than an empty array. The second call passes
        // null for the count because the array length already bounds it.
        if ((supportedConfigsCount != null) && (supportedConfigsCount > 0)) {
            configs = new EGLConfig[supportedConfigsCount];
            boolean bResult = egl.eglGetConfigs(eglDisplay, configs, configs.length, null);

            if (!bResult) {
                configs = null;
            }
        }

        return configs;
    }

    protected final Integer getMatchingConfigsCount(int[] attributes) {
        int[] matchingConfigsCount = new int[1];
        // attributes must be an EGL_NONE-terminated list of key/value pairs, like the ATTRIBUTES
        // arrays built below.
        boolean bResult = egl.eglChooseConfig(eglDisplay, attributes, null, 0, matchingConfigsCount);
        return bResult ? new Integer(matchingConfigsCount[0]) : null;
    }

    protected final EGLConfig[] getMatchingConfigs(int[] attributes) {
        EGLConfig[] configs = null;
        final Integer matchingConfigsCount = getMatchingConfigsCount(attributes);

        if ((matchingConfigsCount != null) && (matchingConfigsCount > 0)) {
            EGLConfig[] matchingConfigs = new EGLConfig[matchingConfigsCount];
            boolean bResult = egl.eglChooseConfig(eglDisplay, attributes, matchingConfigs, matchingConfigs.length, null);

            // The array is handed out only when the filling call succeeds.
            if (bResult) {
                configs = matchingConfigs;
            }
        }

        return configs;
    }

    protected final Integer getConfigAttribute(EGLConfig eglConfig, int attribute) {
        int[] value = new int[1];
        // The value comes back through a one-element out array; null means EGL refused the query.
        boolean bResult = egl.eglGetConfigAttrib(eglDisplay, eglConfig, attribute, value);
        return (bResult ? new Integer(value[0]) : null);
    }

    public final int getEglError() {
        // Returns the last EGL error recorded for the calling thread.
        return egl.eglGetError();
    }

    public abstract EGLConfig getBestConfig(boolean supportsCustomEgl);

    public abstract EGLConfig chooseConfig();

    enum R66TEncoding {
        /**
         * VALUE is the engine's numeric encoding code; -1 marks the alpha-only layouts, which have
         * no engine encoding.
         */
        EEnc_NotSupported(-1), /// Not supported encoding
        EEnc_Rgb888(0), ///< RGB:8:8:8
        EEnc_Rgb565(1), ///< RGB:5:6:5
        EEnc_Rgba8888(2); ///< RGBA:8:8:8:8

        public final int VALUE;

        R66TEncoding(int value) {
            VALUE = value;
        }
    }

    enum R66EglConfigAttributes {
        R5G6B5A0D0S0(R66TEncoding.EEnc_Rgb565, 5, 6, 5, 0, 0, 0),   // 16 bit, depth 0, stencil 0
        R5G6B5A0D16S0(R66TEncoding.EEnc_Rgb565, 5, 6, 5, 0, 16, 0),  // 16 bit, depth 16, stencil 0
        R5G6B5A0D16S4(R66TEncoding.EEnc_Rgb565, 5, 6, 5, 0, 16, 4),  // 16 bit, depth 16, stencil 4
        R8G8B8A0D0S0(R66TEncoding.EEnc_Rgb888, 8, 8, 8, 0, 0, 0),   // 24 bit, depth 0, stencil 0
        R8G8B8A0D16S0(R66TEncoding.EEnc_Rgb888, 8, 8, 8, 0, 16, 0),  // 24 bit, depth 16, stencil 0
        R8G8B8A0D16S4(R66TEncoding.EEnc_Rgb888, 8, 8, 8, 0, 16, 4),  // 24 bit, depth 16, stencil 4
        R8G8B8A8D0S0(R66TEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 0, 0),  // 32 bit, depth 0, stencil 0
        R8G8B8A8D16S0(R66TEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 16, 0), // 32 bit, depth 16, stencil 0
        R8G8B8A8D16S4(R66TEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 16, 4), // 32 bit, depth 16, stencil 4
        R0G0B0A8D0S0(R66TEncoding.EEnc_NotSupported, 0, 0, 0, 8, 0, 0), // 8 bit alpha only, depth 0, stencil 0
        R0G0B0A8D16S0(R66TEncoding.EEnc_NotSupported, 0, 0, 0, 8, 16, 0),// 8 bit alpha only, depth 16, stencil 0
        R0G0B0A8D16S4(R66TEncoding.EEnc_NotSupported, 0, 0, 0, 8, 16, 4);// 8 bit alpha only, depth 16, stencil 4

        /**
         * 15 = six size key/value pairs (12) + the renderable-type pair (2) + the EGL_NONE
         * terminator (1).
         */
        private static final int EGL_CONFIG_ATTRIBS_COUNT = 15;
        /**
         * The EGL bit requesting configs that can back OpenGL ES 2.0 contexts. EGL10 has no
         * constant for it.
         */
        private static final int EGL_OPENGL_ES2_BIT = 4;
        final R66TEncoding ENGINE_ENCONDING;
        final int[] ATTRIBUTES;

        R66EglConfigAttributes(R66TEncoding engineEncoding, int szRed, int szGreen, int szBlue, int szAlpha, int szDepth, int szStencil) {
            ENGINE_ENCONDING = engineEncoding;
            ATTRIBUTES = new int[EGL_CONFIG_ATTRIBS_COUNT];

            // eglChooseConfig treats each size as a minimum, so a 0 depth or stencil accepts
            // configs with any amount.
            ATTRIBUTES[0] = EGL10.EGL_RED_SIZE;
            ATTRIBUTES[1] = szRed;
            ATTRIBUTES[2] = EGL10.EGL_GREEN_SIZE;
            ATTRIBUTES[3] = szGreen;
            ATTRIBUTES[4] = EGL10.EGL_BLUE_SIZE;
            ATTRIBUTES[5] = szBlue;
            ATTRIBUTES[6] = EGL10.EGL_ALPHA_SIZE;
            ATTRIBUTES[7] = szAlpha;
            ATTRIBUTES[8] = EGL10.EGL_DEPTH_SIZE;
            ATTRIBUTES[9] = szDepth;
            ATTRIBUTES[10] = EGL10.EGL_STENCIL_SIZE;
            ATTRIBUTES[11] = szStencil;
            ATTRIBUTES[12] = EGL10.EGL_RENDERABLE_TYPE;
            ATTRIBUTES[13] = EGL_OPENGL_ES2_BIT;
            // EGL_NONE ends the list, so nothing after index 14 is read.
            ATTRIBUTES[14] = EGL10.EGL_NONE;
        }
    }
}
