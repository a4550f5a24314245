/*
 * Checks the app's start path and its ad and analytics jobs under Robolectric: StartActivity
 * handing over to CamActivity, the camera permission dialogs, non-personalized consent reaching
 * the ad requests, interstitial pacing around the viewer, and the analytics event of the share
 * button. The consent and ad SDK classes come from the stubs, which post their answers to the main
 * looper instead of answering inside the call.
 */
package com.pridatix.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.r22software.mirrors.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Jobs of the start, the camera permission, ads and analytics. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAdsJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
    }

    @Test
    public void launcherSpinsAsksConsentShowsTheStartAdThenOpensTheCamera() throws Exception {
        StartActivity start = (StartActivity) Host.launcher().get();
        assertNotNull(start.startImage.getDrawable());
        assertNull(start.startImage.getAnimation());
        assertTrue(ConsentManager.getInstance().isUpdateDone());
        assertFalse(start.pacer.canShowAd());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(CamActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void deniedPermissionAsksExplainsThenErrsWithSettings() throws Exception {
        Host.addBothCameras();
        ActivityController<CamActivity> controller = Host.launch();
        CamActivity activity = controller.get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, first.requestedPermissions);
        Host.shoot(activity);

        // With the rationale flag on, a resume shows the explanation, and its positive button asks
        // for the permission again, giving a new request object.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        controller.pause().resume();
        Host.idle();
        assertEquals(activity.getString(R.string.msg_err_perm_explain_new), Host.message());
        Host.click(AlertDialog.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // The next resume, still without the permission, shows the error dialog instead; its
        // neutral button opens this package's app details settings, finishes the activity and
        // leaves engine null.
        controller.pause().resume();
        Host.idle();
        assertEquals(activity.getString(R.string.msg_err_perm_error), Host.message());
        Host.click(AlertDialog.BUTTON_NEUTRAL);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.r22software.mirrors", settings.getDataString());
        assertTrue(activity.isFinishing());
        assertNull(activity.engine);
    }

    @Test
    public void nonPersonalizedConsentAsksForNpaAds() throws Exception {
        ConsentManager.debugMode = false;
        Host.addBothCameras();
        Host.grantCamera();
        // The negative button of the stub consent form is its Non-personalized ads choice, which
        // stores NON_PERSONALIZED; both ad requests then carry npa=1 in the extras kept under
        // AdMobAdapter.
        CamActivity activity = Host.preview(Host.launch(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(ConsentManager.getInstance().isNonPersonalized());
        assertEquals("1", activity.bannerAd.request.extras.get(AdMobAdapter.class).getString("npa"));
        assertEquals("1", activity.interstitial.request.extras.get(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void resumeAdWaitsForTheViewerAndThreeMinutesAndButtonsAreLogged() throws Exception {
        ActivityController<CamActivity> controller = Host.running();
        CamActivity activity = controller.get();
        assertNotNull(activity.bannerAd.request);
        // The banner request carries no extras here, so no npa flag, while the interstitial has
        // already loaded.
        assertTrue(activity.bannerAd.request.extras.isEmpty());
        assertTrue(activity.interstitial.b());
        assertFalse(activity.pacer.isAllowed());

        Intent intent = new Intent().putExtra("uri", "content://media/1").putExtra("previewPath", "none");
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        // Building a ViewActivity alone lets the pacer allow an ad; a pause and resume of the
        // camera then turns that off again.
        assertTrue(activity.pacer.isAllowed());
        controller.pause().resume();
        Host.idle();
        assertTrue(activity.interstitial.b());
        assertFalse(activity.pacer.isAllowed());

        viewer.onResume();
        // Three minutes (180000 ms) after the last shown ad, a resume must leave b() false right
        // away; no idle follows, and in the h stub a new load sets loaded only on a later
        // main-loop turn.
        activity.pacer.setLastShownTime(System.currentTimeMillis() - 180000L);
        controller.pause().resume();
        assertFalse(activity.pacer.canShowAd());
        assertFalse(activity.interstitial.b());

        viewer.findViewById(R.id.share).performClick();
        // The measurement stub logs each event under the tag Measurement as its name and Bundle,
        // so the parameter shows as data=share.
        assertTrue(ShadowLog.getLogsForTag("Measurement").stream()
            .anyMatch(log -> log.msg.contains("wom_button") && log.msg.contains("data=share")));
    }
}
