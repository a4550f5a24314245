// Stand-in for the Google Mobile Ads SDK's interstitial ad (not served here). Like a network
// service's answer, each callback comes later on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {

    final Handler handler = new Handler(Looper.getMainLooper());
    String unitId;
    b_2 listener;
    public d request;
    boolean loaded;

    public h(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public void a(d request) {
        this.request = request;
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.d();
            }
        });
    }

    public boolean b() {
        return loaded;
    }

    public void c() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            if (listener != null) {
                listener.e();
                listener.a();
            }
        });
    }
}
