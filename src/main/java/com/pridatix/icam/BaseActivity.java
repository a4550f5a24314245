/*
 * Base activity holding the shared ad, consent and analytics plumbing for the app's screens.
 * onCreate reads display metrics, fetches the SessionStore and ConsentManager singletons and calls
 * initServices, which does nothing until consent has been updated and then sets up the AdPacer,
 * plus Firebase analytics when consent reports ads not allowed. Interstitials run in two modes:
 * start mode checks pacing when loading and reports back through the overridable
 * onInterstitialDismissed and onInterstitialClosed hooks, while resume mode checks pacing and the
 * allowed flag when showing and reloads itself. Every ad request comes from buildAdRequest, which
 * reads the consent flags, and events go through logEvent, which is silent without analytics.
 */
package com.pridatix.icam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.b_2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.r22software.mirrors.R;

public class BaseActivity extends Activity {

    /**
     * Filled in onCreate with the default display's metrics.
     */
    DisplayMetrics displayMetrics = new DisplayMetrics();

    FirebaseAnalytics analytics;
    /**
     * Null until initServices runs after consent is done; every ad method returns early while it
     * is null.
     */
    AdPacer pacer;
    ConsentManager consent;
    SessionStore appHelper;

    AdView bannerAd;
    /**
     * Holds the interstitial of the latest load; loadInterstitial replaces it, and a failed load
     * or the resume listener's a(int) sets it to null.
     */
    com.google.android.gms.ads.h interstitial;

    /**
     * Returns true once it has tried to load, even if construction threw and interstitial was
     * reset to null; it returns false only without a pacer or, in start mode, when fewer than
     * three minutes have passed since the last show. The ad unit id and the listener both follow
     * the start flag, so start and resume ads report to different handlers.
     */
    private boolean loadInterstitial(boolean start) {
        if (pacer == null) return false;
        if (start && !pacer.canShowAd()) {
            return false;
        }

        try {
            interstitial = new com.google.android.gms.ads.h(this);
            String adId = getResources().getString(start ? R.string.ad_start : R.string.ad_resume);
            interstitial.a(adId);
            interstitial.a(start ? startAdListener : resumeAdListener);
            interstitial.a(buildAdRequest().a());
        }
        catch (Exception ex) {
            Log.e("BaseActivity", "Cannot load interstitial", ex);
            logError("load_interstitial");
            interstitial = null;
        }
        return true;
    }

    /**
     * Adds each listed device id through b(), then, when consent asks for non-personalised ads,
     * attaches an extras Bundle with npa set to 1 for AdMobAdapter. It reads consent, so it must
     * not run before onCreate has set that field.
     */
    private com.google.android.gms.ads.d.a_2 buildAdRequest() {
        com.google.android.gms.ads.d.a_2 builder = new com.google.android.gms.ads.d.a_2();
        // Test devices.
        builder.b("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.b("2367EFD0013B3FEB5B9D0355E93A48F0");
        builder.b("C3C61E4BF34F3A6C9137D31F4DA06A44");
        builder.b("043716C80B34C058B009E3A6EF6B1862");
        builder.b("AC975F31939CC9934180338843F37356");
        builder.b("0ABEB7C01CA45C19ED53E35C130EBE97");
        builder.b("D84B1432C8DAC08F57CA7A974DF3CA3C");
        builder.b("9759438D10F2220D36C9C061DF8153C8");
        builder.b("2E08E273349F886BD5E53EDD2A5FB847");
        builder.b("75BE56EE139AEACDC5DB64C574191A1D");
        builder.b("D22B7D59900F48F3DCC692A0591CD512");
        builder.b("520833333192F0CD127EFB0D362F71DF");
        builder.b("4AF4AE400B78E331CD4F3F03B1AF8F0A");
        builder.b("F71FB0E71364CDFCE1AD5F708C3B8A52");
        builder.b("F83C205E9F52CF8C92A41A15A27B6087");
        builder.b("BFB30383B540DAAFD134F7168097B002");
        builder.b("E35E5064DD2BF51B7F845C07F1B95FC4");
        builder.b("5BE57D1281BB53979B55B0C8DD362291");
        builder.b("1636DF47EF54B6DBA14831C805D9727C");
        builder.b("890613DD1EC268D147B5A8093DAF8027");
        builder.b("B679A4C0D5C5B9353437D353ECCE84A8");
        builder.b("628FDCB11C88CB90A7555EF7CD2775E7");
        builder.b("A380B4C8F881CB385A5435C88109FBD0");
        builder.b("C26BDE3054B2A3B0171558CC6EF892A4");
        builder.b("7434D0BE27CF1AA01294CA6CAFE63620");
        builder.b("97F6D7257FE047596086A9819C5D0E3A");
        builder.b("A10D9BBF5EDC26E1117A2439E948B29E");

        if (consent.isNonPersonalized()) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            builder.a(AdMobAdapter.class, extras);
        }
        return builder;
    }

