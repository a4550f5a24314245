// Stand-in for the Consent SDK's ad provider (not served here): one per publisher id.
package com.google.ads.consent;

public class AdProvider {

    public final String publisherId;

    AdProvider(String publisherId) {
        this.publisherId = publisherId;
    }
}
