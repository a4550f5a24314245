/*
 * Drives CamActivity through the Host helpers and checks each capture job end to end under
 * Robolectric: a timed 2x2 burst that saves an image and starts ViewActivity, a save that fails
 * with a toast, tap mode, a countdown delay, and the viewer's share and delete buttons. Tests read
 * and set the activity's fields (state, settings, views) directly, and shootBurst returns the
 * intent that started the viewer, whose uri extra both burst tests parse and open.
 */
package com.pridatix.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.r22software.mirrors.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

/** Jobs from the shutter to the viewer: shooting, saving, sharing and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ShootingJobsTest {

    CamActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
        activity = Host.running().get();
    }

    /** Shoots a 2x2 burst at a 200 ms interval and waits for the viewer to be started. */
    Intent shootBurst() throws Exception {
        // Frames go in at 60, 120, 180 and 240 (60 * i), and after each one the counter must read
        // i/4; the sleep between them is as long as the interval set here.
        activity.settings.mInterval = 200;
        Host.shoot(activity);
        for (int i = 1; i <= 4; i++) {
            Host.frame(activity, 60 * i);
            assertEquals(i + "/4", activity.shotCountView.getText().toString());
            Thread.sleep(200);
        }
        // peek leaves the started intent in place, so the wait does not consume it before
        // getNextStartedActivity takes it.
        Host.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void burstCapturesFourFramesSavesToMediaStoreAndOpensTheViewer() throws Exception {
        Intent viewer = shootBurst();
        assertEquals(ViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(CamActivity.STATE_MAIN, activity.state);
        // The first two bytes of the saved image must be the BMP signature BM.
        Uri uri = Uri.parse(viewer.getStringExtra("uri"));
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] head = new byte[2];
            assertEquals(2, in.read(head));
            assertEquals("BM", new String(head));
        }

        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, viewer).setup().get();
        Bitmap preview = view.previewDrawable.getBitmap();
        // With integer division 470 / 2 / 2 is 117, so the preview must be 234 pixels wide and, by
        // the next check, square.
        assertEquals(2 * (470 / 2 / 2), preview.getWidth());
        assertEquals(preview.getWidth(), preview.getHeight());
    }

    @Test
    public void aFileTheEngineCannotWriteToastsTheSaveError() throws Exception {
        // A directory at the preview path means the engine cannot write its file there, so the
        // save fails.
        new File(FileUtils.getSavedPreviewPath(activity)).mkdirs();
        ((LinearLayout) activity.findViewById(R.id.grid_items)).getChildAt(0).performClick();
        Host.shoot(activity);
        Host.frame(activity, 10);
        Host.idle();
        assertEquals(activity.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
        assertEquals(CamActivity.STATE_MAIN, activity.state);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapModeTakesOneFramePerPress() throws Exception {
        Host.shoot(activity);
        Host.frame(activity, 10);
        Host.frame(activity, 10);
        // Two frames after one press still count 1/4: the second is not taken, and the activity
        // waits in STATE_WAIT_EXP for the next press.
        assertEquals("1/4", activity.shotCountView.getText().toString());
        assertEquals(CamActivity.STATE_WAIT_EXP, activity.state);
        Bitmap hud = ((BitmapDrawable) activity.hudView.getDrawable()).getBitmap();
        // The HUD marks the first cell of the 2x2 grid: a point inside the top-left quarter reads
        // 0xffff5555, while one inside the top-right quarter stays white.
        assertEquals(0xffff5555, hud.getPixel(hud.getWidth() / 4, hud.getHeight() / 4));
        assertEquals(0xffffffff, hud.getPixel(hud.getWidth() * 3 / 4, hud.getHeight() / 4));
        Host.shoot(activity);
        Host.frame(activity, 10);
        assertEquals("2/4", activity.shotCountView.getText().toString());
    }

    @Test
    public void delayCountsDownInBigTextAndStopReturnsToMain() throws Exception {
        // A 2000 ms delay is shown as 2 in the big text once the countdown has made it visible.
        activity.settings.mDelay = 2000;
        Host.shoot(activity);
        assertEquals(CamActivity.STATE_WAIT_DELAY, activity.state);
        assertEquals(View.VISIBLE, activity.stopButton.getVisibility());
        Host.await(() -> activity.bigTextView.getVisibility() == View.VISIBLE);
        assertEquals("2", activity.bigTextView.getText().toString());

        // No idle comes between the click and the checks, so state and views must already be reset
        // when the click returns.
        activity.stopButton.performClick();
        assertEquals(CamActivity.STATE_MAIN, activity.state);
        assertEquals(View.GONE, activity.bigTextView.getVisibility());
        assertEquals(View.GONE, activity.stopButton.getVisibility());
    }

    @Test
    public void viewerSharesTheUriAndDeletesOnlyOnYes() throws Exception {
        Intent intent = shootBurst();
        Uri uri = Uri.parse(intent.getStringExtra("uri"));
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();

        view.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        view.findViewById(R.id.delete).performClick();
        Host.idle();
        // The negative button must leave the viewer open; only a second delete confirmed with the
        // positive button finishes it.
        Host.click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(view.isFinishing());
        view.findViewById(R.id.delete).performClick();
        Host.idle();
        Host.click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(view.isFinishing());
        // After the delete the row must be gone: a query may give null or an empty cursor, and
        // both pass.
        try (Cursor rows = view.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(rows == null || rows.getCount() == 0);
        }
    }
}
