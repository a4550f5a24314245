// Stand-in for the Consent SDK's consent form (not served here): an AlertDialog with a button for
// each option asked for. The choice is kept in ConsentInformation.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    final Context context;
    final URL privacyUrl;
    final ConsentFormListener listener;
    final boolean personalized;
    final boolean nonPersonalized;

    ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalized = builder.personalized;
        nonPersonalized = builder.nonPersonalized;
    }

    public void a() {
        // This stub just posts the loaded callback; the Consent SDK's form first loads a web page
        // and may report an error instead.
        new Handler(Looper.getMainLooper()).post(listener::a);
    }

    public void b() {
        // A plain AlertDialog with no ad-free option, so choose always reports false.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setCancelable(false)
            .setMessage("How may ads use your data? Privacy policy: " + privacyUrl);
        if (personalized) {
            dialog.setPositiveButton("Personalized ads", (d, which) -> choose(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalized) {
            dialog.setNegativeButton("Non-personalized ads", (d, which) -> choose(ConsentStatus.NON_PERSONALIZED));
        }
        dialog.show();
        listener.b();
    }

    void choose(ConsentStatus status) {
        ConsentInformation.a(context).status = status;
        listener.a(status, false);
    }

    public static class Builder {

        final Context context;
        final URL privacyUrl;
        ConsentFormListener listener;
        boolean personalized;
        boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder a(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Offers personalized ads. */
        public Builder c() {
            personalized = true;
            return this;
        }

        /** Offers non-personalized ads. */
        public Builder b() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm a() {
            return new ConsentForm(this);
        }
    }
}
