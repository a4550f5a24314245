/*
 * Checks the smaller rules beneath the camera screen's jobs, each test driving one class or method
 * directly rather than through the screen's controls. Private methods are reached by reflection
 * through call, and Host supplies the fresh app, cameras and running activity where a rule needs
 * them.
 */
package com.pridatix.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;
import com.r22software.mirrors.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Taken anew in each test after the singletons are cleared.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Matches on name and argument count only and invokes the first match, so overloads with equal
     * counts cannot be told apart; only methods declared on that class are searched, and a Class
     * target is for static methods.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void gridPainterHighlightsTakenCellsInFlippedOrderAndPadsWideAndTallGrids() {
        GridPainter painter = new GridPainter();
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        AspectRatio square = AspectRatios.ratios.get(3);
        // One taken cell on a 100x100 bitmap paints the cell around (25,25) red 0xffff5555 and
        // leaves the one around (75,25) white.
        painter.drawGrid(bitmap, square, 1, false);
        assertEquals(0xffff5555, bitmap.getPixel(25, 25));
        assertEquals(0xffffffff, bitmap.getPixel(75, 25));

        // With the flag true, two taken cells are those around (75,25) and (75,75) while (25,25)
        // stays white, so the fill order differs from the unflipped case.
        painter.drawGrid(bitmap, square, 2, true);
        assertEquals(0xffff5555, bitmap.getPixel(75, 25));
        assertEquals(0xffff5555, bitmap.getPixel(75, 75));
        assertEquals(0xffffffff, bitmap.getPixel(25, 25));

        Bitmap wide = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Ratio 1 leaves a transparent band above its cells on a square bitmap, and ratio 2 leaves
        // one at the left, while the cells themselves stay white.
        painter.drawGrid(wide, AspectRatios.ratios.get(1), 0, false);
        assertEquals(0, wide.getPixel(50, 10));
        assertEquals(0xffffffff, wide.getPixel(25, 50));
        Bitmap tall = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        painter.drawGrid(tall, AspectRatios.ratios.get(2), 0, false);
        assertEquals(0, tall.getPixel(10, 50));
        assertEquals(0xffffffff, tall.getPixel(50, 25));
    }

    @Test
    public void fxSpacingSharesSpareWidthOrLeavesAHalfItemAtTheEdge() throws Exception {
        boolean[] available = new boolean[1];
        // Five items of 40 px in 1080 px set the out flag and give spacing 42; 24 items of 100 px
        // clear it and give spacing 6.
        assertEquals(42, call(CamActivity.class, "computeFxSpacing", 1080, 40, 5, available));
        assertTrue(available[0]);
        assertEquals(6, call(CamActivity.class, "computeFxSpacing", 1080, 100, 24, available));
        assertFalse(available[0]);
    }

    @Test
    public void previewAndPictureSizesFollowTheirLimitsAndFallBack() throws Exception {
        CamActivity activity = Host.running().get();
        Camera.Parameters params = activity.camera.getParameters();
        // Of these offers 352x288 is chosen, not 640x480, 320x240, 384x288 or the square 300x300;
        // with only 640x640 and 1280x720 offered, the 1280-wide size is returned.
        params.set("preview-size-values", "640x480,320x240,384x288,352x288,300x300");
        Camera.Size preview = (Camera.Size) call(activity, "choosePreviewSize", params);
        assertEquals(352, preview.width);
        params.set("preview-size-values", "640x640,1280x720");
        assertEquals(1280, ((Camera.Size) call(activity, "choosePreviewSize", params)).width);

        params.set("picture-size-values", "2000x1500,6000x4500,4000x2250,4000x3000");
        // At 4:3 the result is 4000x3000, not the larger 4:3 size 6000x4500, so a limit applies; a
        // ratio of 3 matches no size and 6000x4500 is returned.
        assertEquals(4000 * 3000, area(call(activity, "choosePictureSize", params, 4 / 3f)));
        assertEquals(6000 * 4500, area(call(activity, "choosePictureSize", params, 3f)));
    }

    static int area(Object size) {
        return ((Camera.Size) size).width * ((Camera.Size) size).height;
    }

    @Test
    public void seekBarsFollowTheSettingsBackAndShowOffBelowTenMilliseconds() throws Exception {
        CamActivity activity = Host.running().get();
        activity.settings.mDelay = 3000;
        activity.settings.mInterval = 600;
        // Opening the panel sets both bars from the settings: 3000 ms and 600 ms both map back to
        // progress 30, though progress 37 produced them, so several positions share one value.
        activity.setTimerVisible(true);
        assertEquals(30, activity.delaySeekBar.getProgress());
        assertEquals(30, activity.intervalSeekBar.getProgress());

        // 5 ms is below 10 ms, so the bar returns to 0 and reads "off".
        activity.settings.mInterval = 5;
        activity.refreshIntervalSeekBar();
        assertEquals(0, activity.intervalSeekBar.getProgress());
        assertEquals("off", activity.intervalValueView.getText().toString());
    }

    @Test
    public void onlyMainAndWaitExpMayShootAndStopShowsForDelayOrLongBursts() throws Exception {
        CamActivity activity = Host.running().get();
        int[] states = {CamActivity.STATE_MAIN, CamActivity.STATE_WAIT_EXP, CamActivity.STATE_WAIT_DELAY,
                        CamActivity.STATE_WAIT_SHOT, CamActivity.STATE_VIEWER};
        for (int state : states) {
            activity.state = state;
            // Shooting is allowed exactly for the states numbered up to STATE_WAIT_EXP.
            assertEquals(state <= CamActivity.STATE_WAIT_EXP, activity.canShoot());
        }
        // Without a long interval the stop button stays hidden while waiting for a shot; at 1500
        // ms it shows.
        activity.setState(CamActivity.STATE_WAIT_SHOT);
        assertEquals(View.GONE, activity.stopButton.getVisibility());
        activity.settings.mInterval = 1500;
        activity.setState(CamActivity.STATE_WAIT_SHOT);
        assertEquals(View.VISIBLE, activity.stopButton.getVisibility());

        activity.settings.mInterval = 0;
        activity.setState(CamActivity.STATE_MAIN);
        Host.shoot(activity);
        Host.frame(activity, 0);
        activity.setState(CamActivity.STATE_WAIT_DELAY);
        // A shutter press and one frame, then stop during the delay wait, lead back to
        // STATE_WAIT_EXP rather than main.
        activity.stopButton.performClick();
        assertEquals(CamActivity.STATE_WAIT_EXP, activity.state);
    }

    /** Records what CameraPreview tells its listener. */
    static class Progress implements PreviewListener {
        /**
         * Each progress call becomes its count plus " done" when finished and " tap" when waiting
         * for a tap, so a sequence compares as strings.
         */
        List<String> calls = new ArrayList<>();

        public void onFrame() {
        }

        public void onBurstProgress(int count, boolean finished, boolean waitForTap) {
            calls.add(count + (finished ? " done" : "") + (waitForTap ? " tap" : ""));
        }
    }

    @Test
    public void previewConfiguresOnceTheSurfaceExistsAndCapturesOnSchedule() throws Exception {
        Host.addBothCameras();
        Engine.get(app);
        Progress progress = new Progress();
        CameraPreview preview = new CameraPreview(app, progress);
        Camera camera = Camera.open(0);
        // Configuring before a surface exists does not start the preview.
        preview.configure(camera, 100, camera.getParameters().getPreviewSize());
        assertFalse(shadowOf(camera).isPreviewing());
        // The surface's arrival starts the preview and adds two callback buffers of the configured
        // size.
        preview.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 320, 240);
        assertTrue(preview.isReady());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(2, shadowOf(camera).getAddedCallbackBuffers().size());

        byte[] frame = new byte[100];
        // A 60000 ms interval with two shots captures once over two frames, reported as "1".
        preview.startSession(60000, 2);
        preview.onPreviewFrame(frame, camera);
        preview.onPreviewFrame(frame, camera);
        assertEquals(List.of("1"), progress.calls);

        // With no interval, the first frame captures and waits for a tap ("1 tap"); the second
        // leaves a capture pending until resumeSession, after which the next frame completes the
        // session ("2 done tap") and clears it.
        preview.startSession(0, 2);
        preview.onPreviewFrame(frame, camera);
        preview.onPreviewFrame(frame, camera);
        assertTrue(preview.hasPendingCapture());
        preview.resumeSession();
        preview.onPreviewFrame(frame, camera);
        assertEquals(List.of("1", "1 tap", "2 done tap"), progress.calls);
        assertNull(preview.session);
    }

    @Test
    public void countdownTicksEachSecondDownToZero() throws Exception {
        // The countdown reads its delay from the settings singleton: 1000 ms ticks 1000 then 0,
        // and the loop waits up to about 3 s for both.
        EngineSettings.get(app).mDelay = 1000;
        List<Long> ticks = new ArrayList<>();
        CountdownTimer timer = new CountdownTimer(ticks::add);
        assertTrue(timer.hasDelay());
        timer.start();
        for (int i = 0; i < 300 && ticks.size() < 2; i++) {
            Thread.sleep(10);
        }
        timer.stop();
        assertEquals(List.of(1000L, 0L), ticks);
    }

    @Test
    public void adPacerWaitsThreeMinutesAfterAShow() {
        AdPacer pacer = AdPacer.getInstance(app);
        // A fresh pacer may show an ad; 179 s after a show it may not, and at 180 s it may, so the
        // three-minute bound is inclusive.
        assertTrue(pacer.canShowAd());
        long now = System.currentTimeMillis();
        pacer.setLastShownTime(now - 179000L);
        assertFalse(pacer.canShowAd());
        pacer.setLastShownTime(now - 180000L);
        assertTrue(pacer.canShowAd());
    }

    @Test
    public void sessionStoreCountsSessionsAndKeepsTheFirst() {
        SessionStore store = SessionStore.getInstance(app);
        // recordSession returns the running count; first is written at the first session and then
        // kept, while last moves forward.
        assertEquals(1, store.recordSession());
        long first = store.prefs.getLong("first", 0);
        assertEquals(2, store.recordSession());
        assertEquals(first, store.prefs.getLong("first", -1));
        assertTrue(store.prefs.getLong("last", 0) >= first);
    }

    @Test
    public void consentBranches() throws Exception {
        // With debugMode off, consent follows its normal path.
        ConsentManager.debugMode = false;
        ConsentManager consent = ConsentManager.getInstance();
        int[] done = new int[1];
        consent.requestConsent(app, () -> done[0]++);
        com.google.ads.consent.ConsentInformation.a(app).a(new String[0], new ConsentInfoUpdateListener() {
            public void a(ConsentStatus status) {
            }

            public void a(String error) {
            }
        });
        Host.idle();
        // From the application context, the request completes once, allowing ads but only
        // non-personalized ones.
        assertEquals(1, done[0]);
        assertTrue(consent.isAdsAllowed());
        assertTrue(consent.isNonPersonalized());

        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // From an Activity, the consent form is shown and the callback does not run yet.
        consent.requestConsent(activity, () -> done[0]++);
        Host.idle();
        assertEquals(1, done[0]);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // After the singletons are cleared, a new manager's request completes without allowing
        // ads.
        Host.freshApp();
        ConsentManager outside = ConsentManager.getInstance();
        outside.requestConsent(app, () -> done[0]++);
        Host.idle();
        assertEquals(2, done[0]);
        assertFalse(outside.isAdsAllowed());
        assertFalse(outside.isNonPersonalized());

        // With no active network and updateDone reset, the request still completes and marks the
        // update done.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        outside.updateDone = false;
        outside.requestConsent(app, () -> done[0]++);
        Host.idle();
        assertEquals(3, done[0]);
        assertTrue(outside.isUpdateDone());
    }

    @Test
    public void errorDialogShowsTheMessageOfItsCode() throws Exception {
        CamActivity activity = Host.running().get();
        // Each error code maps to its message, and -7 gives the unknown-error one.
        int[][] codes = {{-2, R.string.msg_err_sdcard_full}, {-3, R.string.msg_err_sdcard_not_available},
                         {-10, R.string.msg_err_camera_not_available}, {-7, R.string.msg_err_unknown}};
        for (int[] code : codes) {
            // Set before each show, since the dialog takes its message from this field.
            activity.lastError = code[0];
            activity.showDialog("error");
            Host.idle();
            assertEquals(activity.getString(code[1]), Host.message());
        }
    }

    @Test
    public void failedCopyToMediaStoreRemovesTheEntry() throws Exception {
        // A missing source makes saveToPictures return null and leaves no row in the pictures
        // collection.
        assertNull(MediaStoreHelper.saveToPictures(app, "lost.jpg", "/no/such/file"));
        Uri pictures = MediaStore.Images.Media.getContentUri(MediaStoreHelper.getVolumeName());
        try (Cursor rows = app.getContentResolver().query(pictures, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void fileCopiesFailOnMissingInputsOutputsAndBrokenStreams() throws Exception {
        File in = new File(app.getFilesDir(), "in.bin");
        java.nio.file.Files.write(in.toPath(), new byte[] {1, 2, 3});
        // A missing input or an output in a missing directory gives false rather than an
        // exception, as do a stream that fails on write and a missing source file.
        assertFalse(FileUtils.copyFile("/no/such/file", new File(app.getFilesDir(), "out").getPath()));
        assertFalse(FileUtils.copyFile(in.getPath(), "/no/such/dir/out"));
        OutputStream broken = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("full");
            }
        };
        assertFalse(FileUtils.copyFileToStream(app, in, broken));
        assertFalse(FileUtils.copyFileToStream(app, new File("/no/such/file"), broken));
        // The same copy succeeds once both paths exist.
        assertTrue(FileUtils.copyFile(in.getPath(), new File(app.getFilesDir(), "out").getPath()));
    }
}
