/*
 * Tests the popup menu behind the info button and the rate prompt, using Host to launch a running
 * camera screen. The userdata3 preferences file is written first to set how many sessions came
 * before, so a chosen launch becomes the twentieth or fortieth.
 */
package com.pridatix.icam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.r22software.mirrors.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs of the settings menu and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndRateJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.freshApp();
    }

    /**
     * Opens the popup and calls its item listener directly, as a tap on that item would, then
     * idles so started activities and dialogs appear.
     */
    static void choose(CamActivity activity, int item) {
        activity.infoButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Host.idle();
    }

    @Test
    public void menuShowsAboutOpensPrivacyAndAdSettingsSetNonPersonalized() throws Exception {
        // With debugMode off, consent runs its normal path and Host.launch answers the consent
        // form with the positive button, so ads start personalized.
        ConsentManager.debugMode = false;
        CamActivity activity = Host.running().get();
        assertFalse(ConsentManager.getInstance().isNonPersonalized());

        choose(activity, R.id.about);
        assertTrue(activity.getFragmentManager().findFragmentByTag("info") instanceof InfoDialog);
        // The about item shows InfoDialog under the key "info".
        assertEquals(activity.getString(R.string.msg_about), Host.message());

        choose(activity, R.id.privacy);
        // Privacy starts a VIEW intent on the privacy URL.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.url_privacy), browser.getDataString());

        choose(activity, R.id.ad_settings);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button of the ad settings dialog switches to non-personalized ads.
        Host.click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ConsentManager.getInstance().isNonPersonalized());
    }

    @Test
    public void adSettingsAreHiddenWhileAdsAreNotAllowed() throws Exception {
        // freshApp leaves debugMode true, and here ads are not allowed, so the ad settings item is
        // hidden while About stays visible.
        CamActivity activity = Host.running().get();
        activity.infoButton.performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertFalse(menu.findItem(R.id.ad_settings).isVisible());
        assertTrue(menu.findItem(R.id.about).isVisible());
    }

    /**
     * The count written is the sessions already seen; 19 makes the next launch the twentieth.
     */
    static void sessionsBefore(int count) {
        RuntimeEnvironment.getApplication().getSharedPreferences("userdata3", 0).edit().putInt("session", count).commit();
    }

    @Test
    public void twentiethSessionAsksToRateAndOkOpensTheMarket() throws Exception {
        sessionsBefore(19);
        CamActivity activity = Host.running().get();
        assertEquals(activity.getString(R.string.help_rate), Host.message());
        // The positive button opens the market URL.
        Host.click(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.market_url), market.getDataString());
    }

    @Test
    public void neverStopsTheRatePromptForGood() throws Exception {
        sessionsBefore(19);
        Host.running();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // After the neutral button, no new dialog is shown at session 40, so the latest dialog is
        // still this one.
        Host.click(AlertDialog.BUTTON_NEUTRAL);

        sessionsBefore(39);
        Host.freshApp();
        CamActivity activity = Host.running().get();
        assertEquals(40, activity.sessionCount);
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notNowAsksAgainOnTheNextTwentieth() throws Exception {
        sessionsBefore(19);
        Host.running();
        Host.click(AlertDialog.BUTTON_NEGATIVE);
        // Forgets earlier dialogs, so the message read later can only come from the new launch.
        ShadowAlertDialog.reset();

        sessionsBefore(39);
        Host.freshApp();
        CamActivity activity = Host.running().get();
        // After the negative button, the fortieth session asks again.
        assertEquals(activity.getString(R.string.help_rate), Host.message());
    }
}
