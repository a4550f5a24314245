/*
 * Keeps one process-wide record of when an interstitial was last shown and whether showing one is
 * currently allowed; BaseActivity updates both after a show and asks canShowAd before loading a
 * start ad or showing a resume ad.
 */
package com.pridatix.icam;

import android.content.Context;

import com.r22software.mirrors.R;

public class AdPacer {

    private static AdPacer instance;

    private long lastShownTime;
    private boolean allowed;

    private AdPacer() {}

    /**
     * The first call also passes the ad_app_id string to com.google.android.gms.ads.i.a; later
     * calls skip that and ignore their context.
     */
    public static AdPacer getInstance(Context context) {
        if (instance == null) {
            instance = new AdPacer();

            com.google.android.gms.ads.i.a(context, context.getResources().getString(R.string.ad_app_id));
        }
        return instance;
    }

    public void setLastShownTime(long value) {
        lastShownTime = value;
    }

    public void setAllowed(boolean value) {
        allowed = value;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean canShowAd() {
        long currentTime = System.currentTimeMillis();
        if (currentTime < 0) {
            return false;
        }
        // at least three minutes since the last interstitial was shown
        return currentTime - lastShownTime >= 180000L;
    }
}
