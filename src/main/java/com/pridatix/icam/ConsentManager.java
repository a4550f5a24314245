/*
 * Process-wide holder of the ad consent outcome, read by BaseActivity through three flags.
 * requestConsent asks ConsentInformation for the status of the app's publisher id; its listener
 * sets updateDone on success and on error, adjusts adsAllowed and nonPersonalized, and then calls
 * the callback's onDone. When the status is UNKNOWN it shows the consent form instead, whose
 * listener updates nonPersonalized and calls onDone later. Until an update lands the flags keep
 * their defaults: not done, ads allowed, non-personalised.
 */
package com.pridatix.icam;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.r22software.mirrors.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ConsentManager {

    public interface ConsentCallback {
        public void onDone();
    }

    /**
     * While true, requestConsent sets a debug geography and registers one device id before asking
     * for status.
     */
    static boolean debugMode = true;
    private static ConsentManager instance;

    boolean updateDone = false;
    boolean adsAllowed = true;
    boolean nonPersonalized = true;
    private ConsentForm form;

    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    private ConsentManager() {
    }

    public void requestConsent(final Context context, final ConsentCallback callback) {
        final ConsentInformation consentInformation = ConsentInformation.a(context);
        if (debugMode) {
            consentInformation.a(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
            consentInformation.a("97F6D7257FE047596086A9819C5D0E3A");
        }
        String[] publisherIds = { context.getString(R.string.ad_pub_id) };
        consentInformation.a(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void a(ConsentStatus consentStatus) {
                updateDone = true;
                // When e() is false both ad flags are cleared; BaseActivity.initServices then
                // switches analytics on, since it checks adsAllowed.
                if (!consentInformation.e()) {
                    adsAllowed = false;
                    nonPersonalized = false;
                }
                else {
                    List<AdProvider> providerList = consentInformation.a();
                    // A list of 0 or of more than 12 providers is only logged: the flags keep
                    // their defaults and onDone still runs.
                    if (providerList.size() < 1 || providerList.size() > 12) {
                        Log.e("Consent", "invalid provider list");
                    }
                    else {
                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            // Returns without onDone here; the form's listener calls it instead.
                            showConsentForm(context, callback);
                            return;
                        }
                        nonPersonalized = (consentStatus != ConsentStatus.PERSONALIZED);
                    }
                }
                callback.onDone();
            }

            @Override
            public void a(String errorDescription) {
                // An error counts as done and leaves ads allowed and non-personalised.
                updateDone = true;
                callback.onDone();
            }
        });
    }

    boolean isAdsAllowed() {
        return adsAllowed;
    }

    boolean isUpdateDone() {
        return updateDone;
    }

    boolean isNonPersonalized() {
        return nonPersonalized;
    }

    /**
     * A malformed url_privacy string becomes a RuntimeException. The form is stored in the field
     * before form.a() runs because the listener's a() calls form.b() through that field. Every
     * listener path except b() ends in onDone when a callback is given.
     */
    void showConsentForm(Context context, final ConsentCallback callback) {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(context.getString(R.string.url_privacy));
        }
        catch(MalformedURLException ex) {
            throw new RuntimeException("Invalid URL");
        }

        form = new ConsentForm.Builder(context, privacyUrl)
            .a(new ConsentFormListener() {
                @Override
                public void a() {
                    try {
                        form.b();
                    }
                    catch(Exception ex) {
                        Log.e("Consent", "form.show", ex);
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                }

                @Override
                public void b() {
                }

                @Override
                public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    // Any status other than PERSONALIZED keeps non-personalised ads; the second
                    // argument is not used.
                    nonPersonalized = (consentStatus != ConsentStatus.PERSONALIZED);
                    if (callback != null) {
                        callback.onDone();
                    }
                }

                @Override
                public void a(String errorDescription) {
                    Log.e("Consent", "onConsentFormError " + errorDescription);
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            })
            .c()
            .b()
            .a();
        form.a();

    }
}
