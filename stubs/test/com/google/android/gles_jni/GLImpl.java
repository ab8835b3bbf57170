/*
 * Stand-in for the device's GL (the GPU), not the real thing: android-all's GLImpl under the name
 * that EGLContext's static initializer creates (see EGLImpl). The work is in StandInGL.
 */
package com.google.android.gles_jni;

import com.zenrelor.maps5.standin.StandInGL;

public class GLImpl extends StandInGL {
}
