// Stand-in for the Google Mobile Ads SDK's start call (not served here): it only keeps the app id.
package com.google.android.gms.ads;

import android.content.Context;

public class i {

    static String appId;

    public static void a(Context context, String appId) {
        i.appId = appId;
    }
}
