/*
 * Drives the camera screen end to end under Robolectric through Host, which plays the phone and
 * its user: cameras, permission, preview surface, frames and touches. Each test then checks what
 * an action leaves in CamActivity's fields, its views, the settings3 preferences and the shadow
 * camera. Most tests start from Host.running, which registers both cameras, grants permission,
 * launches, hands over the surface and feeds one frame, so the screen is past its cover.
 */
package com.pridatix.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.r22software.mirrors.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Jobs of the camera screen: preview, grid, effects, timer panel, switching, errors, settings. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    @Before
    public void setUp() throws Exception {
        // Resets the static singleton fields that Host lists, so no instance built by an earlier
        // test is reused.
        Host.freshApp();
    }

    @Test
    public void previewOpensTheFrontCameraAndTheFirstFrameLiftsTheCover() throws Exception {
        Host.addBothCameras();
        Host.grantCamera();
        // Unlike Host.running, no frame is fed here, so the cover can be checked both before and
        // after the first frame.
        CamActivity activity = Host.preview(Host.launch());

        assertEquals(View.VISIBLE, activity.switchCamButton.getVisibility());
        // With both cameras present, the front one (id 1 in Host.addBothCameras) is chosen by
        // default.
        assertEquals(activity.frontCamId, activity.camId);
        assertEquals(activity.frontCamId, ShadowCamera.getLastOpenedCameraId());
        Camera.Size size = activity.camera.getParameters().getPreviewSize();
        assertEquals(320, size.width);
        assertEquals(240, size.height);
        // NV21 uses 12 bits a pixel, so 320x240 needs 320*240*3/2 = 115200 bytes; Host.frame sizes
        // its frames from this field.
        assertEquals(320 * 240 * 3 / 2, activity.frameBufferSize);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        // The cover stays up until a frame arrives.
        assertTrue(activity.coverVisible);

        // One frame of grey level 0 is enough to drop the cover and start its animation.
        Host.frame(activity, 0);
        assertFalse(activity.coverVisible);
        assertNotNull(activity.findViewById(R.id.camera_cover).getAnimation());
    }

    @Test
    public void gridTapSelectsItAndTheHudCountsItsCells() throws Exception {
        CamActivity activity = Host.running().get();
        LinearLayout grids = activity.findViewById(R.id.grid_items);
        assertEquals(7, grids.getChildCount());

        // Selecting index 6 deselects other items, and the counter reads shots taken over cells,
        // starting at 0 of its 9 cells.
        grids.getChildAt(6).performClick();
        assertTrue(grids.getChildAt(6).isSelected());
        assertFalse(grids.getChildAt(3).isSelected());
        assertEquals(6, activity.settings.mGrid);
        assertEquals(9, activity.settings.mCols * activity.settings.mRows);
        assertEquals("0/9", activity.shotCountView.getText().toString());

        // Layout checks: the grid row lies wholly below the top controls, and the shutter ends
        // above the ad view, so neither overlaps.
        int rowsTop = top(activity.findViewById(R.id.grids_box));
        for (int above : new int[] {R.id.switch_cam, R.id.timer, R.id.info, R.id.shot_count}) {
            View view = activity.findViewById(above);
            assertTrue(rowsTop >= top(view) + view.getHeight());
        }
        View shoot = activity.findViewById(R.id.shoot);
        assertTrue(top(shoot) + shoot.getHeight() <= top(activity.findViewById(R.id.ad_view)));
    }

    /**
     * Window coordinates let views in different parents be compared.
     */
    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    @Test
    public void effectTapSetsTheEffectAmong24Thumbnails() throws Exception {
        CamActivity activity = Host.running().get();
        LinearLayout effects = activity.findViewById(R.id.fx_items);
        assertEquals(24, effects.getChildCount());
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 24; i++) {
            ImageView thumb = effects.getChildAt(i).findViewById(R.id.fx_thumb);
            // One pixel per thumbnail; 24 distinct colours mean each effect draws its own
            // thumbnail.
            colours.add(((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(1, 1));
        }
        assertEquals(24, colours.size());

        // The tapped index becomes mFx and the selection moves to it.
        effects.getChildAt(5).performClick();
        assertEquals(5, activity.settings.mFx);
        assertTrue(effects.getChildAt(5).isSelected());
        assertFalse(effects.getChildAt(0).isSelected());
    }

    @Test
    public void effectRowScrollsToTheSelectedEffect() throws Exception {
        // Effect 20 is stored before launch so the activity starts with it; after the looper
        // idles, the row must have scrolled away from its start to show it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings3", 0).edit().putInt("fx", 20).commit();
        CamActivity activity = Host.running().get();
        Host.idle();
        assertTrue(activity.fxBox.getScrollX() > 0);
    }

    @Test
    public void timerPanelSetsDelayAndIntervalAndBackClosesIt() throws Exception {
        CamActivity activity = Host.running().get();
        activity.findViewById(R.id.timer).performClick();
        assertEquals(View.VISIBLE, activity.timerView.getVisibility());
        // The delay shows "off" while it is not set.
        assertEquals("off", activity.delayValueView.getText().toString());

        activity.delaySeekBar.setProgress(37);
        // The listener is called directly with fromUser true, as a drag would.
        activity.onProgressChanged(activity.delaySeekBar, 37, true);
        activity.intervalSeekBar.setProgress(37);
        activity.onProgressChanged(activity.intervalSeekBar, 37, true);
        // The same progress 37 gives 3000 ms on the delay bar and 600 ms on the interval bar,
        // shown in seconds as "3" and "0.6".
        assertEquals(3000, activity.settings.mDelay);
        assertEquals(600, activity.settings.mInterval);
        assertEquals("3", activity.delayValueView.getText().toString());
        assertEquals("0.6", activity.intervalValueView.getText().toString());

        // Both the close button and Back hide the panel, and Back with the panel open does not
        // finish the activity.
        activity.findViewById(R.id.timer_close).performClick();
        assertEquals(View.GONE, activity.timerView.getVisibility());
        activity.findViewById(R.id.timer).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.timerView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void switchReopensTheOtherCameraAndKeepsTheChoice() throws Exception {
        CamActivity activity = Host.running().get();
        // Switching from the front camera opens the back one, raises the cover again until a frame
        // arrives and stores useBack in settings3.
        activity.switchCamButton.performClick();
        Host.idle();
        assertEquals(activity.backCamId, activity.camId);
        assertEquals(activity.backCamId, ShadowCamera.getLastOpenedCameraId());
        assertTrue(activity.coverVisible);
        assertTrue(activity.getSharedPreferences("settings3", 0).getBoolean("useBack", false));

        // A second tap with no frame in between does not switch back.
        activity.switchCamButton.performClick();
        Host.idle();
        assertEquals(activity.backCamId, activity.camId);
    }

    @Test
    public void noCameraShowsTheErrorAndDismissFinishes() throws Exception {
        // No cameras are registered, so opening fails; the error dialog may come from another
        // thread, hence await.
        Host.grantCamera();
        CamActivity activity = Host.launch().get();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.msg_err_camera_not_available), Host.message());
        Host.click(AlertDialog.BUTTON_POSITIVE);
        // Dismissing the error finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraErrorWhileShootingToastsAndReturnsToMain() throws Exception {
        CamActivity activity = Host.running().get();
        Host.shoot(activity);
        // A shutter press from the main state waits for the shot.
        assertEquals(CamActivity.STATE_WAIT_SHOT, activity.state);
        // A camera server error during that wait returns to main and toasts the save error.
        activity.onError(Camera.CAMERA_ERROR_SERVER_DIED, activity.camera);
        assertEquals(CamActivity.STATE_MAIN, activity.state);
        assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSurviveANewStart() throws Exception {
        ActivityController<CamActivity> controller = Host.running();
        CamActivity activity = controller.get();
        ((LinearLayout) activity.findViewById(R.id.grid_items)).getChildAt(1).performClick();
        ((LinearLayout) activity.findViewById(R.id.fx_items)).getChildAt(7).performClick();
        activity.intervalSeekBar.setProgress(50);
        activity.onProgressChanged(activity.intervalSeekBar, 50, true);
        // Grid 1, effect 7 and interval progress 50 are chosen, then the activity is fully torn
        // down.
        controller.pause().stop().destroy();

        // The static singletons are cleared, so the values checked next can only come back from
        // what was stored.
        Host.freshApp();
        activity = Host.preview(Host.launch());
        assertEquals(1, activity.settings.mGrid);
        assertEquals(7, activity.settings.mFx);
        // Progress 50 on the interval bar maps to 1000 ms.
        assertEquals(1000, activity.settings.mInterval);
        assertTrue(((LinearLayout) activity.findViewById(R.id.grid_items)).getChildAt(1).isSelected());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeReopensIt() throws Exception {
        ActivityController<CamActivity> controller = Host.running();
        CamActivity activity = controller.get();
        Camera first = activity.camera;
        controller.pause();
        // Pause releases the camera and nulls the field; resume opens a new Camera object.
        assertNull(activity.camera);
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        assertNotNull(activity.camera);
        assertNotSame(first, activity.camera);

        // Once a frame drops the cover, switching works; recreate builds a new activity that
        // reopens the back camera from the stored choice.
        Host.frame(activity, 0);
        activity.switchCamButton.performClick();
        Host.idle();
        controller.recreate();
        assertEquals(activity.backCamId, controller.get().camId);
    }
}
