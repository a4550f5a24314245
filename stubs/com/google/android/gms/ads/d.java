// Stand-in for the Google Mobile Ads SDK's ad request (not served here): it carries each adapter's
// extras, so that a run can see what was asked for.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class d {

    public final Map<Class<?>, Bundle> extras;

    d(a_2 builder) {
        extras = new HashMap<>(builder.extras);
    }

    public static class a_2 {

        final Map<Class<?>, Bundle> extras = new HashMap<>();

        /** Marks a test device; the stand-in serves no real ads, so there is nothing to keep. */
        public a_2 b(String testDevice) {
            return this;
        }

        public a_2 a(Class<?> adapter, Bundle adapterExtras) {
            extras.put(adapter, adapterExtras);
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
