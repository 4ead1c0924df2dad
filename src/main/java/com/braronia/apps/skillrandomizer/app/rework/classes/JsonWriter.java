package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWriter {

    private final Context context;

    public JsonWriter(Context context) {
        this.context = context;
    }

    // Reads a saved custom filter json file as a string and transforms it to a boolean
    public static boolean[] readCustomFilter(JSONObject filterFile, boolean[] blankBooleanArray) {
        boolean[] filterSavedState = new boolean[blankBooleanArray.length];
        for (int i = 0; i < blankBooleanArray.length; i++) {
            try {
                filterSavedState[i] = filterFile.getJSONObject(String.valueOf(i)).getBoolean("checked");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return filterSavedState;
    }

    // Updates a single field in the middle of the file
    void writeSingleCustomFilter(JSONObject filterFile, boolean value, int index) {
        try {
            filterFile.getJSONObject(String.valueOf(index)).put("checked", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonManager.saveJSONToFileAsync("filter.json", context, filterFile);
    }

    // Updates the customFilter json file and the boolean array simultaneously
    public boolean[] writeEntireCustomFilter(JSONObject filterFile, boolean[] booleanArray, boolean value) {
        for (int i = 0; i < booleanArray.length; i++) {
            booleanArray[i] = value;
            try {
                filterFile.getJSONObject(String.valueOf(i)).put("checked", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonManager.saveJSONToFileAsync("filter.json", context, filterFile);
        return booleanArray;
    }

    // Writes new usernames in the settings json
    public void writeSettingsUsernames(JSONObject settingsFile, String[] userNames) {
        try {
            settingsFile.getJSONObject("username").put("rs3", userNames[0]);
            settingsFile.getJSONObject("username").put("osrs", userNames[1]);
            JsonManager.saveJSONToFileAsync("settings.json", context, settingsFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Writes updates for all the checkboxes in the settings json
    public void writeSettingsChecbox(JSONObject settingsFile, String checkboxTag, boolean value) {
        try {
            settingsFile.getJSONObject(checkboxTag).put("checked", value);
            JsonManager.saveJSONToFileAsync("settings.json", context, settingsFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Saves the skill levels to the given file
    void writeStats(String filename, ArrayList<Integer> skillLevels){
        try {
            JSONObject json = new JSONObject(JsonManager.loadJSONFromFile(filename, context, false));

            for (int i = 0; i < json.length(); i++) {
                json.getJSONObject(String.valueOf(i)).put("lvl", skillLevels.get(i));
            }
            JsonManager.saveJSONToFileAsync(filename, context, json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("STATSYEET", "writeStats: " + e);
        }
    }

    /**
     * Same layout rules as writeStats, but writes the "xp" field.
     */
    void writeXp(String filename, ArrayList<Integer> skillXp) {
       try{
           JSONObject json = new JSONObject(JsonManager.loadJSONFromFile(filename, context, false));

           for (int i = 0; i < json.length(); i++) {
               json.getJSONObject(String.valueOf(i)).put("xp", skillXp.get(i));
           }
           JsonManager.saveJSONToFileAsync(filename, context, json);
       } catch (JSONException e) {
           e.printStackTrace();
       }
    }

    // Saves the tasks json file
    public void writeTask(JSONObject tasksFile) {
        JsonManager.saveJSONToFileAsync("tasks.json", context, tasksFile);
    }

    public void writeAdCount(int adCount, String cat, JSONObject adsFile) {
        try {
            adsFile.getJSONObject("adCount").put(cat, adCount);
            JsonManager.saveJSONToFileAsync("adsTracker.json", context, adsFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * id is a position in the "quests" array of the OSRS user's quest file, the one the quest draw
     * reads. On first use the base file comes from the bundled asset and is then saved to storage.
     */
    public void writeQuestFinished(int id) {
        try {
            String fileName = new JSONObject(JsonManager.loadJSONFromFile("settings.json", context, false)).getJSONObject("username").getString("osrs") + "quests.json";
            JSONObject questsFile = new JSONObject(JsonManager.loadJSONFromFile(fileName, context, true));
            JSONObject questsFileNested = questsFile.getJSONArray("quests").getJSONObject(id);
            questsFileNested.put("completed", true);
            JsonManager.saveJSONToFileAsync(fileName, context, questsFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
