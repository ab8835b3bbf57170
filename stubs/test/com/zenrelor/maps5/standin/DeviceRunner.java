/*
 * Part of the stand-in for the device's EGL/GL (the GPU), not the real thing. Robolectric keeps
 * javax.* outside its sandbox except javax.microedition.khronos.opengles.GL, so a call of
 * EGLContext.getGL() from app code fails to link (two GL classes). This runner intercepts that call,
 * as Robolectric intercepts System.loadLibrary, and hands out the GL stand-in
 * (StandInGL) as the sandbox sees it. Use it for anything that runs the
 * app's GL code: @RunWith(DeviceRunner.class).
 *
 * Each test method also runs in a sandbox of its own, as a program run is a process of its own:
 * Robolectric otherwise reuses one sandbox, and with it every static of the app (the engine's
 * "initialized" flag, the singletons), for all the tests of a run, so a second start of the
 * program would find the first one's state.
 */
package com.zenrelor.maps5.standin;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.model.FrameworkMethod;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

public class DeviceRunner extends RobolectricTestRunner {
    private static final String GL_IMPL = "com.zenrelor.maps5.standin.StandInGL";

    public DeviceRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** A class name no code has, different for each test method: a key of its own for the sandbox cache. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process.of." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new GetGLInterceptor());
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
}
