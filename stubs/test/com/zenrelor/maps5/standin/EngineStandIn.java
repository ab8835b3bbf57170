/*
 * Stand-in for the native engine (libR66Native), not the engine. The Shadow* classes beside this
 * one route every JNI native of the project here. It records each call with its arguments, answers
 * the startup (JNIInitializePlatform -> Native.OnEngineInitFinished, the screen/surface properties
 * -> Native.OnMapContentUpdated(true) once, a direct buffer for JNISetupDirectBuffer, a UUID),
 * refuses every licence-related call, and does the engine's part of opening a screen: it calls
 * the Java entry point by name, as the native side does, and serves that screen's jni* reads from
 * a ScreenModel. It does no routing, rendering or map data. Everything else answers 0/false/null.
 *
 * For tests and the start host:
 *   setInitResult(int...)            what JNIInitializePlatform reports, in order (default 0)
 *   calls(), calls(name), lastCall   what the Java side handed the engine ("JNIxxx" or "Owner.JNIxxx")
 *   answer(name, value)              a fixed answer for one native
 *   answer(name, args -> value)      an answer that depends on the call's arguments (an Answer)
 *   openGenericScreen/openForm/openDialog/openToolBar/openView(className, model)
 *   callJava(className, method, args...)   any other engine-to-Java callback, by name
 *   callJavaOn(object, method, args...)    a call by name on an object the Java side gave the engine
 *   startDAM(context, activity), callDAM(method, args...)   the engine's start of the data
 *                                    abstraction module (DAMNative.InitDAM) and its calls of the
 *                                    module it got back (startSensor, stopSensor, addalertGPSSensor...)
 *   reset()                          forget calls, answers, screens and init results (call it in @Before:
 *                                    Robolectric keeps this class's statics between tests)
 */
package com.zenrelor.maps5.standin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
public class EngineStandIn {
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    private static final String MVC = "com.zenrelor.maps5.mvc.";
    private static final String DAM_NATIVE = "com.zenrelor.dam.DAMNative";

    /** R66Error.KAccessDenied: the answer to a transaction validation. */
    public static final int VALIDATION_REFUSED = -7;
    /** R66Error.KActivationFailed: the message shown for a voucher. */
    public static final int VOUCHER_REFUSED = -38;

    /** Made once per run, in the 8-4-4-4-12 upper-case form. */
    public static final String ENGINE_UUID = UUID.randomUUID().toString().toUpperCase(Locale.ROOT);

    @DoNotInstrument
    public static final class Call {
        public final String owner;
        public final String name;
        public final Object[] args;

        Call(String owner, String name, Object[] args) {
            this.owner = owner;
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return owner + "." + name + Arrays.deepToString(args);
        }
    }

    /** An answer computed from the call's arguments (args[0] is usually the view id). */
    @DoNotInstrument
    public interface Answer {
        Object answer(Object[] args);
    }

    private static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private static final Map<String, Object> answers = Collections.synchronizedMap(new HashMap<String, Object>());
    private static final Map<Long, ScreenModel> screens = Collections.synchronizedMap(new HashMap<Long, ScreenModel>());
    private static final Object NONE = new Object();
    private static final List<Integer> initResults = new ArrayList<Integer>();
    private static long lastId = 1000;
    private static boolean engineUp;
    private static boolean mapContentSent;
    private static Object dam;

    public static synchronized void reset() {
        calls.clear();
        answers.clear();
        screens.clear();
        initResults.clear();
        engineUp = false;
        mapContentSent = false;
        dam = null;
    }

    /**
     * Each JNIInitializePlatform answers the next result; the last one repeats. E.g. (-36, 0):
     * resources missing, then success on the Java side's retry. Default 0.
     */
    public static synchronized void setInitResult(int... results) {
        initResults.clear();
        for (int result : results) {
            initResults.add(result);
        }
    }

    /** From now on native `name` ("JNIxxx" or "Owner.JNIxxx") answers `value`. */
    public static void answer(String name, Object value) {
        answers.put(name, value);
    }

    /** From now on native `name` answers what `answer` computes from the call's arguments. */
    public static void answer(String name, Answer answer) {
        answers.put(name, answer);
    }

    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    /** The calls of native `name`, given as "JNIxxx" or "Owner.JNIxxx", in order. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call call : calls()) {
            if (name.equals(call.name) || name.equals(call.owner + "." + call.name)) {
                found.add(call);
            }
        }
        return found;
    }

    public static Call lastCall(String name) {
        List<Call> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    public static void addScreen(long viewId, ScreenModel model) {
        screens.put(viewId, model);
    }

    public static ScreenModel screen(long viewId) {
        return screens.get(viewId);
    }

    /** GenericActivity.startGenericActivity(activityId, viewId): a list, grid or menu screen. */
    public static long openGenericScreen(ScreenModel model) {
        return openView(MVC + "GenericActivity", "startGenericActivity", model);
    }

