/*
 * Home screen that routes to settings or to TaskActivityRemaster for either game, and shows an
 * update-stats card with a button for each saved username. initializeUpdateCard reads
 * settings.json on every onCreate and onResume and labels the buttons. Only when at least one name
 * is saved does it load adsTracker.json, the stored click count and an interstitial ad. Each
 * update click starts a hiscore download through HiscoreHandler and then calls updateAdCount.
 * updateAdCount shows the ad on every third click and writes the new count back to
 * adsTracker.json, so the count survives restarts.
 */
package com.braronia.apps.skillrandomizer.app.rework.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.braronia.apps.skillrandomizer.R;
import com.braronia.apps.skillrandomizer.app.rework.classes.HiscoreHandler;
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonManager;
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Interstitial shown by showAd; it is created and loaded in initializeUpdateCard and reloaded
     * after each close.
     */
    private InterstitialAd updateUsernameAd;

    /**
     * Parsed adsTracker.json, kept so that updateAdCount can write the new count back into the
     * same object.
     */
    private JSONObject adsTrackerJson;

    private HiscoreHandler hiscoreHandler;
    private int usernameCount;
    private JsonWriter writer;
    /**
     * Key under adCount that holds the click count; it matches the key read in
     * initializeUpdateCard.
     */
    private final String adKey = "usernames";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_);

        initializeUpdateCard();

        hiscoreHandler = new HiscoreHandler();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate and again on returning from SettingsActivity, so
        // names saved there show on the buttons without a restart.
        initializeUpdateCard();
    }

    private void initializeUpdateCard(){
        try {
            // Both username entries must exist in settings.json. A missing key throws
            // JSONException, which is logged and skips the rest of the card setup.
            JSONObject obj = new JSONObject(JsonManager.loadJSONFromFile("settings.json", this,false));

            String rs3Username = obj.getJSONObject("username").getString("rs3");
            String osrsUsername = obj.getJSONObject("username").getString("osrs");

            boolean usernameShowing = false;

            // An empty string means no name is saved for that game, and its button shows the
            // layout text.
            if (!rs3Username.equals("")){
                Button rs3Button = findViewById(R.id.main_rs3_update_button);
                String rs3Text = String.format(getResources().getString(R.string.rs3Username), rs3Username);
                rs3Button.setText(rs3Text);
                usernameShowing = true;
            } else {
                ((Button) findViewById(R.id.main_rs3_update_button)).setText(R.string.update_rs3_stats);
            }

            if (!osrsUsername.equals("")){
                Button osrsButton = findViewById(R.id.main_osrs_update_button);
                String osrsText = String.format(getResources().getString(R.string.osrsUsername), osrsUsername);
                osrsButton.setText(osrsText);

                usernameShowing = true;
            } else {
                ((Button) findViewById(R.id.main_osrs_update_button)).setText(R.string.update_osrs_stats);
            }

            // writer, usernameCount and updateUsernameAd are only created here, and the card is
            // only made visible here, and hidden again once both names are cleared.
            if (usernameShowing) {

                adsTrackerJson = new JSONObject(JsonManager.loadJSONFromFile("adsTracker.json", this, false));
                writer = new JsonWriter(this);
                usernameCount = adsTrackerJson.getJSONObject("adCount").getInt("usernames");

                updateUsernameAd = new InterstitialAd(this);
                updateUsernameAd.setAdUnitId(getString(R.string.username_ad_id));
                // NON_PERSONALIZED and UNKNOWN both add the npa=1 extra, which asks AdMob for
                // non-personalized ads; only PERSONALIZED sends a plain request.
                ConsentStatus consentStatus = ConsentInformation.getInstance(this).getConsentStatus();
                Bundle extras = new Bundle();
                if (consentStatus == ConsentStatus.NON_PERSONALIZED || consentStatus == ConsentStatus.UNKNOWN) {
                    extras.putString("npa", "1");
                }
                updateUsernameAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

                CardView updateStatsCard = findViewById(R.id.main_update_stats_card_view);
                updateStatsCard.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.main_update_stats_card_view).setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            Log.i("MAIN_YEET", "onCreate: " + e);
            e.printStackTrace();
        }
    }

    public void onclick(View view)  {
        Intent intent;
        switch (view.getId()){
            case R.id.main_settings_cardview:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.main_rs3_cardview:
                intent = new Intent(this, TaskActivityRemaster.class);
                intent.putExtra("activity", "rs3");
                startActivity(intent);
                break;

            case R.id.main_osrs_carview:
                intent = new Intent(this, TaskActivityRemaster.class);
                intent.putExtra("activity", "osrs");
                startActivity(intent);
                break;

            case R.id.main_osrs_update_button:

                try {
                    // The flags follow the order SettingsActivity uses (rs3 present, track quests,
                    // osrs present), so only osrs hiscores are requested here.
                    hiscoreHandler.downloadUserHiscores(this,false, false,true,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The click is counted even if the download call threw, since the exception is
                // caught above.
                updateAdCount();
                break;

            case R.id.main_rs3_update_button:
                try {
                    hiscoreHandler.downloadUserHiscores(this,true, true,false,null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateAdCount();
                break;
        }
    }

    /**
     * The count is incremented before the test. With a stored count of 5, the next click makes 6,
     * 6 % 3 == 0, and the ad shows. Clicks 7 and 8 show nothing, and click 9 shows the ad again.
     */
    private void updateAdCount() {
        usernameCount++;
        if(usernameCount % 3 == 0) showAd();
        // The count is written on every click, not only when an ad shows, so the three-click cycle
        // carries over between sessions.
        writer.writeAdCount(usernameCount, adKey, adsTrackerJson);
    }

    private void showAd() {
        // If the ad has not finished loading, this third click passes without an ad, and the next
        // chance comes three clicks later.
        if (updateUsernameAd.isLoaded()) {
            updateUsernameAd.show();
            updateUsernameAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    ConsentStatus consentStatus = ConsentInformation.getInstance(MainActivity.this).getConsentStatus();
                    Bundle extras = new Bundle();
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED || consentStatus == ConsentStatus.UNKNOWN) {
                        extras.putString("npa", "1");
                    }
                    updateUsernameAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
                }
            });
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }
}
