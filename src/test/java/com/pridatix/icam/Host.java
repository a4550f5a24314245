package com.pridatix.icam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * The host's part, as a phone and its user would do it: cameras, the camera permission, the
 * preview surface, frames, touches, dialog buttons and the main looper. Also gives each test a
 * fresh app, since the app's singletons outlive a test.
 */
class Host {

    /** A device camera: opening one that the device does not have fails, as on a phone. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int id) {
            if (id < 0 || id >= Camera.getNumberOfCameras()) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(id);
        }
    }

    static void freshApp() throws Exception {
        for (Class<?> type : new Class<?>[] {Engine.class, EngineSettings.class, SessionStore.class,
                AdPacer.class, ConsentManager.class, LocalBroadcastManager.class,
                com.google.ads.consent.ConsentInformation.class,
                com.google.firebase.analytics.FirebaseAnalytics.class, b.a.b.a.e.e.ad.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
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

    /** Idles the main looper until the condition holds, for work that runs on other threads. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Starts the activity that the manifest names as launcher, created and resumed. */
    static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    static ActivityController<CamActivity> launch() throws ClassNotFoundException {
        return launch(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Starts the launcher and follows it to the camera activity, created and resumed. A consent
     * form on the way is answered with the given button (positive: personalized ads).
     */
    static ActivityController<CamActivity> launch(int consentButton) throws ClassNotFoundException {
        Activity start = launcher().get();
        idle();
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            click(consentButton);
        }
        idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(CamActivity.class, next).setup();
    }

    /** Waits for the engine to load and hands the preview its surface. */
    static CamActivity preview(ActivityController<CamActivity> controller) throws InterruptedException {
        CamActivity activity = controller.get();
        await(() -> activity.cameraPreview != null);
        activity.cameraPreview.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        return activity;
    }

    /** A phone with both cameras and the permission granted, launched to a running preview. */
    static ActivityController<CamActivity> running() throws Exception {
        addBothCameras();
        grantCamera();
        ActivityController<CamActivity> controller = launch();
        frame(preview(controller), 0);
        idle();
        return controller;
    }

    /** Feeds one NV21 frame of the given grey level. */
    static void frame(CamActivity activity, int grey) {
        byte[] bytes = new byte[activity.frameBufferSize];
        Arrays.fill(bytes, (byte) grey);
        shadowOf(activity.camera).invokePreviewCallback(bytes);
    }

    /** Presses and releases the shutter button. */
    static void shoot(CamActivity activity) {
        activity.shootButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.shootButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The message of the dialog on top. */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks a button of the dialog on top. */
    static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }
}
