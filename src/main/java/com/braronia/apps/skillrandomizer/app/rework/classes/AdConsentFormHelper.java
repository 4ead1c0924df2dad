/*
 * Builds and loads an ad consent form that offers both personalized and non-personalized ads and
 * links a privacy policy, then shows it on request. loadForm must run before showForm, since form
 * stays null until loadConsentForm builds it.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.app.Activity;
import android.view.WindowManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;

import java.net.MalformedURLException;
import java.net.URL;

public class AdConsentFormHelper {


    private final Activity activity;
    private ConsentForm form;
    private ConsentFormListener consentFormListener;

    public AdConsentFormHelper(Activity activity) {
        this.activity = activity;
    }

    public void loadForm(ConsentFormListener consentFormListener) {
        this.consentFormListener = consentFormListener;
        loadConsentForm(activity);
    }

    //make sure that user gets shown the correct notice
    private void loadConsentForm(Activity activity) {
        URL privacyUrl;
        try {
            // If the URL cannot be parsed, the method returns before building the form, leaving
            // form null.
            privacyUrl = new URL("https://privacy-policy.example/home");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        form = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(consentFormListener)
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        form.load();
    }

    //Prompts the user how they feel about the ads
    public void showForm() {
        try {
            // BadTokenException, raised when the activity's window is no longer valid, is
            // swallowed, so the form is simply not shown.
            form.show();
        } catch (WindowManager.BadTokenException ignore) {}
    }
}
