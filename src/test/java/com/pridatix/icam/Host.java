package com.pridatix.icam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

/**
 * The host's part, as a phone would do it: cameras, the camera permission, the preview surface,
 * frames and the main looper. Also gives each test a fresh app, since singletons outlive a test.
 */
class Host {

    static void freshApp() throws Exception {
        for (Class<?> type : new Class<?>[] {Engine.class, EngineSettings.class, SessionStore.class,
                AdPacer.class, ConsentManager.class, LocalBroadcastManager.class,
                com.google.ads.consent.ConsentInformation.class,
                com.google.firebase.analytics.FirebaseAnalytics.class, b.a.b.a.e.e.ad.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        ConsentManager.debugMode = true;
    }

    static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    static void addBothCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    static void grantCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the manifest names as launcher, created and resumed. */
    static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the launcher and follows it to the camera activity, created and resumed. */
    static ActivityController<CamActivity> launch() throws ClassNotFoundException {
        Activity start = launcher().get();
        idle();
        idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(CamActivity.class, next).setup();
    }

    /** Waits for the engine to load and hands the preview its surface. */
    static CamActivity preview(ActivityController<CamActivity> controller) throws InterruptedException {
        CamActivity activity = controller.get();
        for (int i = 0; i < 500 && activity.cameraPreview == null; i++) {
            Thread.sleep(10);
            idle();
        }
        activity.cameraPreview.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        return activity;
    }

    /** Feeds one NV21 frame of the given grey level. */
    static void frame(CamActivity activity, int grey) {
        byte[] bytes = new byte[activity.frameBufferSize];
        java.util.Arrays.fill(bytes, (byte) grey);
        shadowOf(activity.camera).invokePreviewCallback(bytes);
    }
}