    /**
     * Start mode skips the pacing and allowed checks because pacing was applied at load time;
     * resume mode needs both. A null interstitial in resume mode triggers a fresh load and still
     * returns false, so that ad can only be shown on a later call. After a show the time is
     * recorded and the allowed flag is cleared, so another resume ad needs
     * allowInterstitials(true) first.
     */
    private boolean showInterstitial(boolean start) {
        if (pacer == null) return false;
        if (!start && (!pacer.isAllowed() || !pacer.canShowAd())) {
            return false;
        }

        if (interstitial == null) {
            if (!start) {
                loadResumeAd();
            }
            return false;
        }
        // Shows only when b() on the interstitial returns true; otherwise nothing is recorded and
        // false is returned.
        if (interstitial.b()) {
            interstitial.c();

            pacer.setLastShownTime(System.currentTimeMillis());
            pacer.setAllowed(false);
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        appHelper = SessionStore.getInstance(this);
        consent = ConsentManager.getInstance();
        initServices();
    }

    @Override
    protected void onDestroy() {
        try {
            // Calls a() on the banner and drops the reference; failures are logged rather than
            // thrown so super.onDestroy still runs.
            if (bannerAd != null) {
                bannerAd.a();
                bannerAd = null;
            }
        }
        catch (Exception ex) {
            Log.e("BaseActivity", "Cannot destroy banner", ex);
            logError("destroy_banner");
        }
        super.onDestroy();
    }

    public boolean loadResumeAd() {
        return loadInterstitial(false);
    }

    public boolean loadStartAd() {
        return loadInterstitial(true);
    }


    public boolean showResumeAd() {
        return showInterstitial(false);
    }

    public boolean showStartAd() {
        return showInterstitial(true);
    }

    /**
     * Loads at most one banner per activity instance; the layout must contain R.id.ad_view, and
     * pacing does not apply to banners.
     */
    public void loadBanner() {
        if (pacer == null) return;
        if (bannerAd != null) return;

        long currentTime = System.currentTimeMillis();
        if (currentTime < 0) return;

        bannerAd = findViewById(R.id.ad_view);
        try {
            bannerAd.a(buildAdRequest().a());
        } catch (Exception ex) {
            Log.e("BaseActivity", "Cannot load banner", ex);
            logError("load_banner");
        }
    }

    /**
     * Resume-mode listener: a() starts the next load right away, and a(int) discards the
     * interstitial so showInterstitial reloads on its next call.
     */
    b_2 resumeAdListener = new b_2() {
        @Override
        public void a() {
            loadResumeAd();
        }

        @Override
        public void a(int i) {
            interstitial = null;
        }

        @Override
        public void c() {
        }

        @Override
        public void d() {
        }

        @Override
        public void e() {
        }
    };

    /**
     * Start-mode listener: a() goes to onInterstitialDismissed, a(int) to
     * onInterstitialClosed(false) and d() to onInterstitialClosed(true); the other callbacks are
     * ignored.
     */
    b_2 startAdListener = new b_2() {
        @Override
        public void a() {
            onInterstitialDismissed();
        }

        @Override
        public void a(int i) {
            onInterstitialClosed(false);
        }

        @Override
        public void c() {
        }

        @Override
        public void d() {
            onInterstitialClosed(true);
        }

        @Override
        public void e() {
        }
    };

    /**
     * Hooks for subclasses, driven by startAdListener; both are empty here.
     */
    public void onInterstitialDismissed() {
    }

    public void onInterstitialClosed(boolean loaded) {
    }

    /**
     * Returns without setting a pacer until ConsentManager reports its update done, so subclasses
     * call it again once consent finishes.
     */
    void initServices() {
        if (!consent.isUpdateDone()) return;
        if (!consent.isAdsAllowed()) {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.a(true);
        }
        pacer = AdPacer.getInstance(this);
    }

    protected void logButton(String event) {
        logEvent("button", event);
    }

    protected void logParams(String params) {
        logEvent("params", params);
    }

    protected void logError(String error) {
        logEvent("error", error);
    }

    /**
     * Sends an event named wom_ plus the category, with name under key data; for example
     * logButton("share") sends wom_button with data share. Analytics exists only when initServices
     * ran with ads not allowed, so otherwise nothing is sent.
     */
    public void logEvent(String category, String name) {
        if (analytics == null) return;

        Bundle params = new Bundle();
        params.putString("data", name);

        analytics.a("wom_" + category, params);
    }

    /**
     * Sets the pacer's allowed flag, which gates resume ads only; ignored before initServices has
     * created the pacer.
     */
    public void allowInterstitials(boolean value) {
        if (pacer != null) {
            pacer.setAllowed(value);
        }
    }

    /**
     * The fragment under tag must be a DialogFragment or the cast throws; a missing tag does
     * nothing.
     */
    void dismissDialog(String tag) {
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(tag);

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    void showToast(int id) {
        Toast.makeText(getApplicationContext(), getResources().getText(id),Toast.LENGTH_SHORT).show();
    }

    void showMessage(String tag, int id) {
        MessageDialog.create(getString(id)).show(getFragmentManager(), tag);
    }

    /**
     * Flag value 1 makes MessageDialog add the settings button.
     */
    void showMessageWithSettings(String tag, int id) {
        MessageDialog.createWithFlags(getString(id), 1).show(getFragmentManager(), tag);
    }

    /**
     * Called with the dialog's tag when a MessageDialog is closed through a button or cancelled;
     * empty here for subclasses to override.
     */
    void onMessageDismissed(String tag) {
    }

    /**
     * Its host activity must be a BaseActivity, since the callbacks cast getActivity to it.
     * Message and flags travel in the arguments Bundle, so they survive the fragment being
     * recreated.
     */
    public static class MessageDialog extends DialogFragment {
        public static MessageDialog create(String message) {
            return createWithFlags(message, 0);
        }

        public static MessageDialog createWithFlags(String message, int flags) {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putInt("flags", flags);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final BaseActivity activity = (BaseActivity)getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.onMessageDismissed(getTag());
                    }
                });

            int flags = getArguments().getInt("flags");
            // flag 1 adds a button that opens the app's system settings
            if ((flags & 1) != 0) {
                builder.setNeutralButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                        // Opens the app's details screen in system settings by package name, then
                        // reports the dismissal as the plain button does.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);

                        activity.onMessageDismissed(getTag());
                    }
                });
            }

            return builder.create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            BaseActivity activity = (BaseActivity)getActivity();
            activity.onMessageDismissed(getTag());
        }
    }
}
