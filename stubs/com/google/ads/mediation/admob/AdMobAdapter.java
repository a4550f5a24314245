// Stand-in for the AdMob mediation adapter (not served here): only its class is used, as the key
// of the ad request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
