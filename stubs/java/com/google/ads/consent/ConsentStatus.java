/* Stand-in for the Google consent SDK (not served): the consent states the app reads and stores. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