    /**
     * GenericActivity.startGenericActivity(activityId, viewId, genericActivityType): 1 a list with
     * the directions fields, 2 a settings list with status values.
     */
    public static long openGenericScreen(ScreenModel model, int genericActivityType) {
        long activityId;
        long viewId;
        synchronized (EngineStandIn.class) {
            activityId = ++lastId;
            viewId = ++lastId;
        }
        screens.put(viewId, model);
        callJava(MVC + "GenericActivity", "startGenericActivity", activityId, viewId, genericActivityType);
        return viewId;
    }

    /** GenericFormData.createView(activityId, viewId). */
    public static long openForm(ScreenModel model) {
        return openView(MVC + "GenericFormData", "createView", model);
    }

    /** GenericDialog.createDialog(viewId). */
    public static long openDialog(ScreenModel model) {
        return openView(MVC + "GenericDialog", "createDialog", model);
    }

    /** ToolBarData.createView(viewId): the map's tool bar. */
    public static long openToolBar(ScreenModel model) {
        return openView(MVC + "ToolBarData", "createView", model);
    }

    /**
     * className.createView(activityId, viewId), e.g. "com.zenrelor.maps5.mvc.AboutViewData",
     * VoucherViewData, UploadViewData, GenericPagerActivityData, SearchAddressData.
     */
    public static long openView(String className, ScreenModel model) {
        return openView(className, "createView", model);
    }

    /**
     * Registers the model under a fresh view id and calls className.method(activityId, viewId), or
     * className.method(viewId) when that is the entry point's form. Runs on the caller's thread;
     * the entry points hand their work to the UI thread themselves. Returns the view id.
     */
    public static long openView(String className, String method, ScreenModel model) {
        long activityId;
        long viewId;
        synchronized (EngineStandIn.class) {
            activityId = ++lastId;
            viewId = ++lastId;
        }
        screens.put(viewId, model);
        // A pager's pages are list screens of their own.
        for (ScreenModel page : model.pages) {
            long pageId;
            synchronized (EngineStandIn.class) {
                pageId = ++lastId;
            }
            model.pageViewIds.add(pageId);
            screens.put(pageId, page);
        }
        if (findMethod(className, method, 2, true) != null) {
            callJava(className, method, activityId, viewId);
        } else {
            callJava(className, method, viewId);
        }
        return viewId;
    }

    /** Calls the engine-to-Java entry point className.method(args) by name, as JNI does. */
    public static Object callJava(String className, String method, Object... args) {
        return invoke(null, findMethod(className, method, args, true), className + "." + method, args);
    }

    /**
     * Calls method(args) by name on an object the Java side handed the engine (the DAM module, a
     * VideoEncoderAndroid, an AudioRecorder), as JNI does. Runs on the caller's thread.
     */
    public static Object callJavaOn(Object target, String method, Object... args) {
        String className = target.getClass().getName();
        return invoke(target, findMethod(className, method, args, false), className + "." + method, args);
    }

    /**
     * The engine starts the data abstraction module: DAMNative.InitDAM(applicationContext, activity),
     * and keeps the IDataAbstractionModule it returns for callDAM.
     */
    public static Object startDAM(Context applicationContext, Activity activity) {
        dam = callJava(DAM_NATIVE, "InitDAM", applicationContext, activity);
        return dam;
    }

    /** The engine's call of the module startDAM got, e.g. callDAM("startSensor", eDT_Raw_Position). */
    public static Object callDAM(String method, Object... args) {
        return callJavaOn(dam, method, args);
    }

