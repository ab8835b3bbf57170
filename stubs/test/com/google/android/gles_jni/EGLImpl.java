/*
 * Stand-in for the device's EGL (the GPU), not the real thing: a plain EGL10 that answers what
 * egl/R66Egl, egl/R66EglConfigChooser and app/GpuConfigActivity call. One display, three configs
 * (RGB565 with depth 16, RGBA8888 with depth 24 and stencil 8, the same with 4 samples), and
 * contexts and window surfaces that are only handles; nothing is drawn.
 *
 * Why it is this class and not a Robolectric shadow of EGLContext.getEGL(): Robolectric 4.18.1
 * never loads javax.* classes into its sandbox, so EGLContext and EGL10 cannot be shadowed; they
 * come from android-all on the test class path, and their static initializers create
 * com.google.android.gles_jni.EGLImpl and GLImpl, whose native class init throws
 * UnsatisfiedLinkError there. This class and GLImpl replace android-all's two on the test class
 * path (test classes come first), so EGLContext.getEGL() returns this stand-in and EGL10's
 * EGL_NO_* handles can be built. EGLContextImpl, EGLDisplayImpl, EGLSurfaceImpl and EGLConfigImpl
 * stay android-all's own (plain handle classes).
 */
package com.google.android.gles_jni;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    /** EGL_OPENGL_ES_BIT | EGL_OPENGL_ES2_BIT. */
    private static final int RENDERABLE_ES_ES2 = 0x0001 | 0x0004;

    /** Attribute, value pairs of each config; a config's handle is its index + 1. */
    private static final int[][] CONFIGS = {
        config(5, 6, 5, 0, 16, 0, 0),
        config(8, 8, 8, 8, 24, 8, 0),
        config(8, 8, 8, 8, 24, 8, 4),
    };

    private final EGLDisplay display = new EGLDisplayImpl(1);
    private final List<EGLConfig> configs = new ArrayList<EGLConfig>();
    private long lastHandle = 1;
    private int error = EGL_SUCCESS;
    /**
     * null stands for EGL_NO_*: this object can be built while EGL10's own static initializer
     * runs, before those handles exist, so no field reads them.
     */
    private EGLDisplay currentDisplay;
    private EGLSurface currentDraw;
    private EGLSurface currentRead;
    private EGLContext currentContext;

    public EGLImpl() {
        for (int i = 0; i < CONFIGS.length; i++) {
            configs.add(new EGLConfigImpl(i + 1));
        }
    }

    private static int[] config(int red, int green, int blue, int alpha, int depth, int stencil, int samples) {
        return new int[] {
            EGL_RED_SIZE, red, EGL_GREEN_SIZE, green, EGL_BLUE_SIZE, blue, EGL_ALPHA_SIZE, alpha,
            EGL_BUFFER_SIZE, red + green + blue + alpha, EGL_DEPTH_SIZE, depth, EGL_STENCIL_SIZE, stencil,
            EGL_SAMPLES, samples, EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0,
            EGL_RENDERABLE_TYPE, RENDERABLE_ES_ES2, EGL_SURFACE_TYPE, EGL_WINDOW_BIT | EGL_PBUFFER_BIT,
        };
    }

    /** The value of attribute of the config, or null if the config or attribute is unknown. */
    private Integer attribute(EGLConfig config, int attribute) {
        int index = configs.indexOf(config);
        if (index < 0) {
            return null;
        }
        int[] pairs = CONFIGS[index];
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i] == attribute) {
                return pairs[i + 1];
            }
        }
        if (attribute == EGL_CONFIG_ID) {
            return index + 1;
        }
        return null;
    }

    /** EGL's rule: sizes are minimums, the type attributes are bit masks, EGL_DONT_CARE matches. */
    private boolean matches(EGLConfig config, int[] attribList) {
        for (int i = 0; attribList != null && i + 1 < attribList.length && attribList[i] != EGL_NONE; i += 2) {
            int wanted = attribList[i + 1];
            Integer value = attribute(config, attribList[i]);
            if (value == null || wanted == EGL_DONT_CARE) {
                continue;
            }
            if (attribList[i] == EGL_RENDERABLE_TYPE || attribList[i] == EGL_SURFACE_TYPE) {
                if ((value & wanted) != wanted) {
                    return false;
                }
            } else if (value < wanted) {
                return false;
            }
        }
        return true;
    }

    private synchronized long nextHandle() {
        return ++lastHandle;
    }

    public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    public synchronized boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) {
            majorMinor[0] = 1;
            majorMinor[1] = 4;
        }
        return true;
    }

    public synchronized boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        int count = configs == null ? this.configs.size() : Math.min(configSize, this.configs.size());
        for (int i = 0; configs != null && i < count; i++) {
            configs[i] = this.configs.get(i);
        }
        if (numConfig != null) {
            numConfig[0] = count;
        }
        return true;
    }

    public synchronized boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        int count = 0;
        for (EGLConfig config : this.configs) {
            if (matches(config, attribList)) {
                if (configs != null) {
                    if (count >= configSize) {
                        break;
                    }
                    configs[count] = config;
                }
                count++;
            }
        }
        if (numConfig != null) {
            numConfig[0] = count;
        }
        return true;
    }

    public synchronized boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        Integer found = attribute(config, attribute);
        if (found == null) {
            error = configs.contains(config) ? EGL_BAD_ATTRIBUTE : EGL_BAD_CONFIG;
            return false;
        }
        value[0] = found;
        return true;
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
        return new EGLContextImpl(nextHandle());
    }

    public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
        if (nativeWindow == null) {
            error = EGL_BAD_NATIVE_WINDOW;
            return EGL_NO_SURFACE;
        }
        return new EGLSurfaceImpl(nextHandle());
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
        return EGL_NO_SURFACE;
    }

    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        currentDisplay = context == EGL_NO_CONTEXT ? EGL_NO_DISPLAY : display;
        currentDraw = draw;
        currentRead = read;
        currentContext = context;
        return true;
    }

    public synchronized EGLContext eglGetCurrentContext() {
        return currentContext != null ? currentContext : EGL_NO_CONTEXT;
    }

    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return currentDisplay != null ? currentDisplay : EGL_NO_DISPLAY;
    }

    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        EGLSurface surface = readdraw == EGL_READ ? currentRead : currentDraw;
        return surface != null ? surface : EGL_NO_SURFACE;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    /** The last error, which is then cleared to EGL_SUCCESS. */
    public synchronized int eglGetError() {
        int last = error;
        error = EGL_SUCCESS;
        return last;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return false;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    public boolean eglReleaseThread() {
        return true;
    }
}
