// Stand-in for the Consent SDK's debug geography (not served here).
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_NOT_EEA
}
