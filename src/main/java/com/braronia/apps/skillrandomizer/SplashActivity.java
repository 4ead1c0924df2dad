/*
 * Decides at launch whether the ad consent form must be shown, then hands over to MainActivity.
 * onCreate asks the consent SDK for the user's consent status. Only an UNKNOWN status loads the
 * form through AdConsentFormHelper, shows it once it has loaded, and saves the status the user
 * picks when it closes. A known status, a failed update or a form error all skip straight on.
 * startMain is the exit on every one of these paths.
 */
package com.braronia.apps.skillrandomizer;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.braronia.apps.skillrandomizer.app.rework.activities.MainActivity;
import com.braronia.apps.skillrandomizer.app.rework.classes.AdConsentFormHelper;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String publisherID = "pub-0000000000000000";
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {publisherID};
        // The listener methods run after the request completes, so onCreate returns with the
        // splash still on screen until one of them calls startMain.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    final AdConsentFormHelper adConsentFormHelper = new AdConsentFormHelper(SplashActivity.this);
                    adConsentFormHelper.loadForm(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            adConsentFormHelper.showForm();
                        }

                        @Override
                        public void onConsentFormError(String s) {
                            startMain();
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {
                            // The choice is stored here so that MainActivity and SettingsActivity
                            // read it later through getConsentStatus.
                            ConsentInformation.getInstance(SplashActivity.this).setConsentStatus(consentStatus);
                            startMain();
                        }
                    });
                } else {
                    startMain();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                startMain();
            }
        });
    }

    private void startMain(){
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the splash, so Back from MainActivity does not return here.
        finish();
    }
}
