/* Stand-in for Google Mobile Ads (not served): names the network an ad request's extras are for. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