    private static Object invoke(Object target, Method m, String name, Object[] args) {
        if (m == null) {
            throw new IllegalArgumentException("No " + name + " with " + args.length + " parameters");
        }
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The overload whose parameters take these arguments as they are (a null takes any object
     * type), else the first one with as many parameters. Engine-to-Java entry points of a class
     * are static; an instance method of the same name and arity (e.g.
     * SearchAddressData.didChangeFieldValue) is not one of them.
     */
    private static Method findMethod(String className, String method, Object[] args, boolean isStatic) {
        try {
            Class<?> type = Class.forName(className, true, EngineStandIn.class.getClassLoader());
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(method) && java.lang.reflect.Modifier.isStatic(m.getModifiers()) == isStatic
                        && takes(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m;
                }
            }
            return findMethod(className, method, args.length, isStatic);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean takes(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameters.length; i++) {
            Class<?> p = parameters[i];
            if (args[i] == null ? p.isPrimitive() : !box(p).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static Method findMethod(String className, String method, int parameterCount, boolean isStatic) {
        try {
            Class<?> type = Class.forName(className, true, EngineStandIn.class.getClassLoader());
            for (Method m : type.getDeclaredMethods()) {
                // Engine-to-Java entry points of a class are static; an instance method of the same
                // name and arity (e.g. SearchAddressData.didChangeFieldValue) is not one of them.
                if (m.getName().equals(method) && m.getParameterTypes().length == parameterCount
                        && java.lang.reflect.Modifier.isStatic(m.getModifiers()) == isStatic) {
                    m.setAccessible(true);
                    return m;
                }
            }
            return null;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Every shadowed native ends here: records the call, then answers. `returns` is the native's
     * return type.
     */
    static Object called(String owner, String name, Class<?> returns, Object... args) {
        calls.add(new Call(owner, name, args));
        Object fixed = NONE;
        synchronized (answers) {
            if (answers.containsKey(owner + "." + name)) {
                fixed = answers.get(owner + "." + name);
            } else if (answers.containsKey(name)) {
                fixed = answers.get(name);
            }
        }
        if (fixed instanceof Answer) {
            return ((Answer) fixed).answer(args);
        }
        if (fixed != NONE) {
            return fixed;
        }
        if ("Native".equals(owner)) {
            return nativeAnswer(name, args);
        }
        if ("VoucherViewData".equals(owner) && "jniDidPushButton".equals(name)) {
            // The engine refuses every voucher: "activation failed".
            callJava(NATIVE, "DisplayMessage", VOUCHER_REFUSED, null);
            return null;
        }
        if (args.length > 0 && args[0] instanceof Long) {
            ScreenModel model = screens.get(args[0]);
            if (model != null) {
                return model.answer(owner, name, returns, args);
            }
        }
        return null;
    }

    private static Object nativeAnswer(String name, Object[] args) {
        switch (name) {
        case "JNIInitializePlatform": {
            int result;
            synchronized (EngineStandIn.class) {
                result = initResults.isEmpty() ? 0 : initResults.size() == 1 ? initResults.get(0) : initResults.remove(0);
                engineUp = result == 0;
                mapContentSent = false;
            }
            callJava(NATIVE, "OnEngineInitFinished", result);
            return null;
        }
        case "JNISetDeviceScreenProperties":
        case "JNISetEglSurface":
        case "JNISetEglSurfaceWithoutRendering": {
            // Under Robolectric no surface callback comes, so the screen properties that the map
            // sends after init stand for "the map has content". Sent once per init: a second
            // OnMapContentUpdated(true) would re-post itself forever.
            boolean send;
            synchronized (EngineStandIn.class) {
                send = engineUp && !mapContentSent;
                mapContentSent = true;
            }
            if (send) {
                callJava(NATIVE, "OnMapContentUpdated", true);
            }
            return null;
        }
        case "JNIUninitializePlatform":
            synchronized (EngineStandIn.class) {
                engineUp = false;
            }
            return null;
        case "JNISetupDirectBuffer":
            return ByteBuffer.allocateDirect((Integer) args[0] * (Integer) args[1] * 4);
        case "JNIGetEngineUUID":
            return ENGINE_UUID;
        case "JNIIsStatusBarShownInMapView":
            return true;
        case "JNIPrintLog":
            Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, (Integer) args[0] + Log.VERBOSE)), "R66Native", String.valueOf(args[1]));
            return null;
        case "JNIValidateTransaction":
            // Licence server: every transaction is refused (productId, resultCode, consumable),
            // and the user is told so ("access denied").
            callJava(NATIVE, "DisplayMessage", VALIDATION_REFUSED, null);
            callJava(NATIVE, "OnTransactionValidationCompleted", args[1], VALIDATION_REFUSED, false);
            return VALIDATION_REFUSED;
        case "JNISynchronizeKeysWithObserver":
        case "JNILicensesStartBuyingLicense":
        case "JNILicensesFinishBuyingLicense":
        case "JNILicensesStartBuyingSubscription":
        case "JNILicensesFinishBuyingSubscription":
            // The older generation's key sync and purchases: refused at once.
            return VALIDATION_REFUSED;
        case "JNILicensesSynchronizeLicenseKeys":
            callJava(NATIVE, "OnKeysSyncronizationCompleted", VALIDATION_REFUSED);
            return null;
        case "JNILicensesActivateWithVoucherCode":
            callJava(NATIVE, "OnActivateWithVoucherCodeCompleted", VOUCHER_REFUSED, null);
            return null;
        default:
            // JNISynchronizeKeys included: no keys come back.
            return null;
        }
    }

    static boolean asBoolean(Object value) {
        return value != null && (Boolean) value;
    }

    static int asInt(Object value) {
        return value != null ? ((Number) value).intValue() : 0;
    }

    static long asLong(Object value) {
        return value != null ? ((Number) value).longValue() : 0L;
    }

    static float asFloat(Object value) {
        return value != null ? ((Number) value).floatValue() : 0f;
    }

    static double asDouble(Object value) {
        return value != null ? ((Number) value).doubleValue() : 0d;
    }
}
