/*
 * Part of the stand-in for the device's EGL/GL (the GPU), not the real thing. Robolectric keeps
 * javax.* outside its sandbox except javax.microedition.khronos.opengles.GL, so a call of
 * EGLContext.getGL() from app code fails to link (two GL classes). This runner intercepts that call,
 * as Robolectric intercepts System.loadLibrary, and hands out the GL stand-in
 * (StandInGL) as the sandbox sees it. Use it for anything that runs the app's GL code:
 * @RunWith(DeviceRunner.class).
 * It also does the host's part when the app ends its process: System.exit called from app code is
 * recorded in exitStatus instead of ending the test JVM; and each
 * test runs as a new process of the app: in a sandbox of its own, so the app's statics start fresh.
 */
package com.zenrelor.maps5.standin;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

public class DeviceRunner extends RobolectricTestRunner {
    private static final String GL_IMPL = "com.zenrelor.maps5.standin.StandInGL";

    private static final AtomicInteger PROCESSES = new AtomicInteger();

    /** The status this test's app process ended with, or null while it runs. */
    public static volatile Integer exitStatus;

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + PROCESSES.incrementAndGet()).build();
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new GetGLInterceptor());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    public static class GetGLInterceptor extends Interceptor {
        public GetGLInterceptor() {
            super(new MethodRef("javax.microedition.khronos.egl.EGLContext", "getGL"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> newGL(Thread.currentThread().getContextClassLoader());
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            MethodHandle newGL = MethodHandles.lookup().findStatic(GetGLInterceptor.class, "newGL", MethodType.methodType(Object.class, ClassLoader.class));
            MethodHandle forSandbox = MethodHandles.insertArguments(newGL, 0, type.returnType().getClassLoader());
            return MethodHandles.dropArguments(forSandbox, 0, type.parameterList()).asType(type);
        }

        public static Object newGL(ClassLoader sandbox) {
            try {
                return Class.forName(GL_IMPL, true, sandbox).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            super(new MethodRef("java.lang.System", "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> {
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", MethodType.methodType(void.class, int.class));
        }

        public static void exit(int status) {
            // interceptors run inside the sandbox, so this is the test's copy of the field
            exitStatus = status;
        }
    }
}
