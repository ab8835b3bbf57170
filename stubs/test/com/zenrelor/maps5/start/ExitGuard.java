/*
 * The host's process boundary for tests, not part of the app. On a device the app's System.exit()
 * ends only the app's own process; here the app shares the test JVM. Once installed, this security
 * manager refuses any exit requested from the app's code (SecurityException, so a test can see
 * that the app ended its process) and allows everything else, the test runner's own exit included.
 * It stays installed for the rest of the JVM: an app thread may still ask to exit after a test.
 */
package com.zenrelor.maps5.start;

import java.security.Permission;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public final class ExitGuard extends SecurityManager {

    public static synchronized void install() {
        SecurityManager current = System.getSecurityManager();
        if (current == null || !current.getClass().getName().equals(ExitGuard.class.getName())) {
            System.setSecurityManager(new ExitGuard());
        }
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int status) {
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            if (frame.getClassName().startsWith("com.zenrelor.") && !frame.getClassName().equals(ExitGuard.class.getName())) {
                throw new SecurityException("the app ended its process (exit " + status + ")");
            }
        }
    }
}
