// Stand-in for the Consent SDK's consent information (not served here). It answers later on the
// main thread, as the service would, with the status last chosen in the consent form, or with an
// error while the device has no network.
package com.google.ads.consent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {

    private static ConsentInformation instance;

    final Context context;

    DebugGeography geography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
    ConsentStatus status = ConsentStatus.UNKNOWN;
    String[] publisherIds = {};

    public static ConsentInformation a(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    ConsentInformation(Context context) {
        this.context = context;
    }

    public void a(DebugGeography geography) {
        this.geography = geography;
    }

    /** Marks a test device; the stand-in asks no server, so there is nothing to keep. */
    public void a(String testDevice) {
    }

    public void a(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        this.publisherIds = publisherIds;
        final NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (network == null || !network.isConnected()) {
                listener.a("no network");
            } else {
                listener.a(status);
            }
        });
    }

    /** Whether the request comes from the EEA or from an unknown place. */
    public boolean e() {
        return geography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
    }

    public List<AdProvider> a() {
        List<AdProvider> providers = new ArrayList<>();
        for (String id : publisherIds) {
            providers.add(new AdProvider(id));
        }
        return providers;
    }
}
