// Stand-in for the Consent SDK's form listener (not served here): a() loaded, b() opened,
// a(status, adFree) closed with a choice, a(String) failed.
package com.google.ads.consent;

public interface ConsentFormListener {

    void a();

    void b();

    void a(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void a(String errorDescription);
}
