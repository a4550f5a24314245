// Stand-in for the Consent SDK's update listener (not served here).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void a(ConsentStatus consentStatus);

    void a(String errorDescription);
}
