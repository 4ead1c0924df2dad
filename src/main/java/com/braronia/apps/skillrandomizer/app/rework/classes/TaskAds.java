/*
 * Throttles two interstitial ads on the task screen, one tied to the randomizer button and one
 * shown before opening the methods screen. Press counts for each are loaded from adsTracker.json
 * at construction, bumped on every press and written back each time, so the cadence carries across
 * sessions. initializeAds must run before any press, since it sets the ad unit ids and starts the
 * first loads. The Context passed in must be a TaskActivityRemaster, which supplies strings and
 * the methods screen.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.braronia.apps.skillrandomizer.R;
import com.braronia.apps.skillrandomizer.app.rework.activities.TaskActivityRemaster;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAds {
    private final String activityName;
    private Context context;
    private InterstitialAd randomizerAd;
    private InterstitialAd methodAd;
    private JSONObject adsTrackerJson;
    private JsonWriter writer;
    /**
     * Running press totals that only grow; they are tested modulo 3 and modulo 8.
     */
    private int methodCount;
    private int randomizerCount;
    private String methodCountKey;
    private String randomizerCountKey;
    private final TaskActivityRemaster activity;

    public TaskAds(Context context, String activityName) {
        randomizerAd = new InterstitialAd(context);
        methodAd = new InterstitialAd(context);
        this.activityName = activityName;
        this.context = context;

        try {
            // The keys read here are the same ones saveAdsTracker writes back under, so each
            // counter round-trips to its own entry in "adCount".
            adsTrackerJson = new JSONObject(JsonManager.loadJSONFromFile("adsTracker.json", context, false));
            this.methodCountKey = "method";
            this.methodCount = adsTrackerJson.getJSONObject("adCount").getInt(methodCountKey);
            this.randomizerCountKey = "randomizer";
            this.randomizerCount = adsTrackerJson.getJSONObject("adCount").getInt(randomizerCountKey);

            this.writer = new JsonWriter(context);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The cast throws ClassCastException for any other kind of Context.
        activity = (TaskActivityRemaster) context;
    }

    private void showAd() {
        if (randomizerAd.isLoaded()) {
            randomizerAd.show();
            // On close the randomizer ad is reloaded, so one can be ready for the next eighth
            // press.
            randomizerAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAd();
                }
            });
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void showMethodAd() {
        if (methodAd.isLoaded()) {
            methodAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
            // Without a loaded ad the methods screen opens directly, so the press still reaches
            // that screen.
            activity.showMethodsActivity();
        }
    }

    private void loadAd(){
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();

        Bundle extras = new Bundle();
        // Unknown consent is treated like non-personalized, and npa=1 asks AdMob for
        // non-personalized ads.
        if (consentStatus == ConsentStatus.NON_PERSONALIZED || consentStatus == ConsentStatus.UNKNOWN) {
            extras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        randomizerAd.loadAd(adRequest);
    }

    private void loadMethodAd() {
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();

        Bundle extras = new Bundle();
        if (consentStatus == ConsentStatus.NON_PERSONALIZED || consentStatus == ConsentStatus.UNKNOWN) {
            extras.putString("npa", "1");
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        methodAd.loadAd(adRequest);

        // Each close opens the methods screen and then requests a fresh ad. This listener is the
        // only path from a shown method ad to that screen.
        methodAd.setAdListener(new AdListener() {
            // Starts the method selecter activity
            @Override
            public void onAdClosed() {
                activity.showMethodsActivity();
                loadMethodAd();
            }
        });
    }

    public void initializeAds(){
        // Any name other than "rs3" selects the OSRS ad units.
        if (activityName.equals("rs3")){
            randomizerAd.setAdUnitId(activity.getString(R.string.rs3_randomizer_ad_id));
            methodAd.setAdUnitId(activity.getString(R.string.rs3_method_ad_id));
        } else {
            randomizerAd.setAdUnitId(activity.getString(R.string.osrs_randomizer_ad_id));
            methodAd.setAdUnitId(activity.getString(R.string.osrs_method_ad_id));
        }

        loadAd();
        loadMethodAd();
    }

    public void methodPressed(){
        this.methodCount += 1;

        // Counts 3, 6, 9, ... show the ad, and the ad's close listener opens the methods screen;
        // without a loaded ad the screen opens at once.
        if (methodCount % 3 == 0) {
            showMethodAd();
        } else {
            activity.showMethodsActivity();
        }
        saveAdsTracker(methodCount, methodCountKey);
    }

    public void randomizerPressed() {
        this.randomizerCount += 1;

        // Every eighth press, e.g. counts 8 and 16, tries the ad. If it is not loaded, no ad is
        // shown, but the press is still counted and saved.
        if (randomizerCount % 8 == 0) {
            showAd();
        }
        saveAdsTracker(randomizerCount, randomizerCountKey);
    }

    /**
     * Writes into the shared adsTrackerJson object, so both counters persist together in one file.
     */
    private void saveAdsTracker(int count, String cat) {
        writer.writeAdCount(count, cat, this.adsTrackerJson);
    }

}
