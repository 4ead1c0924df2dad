/*
 * Settings screen backed by settings.json. onCreate parses the file once into obj.
 * initializeSettings copies its quests, master and track flags and both usernames into the views,
 * and labels the ad type from the consent status. Checkbox taps and the save-username button write
 * through JsonWriter into that same obj. Other buttons open the filter, info and custom task
 * screens, the rate dialog, or the consent form, whose result updates the stored consent status
 * and the ad label.
 */
package com.braronia.apps.skillrandomizer.app.rework.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.braronia.apps.skillrandomizer.R;
import com.braronia.apps.skillrandomizer.app.rework.classes.AdConsentFormHelper;
import com.braronia.apps.skillrandomizer.app.rework.classes.HiscoreHandler;
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonManager;
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonWriter;
import com.braronia.apps.skillrandomizer.app.rework.classes.RateAppDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Parsed settings.json, shared by initializeSettings and every JsonWriter call on this screen.
     */
    private JSONObject obj;

    private JsonWriter jsonWriter;

    /**
     * Kept as a field because the save-username handler reads its state to decide whether quests
     * are tracked.
     */
    private CheckBox questsCheckBox;

    private TextView adChoices;

    /**
     * Created on the first username save and reused for later saves.
     */
    private HiscoreHandler hiscoreHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_);

        jsonWriter = new JsonWriter(this);

        String fileName = "settings.json";
        try {
            obj = new JSONObject(JsonManager.loadJSONFromFile(fileName, this,false));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        initializeSettings();

    }

    private void initializeSettings() {
        try {
            questsCheckBox = findViewById(R.id.settings_rs3_quests_checkbox);
            // Each key (quests, master, track) holds an object with a boolean checked. The first
            // missing key throws and skips the views after it, including both usernames.
            questsCheckBox.setChecked(obj.getJSONObject("quests").getBoolean("checked"));

            CheckBox masterSkillingCheckBox = findViewById(R.id.settings_skill_master_checkbox);
            masterSkillingCheckBox.setChecked(obj.getJSONObject("master").getBoolean("checked"));

            CheckBox trackMasterSkillingCheckBox = findViewById(R.id.settings_track_skilling_master_checkbox);
            trackMasterSkillingCheckBox.setChecked(obj.getJSONObject("track").getBoolean("checked"));

            EditText rs3Username = findViewById(R.id.settings_rs3_username_edittext);
            rs3Username.setText(obj.getJSONObject("username").getString("rs3"));

            EditText osrsUsername = findViewById(R.id.settings_osrs_username_edittext);
            osrsUsername.setText(obj.getJSONObject("username").getString("osrs"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The ad label is set outside the try, so it still shows when the JSON reads fail.
        adChoices = findViewById(R.id.text_view_ad_coices);
        String str_npa = "You are seeing ";
        // NON_PERSONALIZED and UNKNOWN both count as non-personalized here, matching the statuses
        // for which MainActivity adds the npa extra.
        switch (ConsentInformation.getInstance(this).getConsentStatus()) {
            case PERSONALIZED:
                str_npa += "personalized ads";
                break;
            case NON_PERSONALIZED:
            case UNKNOWN:
                str_npa += "non-personalized ads";
                break;
        }
        adChoices.setText(str_npa);
    }

    /**
     * Each tap writes only the tapped box's new state under its key. The view's id picks the key,
     * and ids not listed are ignored.
     */
    public void onSettingsCheckbox(View view) {
        CheckBox checkBox = (CheckBox) view;

        switch (view.getId()){
            case R.id.settings_rs3_quests_checkbox:
                jsonWriter.writeSettingsChecbox(obj, "quests", checkBox.isChecked());
                break;
            case R.id.settings_skill_master_checkbox:
                jsonWriter.writeSettingsChecbox(obj, "master", checkBox.isChecked());
                break;
            case R.id.settings_track_skilling_master_checkbox:
                jsonWriter.writeSettingsChecbox(obj, "track", checkBox.isChecked());
                break;
        }
    }

    public void onSettings(View view){


        switch (view.getId()) {
            case R.id.settings_filter_button:
                Intent customFilter = new Intent(this, CustomFilterActivity.class);
                startActivity(customFilter);
                break;

            case R.id.settings_info_button:
                Intent info = new Intent(this, InfoActivity.class);
                startActivity(info);
                break;

            case R.id.settings_rate_button:
                DialogFragment dialogFragment = new RateAppDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "rateapp");
                break;

            case R.id.settings_save_username_button:

                try {
                    EditText rs3Text = findViewById(R.id.settings_rs3_username_edittext);
                    EditText osrsText = findViewById(R.id.settings_osrs_username_edittext);

                    // Index 0 holds the rs3 name and index 1 the osrs name, matching the two
                    // entries MainActivity reads back from username.
                    String[] usernames = {rs3Text.getText().toString(), osrsText.getText().toString()};

                    // Names are saved before the download. An empty field is saved as an empty
                    // string, which MainActivity treats as no saved name.
                    jsonWriter.writeSettingsUsernames(obj, usernames);

                    boolean doesExistInRs3 = false;
                    boolean doesExistInOsrs = false;

                    // Only games with a non-empty name are downloaded; with both fields empty,
                    // both flags stay false.
                    if (!usernames[0].equals("")){
                        doesExistInRs3 = true;
                    }

                    if (!usernames[1].equals("")){
                        doesExistInOsrs = true;
                    }

                    // The quest flag is read from the checkbox at save time, not from obj.
                    boolean trackQuests = questsCheckBox.isChecked();

                    if (hiscoreHandler == null){
                        hiscoreHandler = new HiscoreHandler();
                    }
                    hiscoreHandler.downloadUserHiscores(this, doesExistInRs3, trackQuests, doesExistInOsrs,null );
                }catch (JSONException e){
                    e.printStackTrace();
                }

                break;

            case R.id.settings_add_task_button:
                addUserSuppliedTask();
                break;


            case R.id.ad_choices_button:

                final AdConsentFormHelper adConsentFormHelper = new AdConsentFormHelper(this);
                adConsentFormHelper.loadForm(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        adConsentFormHelper.showForm();
                    }

                    // A form error is ignored: no status is changed and the label keeps its old
                    // text.
                    @Override
                    public void onConsentFormError(String s) {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {
                        // The closing status is stored first, so the label below and later ad
                        // requests in MainActivity use the new choice.
                        ConsentInformation.getInstance(SettingsActivity.this).setConsentStatus(consentStatus);
                        String str_npa = "You are seeing ";
                        switch (consentStatus) {
                            case PERSONALIZED:
                                str_npa += "personalized ads";
                                break;
                            case NON_PERSONALIZED:
                            case UNKNOWN:
                                str_npa += "non-personalized ads";
                                break;
                        }
                        adChoices.setText(str_npa);
                        Toast.makeText(SettingsActivity.this, "updated",Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    private void addUserSuppliedTask() {
        Intent intent = new Intent(this, CustomTaskActivity.class);
        startActivity(intent);
    }
}
