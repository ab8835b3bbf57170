/*
 * The Android host for the start command (README, "Start"), not part of the app. Robolectric is the
 * host here; this class does the part a device does and no more: it mounts external storage, starts
 * the manifest's launcher activity, starts each activity the app asks for in turn (Robolectric only
 * records startActivity), answers a runtime-permission prompt as a user who allows it, gives a
 * SurfaceView the window surface a device would, lets the clock run and idles the main looper until
 * the map is shown
 * (MainMapActivity.mapReady()). It prints the screen it reached. Everything else is the program's.
 */
package com.zenrelor.maps5.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrelor.maps5.map.MainMapActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.zenrelor.maps5.standin.DeviceRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(DeviceRunner.class)
public class StartHost {

    /** Activities started so far, in order; the last one is in front. */
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    /** What the device's external storage reports. */
    public String storageState = Environment.MEDIA_MOUNTED;

    @Test
    public void start() throws Exception {
        Activity front = startToMap(60000);
        System.out.println("Reached: " + front.getClass().getName() + " map shown: " + mapShown(front));
        System.out.println("Visible texts: " + visibleTexts(front.getWindow().getDecorView()));
    }

    /** Starts the launcher and follows the app until the map is shown or the time runs out. */
    public Activity startToMap(long timeoutMs) throws Exception {
        return startUntil(timeoutMs, () -> false);
    }

    /** Starts the launcher and follows the app until the map is shown, stop says so or the time runs out. */
    public Activity startUntil(long timeoutMs, BooleanSupplier stop) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        return startUntil(launcher, timeoutMs, stop);
    }

    /** Starts the app with `first` (an intent for one of its activities) and follows it as above. */
    public Activity startToMap(Intent first, long timeoutMs) throws Exception {
        return startUntil(first, timeoutMs, () -> false);
    }

    private Activity startUntil(Intent first, long timeoutMs, BooleanSupplier stop) throws Exception {
        ShadowEnvironment.setExternalStorageState(storageState);
        Application app = RuntimeEnvironment.getApplication();
        Activity front = launch(first);
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end && !mapShown(front) && !stop.getAsBoolean()) {
            // the device's clock goes on: delayed work of every looper comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (resolve(app, next)) {
                    front = launch(next);
                } else {
                    System.out.println("Handed to another app: " + next);
                }
                continue;
            }
            answerPermissionRequest(front);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return front;
    }

    /**
     * After the start: idles the main looper until the app starts its next activity of its own,
     * then creates it as the host does. Null when none comes in time.
     */
    public Activity startNext(long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && resolve(app, next)) {
                Activity activity = launch(next);
                shadowOf(Looper.getMainLooper()).idle();
                return activity;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Gives an implicit intent the app's activity that takes it; false when no activity of the app does. */
    private static boolean resolve(Application app, Intent intent) {
        if (intent.getComponent() == null) {
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
                if (info.activityInfo.packageName.equals(app.getPackageName())) {
                    intent.setClassName(app, info.activityInfo.name);
                }
            }
        }
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        createSurfaces(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    /** A user allows what the app asked for; the dialog going away pauses and resumes the activity. */
    private void answerPermissionRequest(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == answered || activity.isFinishing()) {
            return;
        }
        answered = request;
        ActivityController<? extends Activity> controller = started.get(started.size() - 1);
        controller.pause();
        answerPermissionPrompt(activity, true);
        controller.resume().postResume();
    }

    /**
     * The system's permission prompt answers the activity's last request: the permissions are
     * granted or refused and the result comes back as the prompt's activity result, as on a device
     * (so the activity may ask again later).
     */
    public static void answerPermissionPrompt(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        }
        Intent prompt = activity.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, answer);
    }

    /** The window system hands each SurfaceView its surface. */
    private void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = new WindowSurfaceHolder(shadowOf((SurfaceView) view).getFakeSurfaceHolder());
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 1, 480, 800);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The view's holder with the surface a window would give it. */
    private static class WindowSurfaceHolder implements SurfaceHolder {
        private final SurfaceHolder fake;
        private final Surface surface = new Surface(new SurfaceTexture(0));

        WindowSurfaceHolder(SurfaceHolder fake) {
            this.fake = fake;
        }

        @Override public Surface getSurface() { return surface; }
        @Override public void addCallback(Callback callback) { fake.addCallback(callback); }
        @Override public void removeCallback(Callback callback) { fake.removeCallback(callback); }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 800); }
    }

    public static boolean mapShown(Activity activity) throws Exception {
        if (!(activity instanceof MainMapActivity)) {
            return false;
        }
        Field ready = MainMapActivity.class.getDeclaredField("mapReady");
        ready.setAccessible(true);
        return ready.getBoolean(activity);
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
