/*
 * Supports a task screen for one of two game variants, chosen once from the activity name given to
 * the constructor. It loads the skilling and money-making task files, keeps them current against
 * remote timestamps, reads the saved mode and builds the list of skills to draw from. The
 * timestamp check runs in two steps. getModifiedFiles reads the variant's timestamp node, and only
 * when that read finishes does it hand the values to downloadJsonIfModified. That method compares
 * them with the settings object it was given, starts downloads for stale files and saves the
 * settings file.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.braronia.apps.skillrandomizer.R;
import com.braronia.apps.skillrandomizer.app.rework.activities.TaskActivityRemaster;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.FILTER_JSON;
import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.OSRS_MONEYMAKING;
import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.OSRS_SKILLING;
import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.RS3_ACTIVITY;
import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.RS3_MONEYMAKING;
import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.RS3_SKILLING;
import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.SETTINGS_JSON;

public class ActivityHelper {

    /**
     * Passed to StorageHandler for each download started in downloadJsonIfModified.
     */
    private final TaskActivityRemaster activity;
    private final String activityName;
    /**
     * Database path read by getModifiedFiles; it is fixed in the constructor.
     */
    private final String downloadPath;
    private final Context context;

    public ActivityHelper(TaskActivityRemaster activity, Context context, String activityName) {
        this.context = context;
        this.activity = activity;

        this.activityName = activityName;
        // Only an exact match with RS3_ACTIVITY selects the rs3 path. Any other name,
        // OSRS_ACTIVITY included, gets the osrs path, and the same test picks the file names and
        // skill arrays elsewhere in this class.
        if (activityName.equals(RS3_ACTIVITY)) {
            downloadPath = "rs3Modified";
        } else
            downloadPath = "osrsModified";
    }

    /**
     * Returns two entries: index 0 is the skilling tasks and index 1 is the money-making tasks. If
     * parsing throws, the entries not yet set stay null, so callers must handle a null element.
     */
    public JSONObject[] initializeJsonObjects(String skillingJson, String moneymakingJson) {
        JSONObject[] jsonObjects = new JSONObject[2];
        try {
            // Skilling is parsed first, so a failure there leaves both entries null because the
            // money-making file is never read.
            jsonObjects[0] = new JSONObject(JsonManager.loadJSONFromFile(skillingJson, context, false));
            jsonObjects[1] = new JSONObject(JsonManager.loadJSONFromFile(moneymakingJson, context, false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjects;
    }

    /*
     * Compares the modified timestamp values from firebase DB with what is saved in the local json-file
     * if they don't match then the file that was modified gets downloaded from firebase storage
     * and the timestamp variable in the local json-file gets updated accordingly with the new timestamp value
     */
    private void downloadJsonIfModified(ArrayList<String> timestampList, JSONObject jsonObject) {
        // Index 0 must hold the money-making timestamp and index 1 the skilling one. With fewer
        // than two values, get throws IndexOutOfBoundsException before anything is compared.
        String moneyMakingTimeStampFirebase = timestampList.get(0);
        String skillingTimeStampFirebase = timestampList.get(1);
        String moneyMakingTimeStampKey;
        String skillingTimeStampKey;
        String moneyMakingJson;
        String skillingJson;
        boolean isModified = false;

        StorageHandler storageHandler = new StorageHandler(activity);

        if (activityName.equals(RS3_ACTIVITY)) {
            moneyMakingJson = RS3_MONEYMAKING;
            skillingJson = RS3_SKILLING;
            moneyMakingTimeStampKey = "rs3_moneymaking_modified_timestamp";
            skillingTimeStampKey = "rs3_skilling_modified_timestamp";
        } else {
            moneyMakingJson = OSRS_MONEYMAKING;
            skillingJson = OSRS_SKILLING;
            moneyMakingTimeStampKey = "osrs_moneymaking_modified_timestamp";
            skillingTimeStampKey = "osrs_skilling_modified_timestamp";
        }

        // If a timestamp key is missing, getString throws and the remaining checks are skipped. A
        // money-making update already applied has still set isModified, so that partial change is
        // saved.
        try {
            // Staleness is plain string inequality, so any difference, not only a newer value,
            // triggers a download. The new timestamp is stored as soon as downloadJsonFromStorage
            // returns.
            if (!moneyMakingTimeStampFirebase.equals(jsonObject.getJSONObject("master").getString(moneyMakingTimeStampKey))) {
                storageHandler.downloadJsonFromStorage(moneyMakingJson);
                jsonObject.getJSONObject("master").put(moneyMakingTimeStampKey, moneyMakingTimeStampFirebase);
                isModified = true;
            }
            if (!skillingTimeStampFirebase.equals(jsonObject.getJSONObject("master").getString(skillingTimeStampKey))) {
                storageHandler.downloadJsonFromStorage(skillingJson);
                jsonObject.getJSONObject("master").put(skillingTimeStampKey, skillingTimeStampFirebase);
                isModified = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("YEEEET", "downloadJsonIfModified: " + isModified);
        // The settings file is rewritten only when at least one timestamp changed, so an unchanged
        // check causes no write.
        if (isModified) {
            JsonManager.saveJSONToFileAsync(SETTINGS_JSON, context, jsonObject);
        }

    }

    /**
     * Returns at once; the comparison happens later inside the read callback, which captures
     * jsonObject and saves it to the settings file if anything changed.
     */
    public void getModifiedFiles(JSONObject jsonObject) {
       final ArrayList<String> timestampList = new ArrayList<>();
       DatabaseHandler.read(dataSnapshot -> {
            //The read was cancelled
            if (dataSnapshot == null) {
                // A cancelled read ends here without downloading or saving anything.
                return;
            }
            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                // Values are collected in the order getChildren yields them;
                // downloadJsonIfModified reads the first as money-making and the second as
                // skilling.
                timestampList.add(ds.getValue(String.class));
            }
            downloadJsonIfModified(timestampList, jsonObject);

        }, downloadPath);
    }

    /**
     * Returns 1 only when master.checked is true. False, a missing key or a non-boolean value all
     * give 0.
     */
    public int retrieveActivityMode(JSONObject jsonObject) {
        //check 'checked' state and return the result
        try {
            boolean jsonChecked = jsonObject.getJSONObject("master").getBoolean("checked");
            if (!jsonChecked)
                return 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    /**
     * Maps mode to a skill list: 1 combat, 2 gathering, 3 artisan, 4 support and 5 the f2p or
     * member list. Each of these picks the f2p array when f2p is set. Mode 0 builds the list from
     * the saved custom filter and ignores f2p; any other mode returns null.
     */
    public String[] retrieveSkillArray(boolean f2p, int mode) {
        String[] fullSkillsList;
        Resources res = context.getResources();

        // Only used as the array handed to readCustomFilter in mode 0.
        boolean[] modeButtons = new boolean[28];
        int f2pSkillArray;
        int memberSkillArray;
        int combatSkillArray;
        int gatheringSkillArray;
        int f2pCombatSkillArray;
        int f2pGatheringSkillArray;
        int skillAmount;
        int artisanSkillArray;
        int f2pArtisanSkillArray;
        int supportSkillArray;
        int f2pSupportSkills;
        boolean rs3;

        if (activityName.equals(RS3_ACTIVITY)) {
            // skillAmount is how many leading filter entries map one to one onto filterSkills: 28
            // for rs3 and 23 for osrs.
            skillAmount = 28;
            memberSkillArray = R.array.memberSkills_rs3;
            f2pSkillArray = R.array.f2pSkills_rs3;
            f2pSupportSkills = R.array.f2pSupportSkills_rs3;
            artisanSkillArray = R.array.artisanSkills;
            combatSkillArray = R.array.combatSkills_rs3;
            supportSkillArray = R.array.supportSkills_rs3;
            f2pArtisanSkillArray = R.array.f2pArtisanSkills_rs3;
            f2pCombatSkillArray = R.array.f2pCombatSkills_rs3;
            f2pGatheringSkillArray = R.array.f2pGatheringSkills_rs3;
            gatheringSkillArray = R.array.gatheringSkills_rs3;
            rs3 = true;
        } else {
            skillAmount = 23;
            memberSkillArray = R.array.memberSkills_osrs;
            f2pArtisanSkillArray = R.array.f2pArtisanSkills_osrs;
            f2pSkillArray = R.array.f2pSkills_osrs;
            f2pSupportSkills = R.array.f2pSupportSkills_osrs;
            artisanSkillArray = R.array.artisanSkills_osrs;
            supportSkillArray = R.array.supportSkills_osrs;
            combatSkillArray = R.array.combatSkills_osrs;
            f2pCombatSkillArray = R.array.combatSkills_osrs;
            f2pGatheringSkillArray = R.array.f2pGatheringSkills_osrs;
            gatheringSkillArray = R.array.gatheringSkills_osrs;
            rs3 = false;
        }

        switch (mode) {
            case 1:
                fullSkillsList = f2p ? context.getResources().getStringArray(f2pCombatSkillArray)
                        : context.getResources().getStringArray(combatSkillArray);
                break;
            case 2:
                fullSkillsList = f2p ? context.getResources().getStringArray(f2pGatheringSkillArray)
                        : context.getResources().getStringArray(gatheringSkillArray);
                break;
            case 3:
                fullSkillsList = f2p ? context.getResources().getStringArray(f2pArtisanSkillArray)
                        : context.getResources().getStringArray(artisanSkillArray);
                break;
            case 4:
                fullSkillsList = f2p ? context.getResources().getStringArray(f2pSupportSkills)
                        : context.getResources().getStringArray(supportSkillArray);
                break;
            case 5:
                fullSkillsList = f2p ? context.getResources().getStringArray(f2pSkillArray)
                        : context.getResources().getStringArray(memberSkillArray);
                break;
            case 0:
                String[] allSkills = res.getStringArray(R.array.filterSkills);

                ArrayList<String> skills = new ArrayList<>();

                try {
                    JSONObject jsonObject = new JSONObject(JsonManager.loadJSONFromFile(FILTER_JSON, context, false));
                    boolean[] skillArray = JsonWriter.readCustomFilter(jsonObject, modeButtons);

                    // Entry i of the filter selects filterSkills[i]. For example, an OSRS filter
                    // with entries 0 and 27 set yields filterSkills[0] and the last filterSkills
                    // element.
                    for (int i = 0; i < skillAmount; i++) {
                        if (skillArray[i])
                            skills.add(allSkills[i]);
                    }
                    //OSRS also checks the last filter entry, which is stored at index 27
                    if (!rs3) {
                        if (skillArray[27])
                            skills.add(allSkills[allSkills.length - 1]);
                    }
                } catch (JSONException e) {
                    // A missing or malformed filter file is only logged; the skills gathered so
                    // far, possibly none, are still returned.
                    e.printStackTrace();
                }

                // Mode 0 returns here, so it never yields null, unlike an unknown mode.
                return skills.toArray(new String[0]);
            default:
                fullSkillsList = null;
                break;
        }
        return fullSkillsList;
    }
}
