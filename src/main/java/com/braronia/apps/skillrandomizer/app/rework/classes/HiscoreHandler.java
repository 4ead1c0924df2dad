/*
 * Looks up a player's levels and experience, and for RS3 the unfinished quests, then stores them
 * locally. downloadUserHiscores reads the usernames from the settings file and starts one
 * background download per requested lookup, each tagged with its kind. When a download completes,
 * onPostExecute passes the text and tag to showResult, which picks the parser by tag. Skill
 * results go through JsonWriter into their variant's stats file and then trigger the callback,
 * while quest titles go to SharedPreferences. The context, writer and callback fields are set by
 * downloadUserHiscores and used by every later result.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.OSRS_STATS_JSON;
import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.RS3_STATS_JSON;
import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.SETTINGS_JSON;
import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.USERNAME;

/**
 * Class created to check runescapes hiscores for username,
 * It will then retrieve current levels and XP and save them
 * to the stats json-file of the game
 */
public class HiscoreHandler {

    /*
     * Tags telling which request a downloaded result belongs to
     */
    private static final String OSRS_SKILL = "OSRS_SKILL";
    /**
     * Tags travel as the second execute argument and come back as result[1]. showResult treats any
     * tag other than RS3_SKILL or RS3_QUEST as OSRS.
     */
    private static final String RS3_SKILL = "RS3_SKILL";
    private static final String RS3_QUEST = "RS3_QUEST";
    /**
     * SharedPreferences key under which the quest count is stored. Quest i is stored under this
     * key with i appended, so two quests give the keys QUESTLISTRS3, QUESTLISTRS30 and
     * QUESTLISTRS31.
     */
    static final String QUEST_LIST_RS3 = "QUESTLISTRS3";
    /**
     * Kept as a field, so it holds the last parsed quest array between results.
     */
    private JSONArray quests;
    private JsonWriter jsonWriter;
    private Context context;
    private HiscoreCallBack callBack;

    /*
     * Accepts bools for the rs3 username, rs3 quests and the osrs username respectively
     */

    public void downloadUserHiscores(Context context, boolean rs3UserCheckbox, boolean questsCheckbox, boolean osrsUserCheckbox, HiscoreCallBack callBack) throws JSONException {
        this.context = context;
        JSONObject usernames;

        this.jsonWriter = new JsonWriter(context);
        this.callBack = callBack;

        // A settings file without a username object throws JSONException to the caller before any
        // download starts.
        usernames = new JSONObject(JsonManager.loadJSONFromFile(SETTINGS_JSON, context, false)).getJSONObject(USERNAME);

        String usernameRs3 = "";
        String usernameOSRS = "";

        DownloadString downloadString = new DownloadString();

        if (rs3UserCheckbox) {
            usernameRs3 = usernames.getString("rs3");
            // An empty username skips both the hiscore and quest requests and leaves the name
            // blank in the toast.
            if (!usernameRs3.equals("")) {
                /* username needs to have underscore instead of spaces
                 * for users which have more than one word
                 */
                usernameRs3 = usernameRs3.replace(" ", "_");

                // Each AsyncTask instance can run only once, which is why every further request
                // below creates a new DownloadString.
                downloadString.execute(address("https://secure.runescape.com/m=hiscore/index_lite.ws?player=") +
                        usernameRs3, RS3_SKILL);

                if (questsCheckbox) {
                    // Quests are requested only when both the quests checkbox and the settings
                    // file's quests.checked flag are set; the file is read again here rather than
                    // reusing the parsed object.
                    if (new JSONObject(JsonManager.loadJSONFromFile(SETTINGS_JSON, context, false)).getJSONObject("quests").getBoolean("checked")) {
                        new DownloadString().execute(address("https://apps.runescape.com/runemetrics/quests?user=") +
                                usernameRs3, RS3_QUEST);
                    }
                }
            }
        }
        if (osrsUserCheckbox) {
            usernameOSRS = usernames.getString("osrs");
            if (!usernameOSRS.equals("")) {
                /* The same applies for OSRS so we check for spaces in username
                 * and replace with underscores
                 */
                usernameOSRS = usernameOSRS.replace(" ", "_");

                new DownloadString().execute(address("https://secure.runescape.com/m=hiscore_oldschool/index_lite.ws?player=") +
                        usernameOSRS, OSRS_SKILL);

            }
        }
        //Show a 'Retrieving hiscores' toast for clarity in terms of which username the hiscores and quests are retrieved for
        String toastTxt;
        // The branches cover RS3 only, RS3 with quests, and OSRS without RS3. Every other
        // combination, including both usernames requested, gets the combined text.
        if (rs3UserCheckbox && !questsCheckbox && !osrsUserCheckbox)
            toastTxt = "Retrieving RS3 hiscores for user: " + usernameRs3;
        else if (rs3UserCheckbox && questsCheckbox && !osrsUserCheckbox)
            toastTxt = "Retrieving RS3 hiscores & quests for user: " + usernameRs3;
        else if (!rs3UserCheckbox && osrsUserCheckbox)
            toastTxt = "Retrieving OSRS hiscores for user: " + usernameOSRS;
        else
            toastTxt = "Retrieving OSRS hiscores for user: '" + usernameOSRS + "' and RS3 hiscores & quests for user: '" + usernameRs3 + "'";
        // The toast appears as soon as the requests are started, before any of them has finished.
        Toast.makeText(context, toastTxt, Toast.LENGTH_LONG).show();
    }

    // The "hiscore.host" setting (e.g. http://127.0.0.1:8080) takes the place of the game's hosts
    private static String address(String url) {
        String host = System.getProperty("hiscore.host");
        // Only the scheme and host are replaced, keeping the path and query; without the property
        // the URL is used unchanged.
        return host == null ? url : url.replaceFirst("^https://[^/]+", host);
    }

    //Parses and saves the downloaded result, or shows a toast if it couldn't be retrieved
    private void showResult(String[] result) {
        if (result == null) {
            Toast.makeText(context, "Couldn't retrieve user data, check username or internet connection", Toast.LENGTH_SHORT).show();
        } else {
            String rawText = result[0];
            String activityName = result[1];
            String[] resultArray = rawText.split(",");
            System.out.println(activityName);
            // This check runs for every tag, including quest JSON, which is split the same way.
            if (resultArray.length < 4) {
                Toast.makeText(context, "Couldn't retrieve user data, check username", Toast.LENGTH_SHORT).show();
            } else {
                if (activityName.equals(RS3_SKILL)) {
                    ArrayList<Integer> rs3LevelList = new ArrayList<>();
                    ArrayList<Integer> xpList = new ArrayList<>();

                    //Add all the skill levels by iterating every third string
                    for (int i = 4; i < 84; i += 3) {
                        // Reads 27 levels from indices 4, 7, …, 82; the xp loop reads the 27
                        // matching values from 5, 8, …, 83.
                        rs3LevelList.add(Integer.parseInt(resultArray[i]));
                    }

                    //Same for xp
                    for (int i = 5; i < 85; i += 3) {
                        xpList.add(Integer.parseInt(resultArray[i]));
                    }
                    saveRs3LevelsToJson(rs3LevelList);
                    saveXpToJsonRs3(xpList);
                } else if (activityName.equals(RS3_QUEST)) {
                    List<String> metrics = new ArrayList<>();
                    try {
                        quests = new JSONObject(rawText)
                                .getJSONArray("quests");
                    } catch (JSONException e) {
                        Log.e("My App", "Could not parse malformed JSON: \"" + rawText + "\"");
                    }
                    if (quests == null) {
                        return;
                    }

                    // Process each element of the quests array
                    for (int index = 0; index < quests.length(); ++index) {
                        // The list is saved after every element, so the last save holds all kept
                        // titles; an empty quest array saves nothing.
                        JSONObject questObject = null;
                        try {
                            questObject = quests.getJSONObject(index);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A quest is kept when its status is not COMPLETED and userEligible is
                            // true. For example, an eligible STARTED quest is kept and a COMPLETED
                            // one is not.
                            if (!questObject.getString("status").equals("COMPLETED") && questObject.getBoolean("userEligible")) {
                                metrics.add(questObject.getString("title"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //Save the quests to sharedprefs
                        saveQuestsToSharedPrefRs3(metrics);
                    }
                    //calls if OSRS_SKILL is requested
                } else {
                    ArrayList<Integer> osrsLevel = new ArrayList<>();
                    ArrayList<Integer> xpList = new ArrayList<>();

                    // Reads 23 levels from indices 4 to 70 and 23 xp values from 5 to 71. A level
                    // that fails to parse is skipped, shrinking the list, while an xp value that
                    // fails to parse returns before either list is saved.
                    for (int i = 4; i < 73; i += 3) {
                        try {
                            osrsLevel.add(Integer.parseInt(resultArray[i]));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 5; i < 74; i += 3) {
                        try {
                            xpList.add(Integer.parseInt(resultArray[i]));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    saveOsrsLevelsToJson(osrsLevel);
                    saveXpToJsonOsrs(xpList);
                }
            }
        }
    }

    //Save Xp to the stats json-file
    private void saveXpToJsonRs3(ArrayList<Integer> xpList) {
        // The callback fires only after an xp save, which follows the level save, so quest results
        // never trigger it.
        jsonWriter.writeXp(RS3_STATS_JSON, xpList);
        if (callBack != null) {
            callBack.onHiscoreDownloaded();
        }
    }

    private void saveXpToJsonOsrs(ArrayList<Integer> xpList) {
        jsonWriter.writeXp(OSRS_STATS_JSON, xpList);
        if (callBack != null) {
            callBack.onHiscoreDownloaded();
        }
    }

    private void saveRs3LevelsToJson(ArrayList<Integer> rs3SkillsLevel) {
        System.out.println("Rs3");
        System.out.println(rs3SkillsLevel);
        jsonWriter.writeStats(RS3_STATS_JSON, rs3SkillsLevel);
    }

    private void saveOsrsLevelsToJson(ArrayList<Integer> osrsLevels) {
        System.out.println("osrs");
        System.out.println(osrsLevels);
        jsonWriter.writeStats(OSRS_STATS_JSON, osrsLevels);
    }

    // Saves User quests to SharedPrefs for RS3 only
    private void saveQuestsToSharedPrefRs3(List<String> metrics) {
        // Only keys 0 to size-1 are written, so entries past the count from an earlier, longer
        // list remain; the count marks the valid range.
        SharedPreferences sharedPref = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(QUEST_LIST_RS3, metrics.size());
        for (int i = 0; i < metrics.size(); i++) {
            Log.i("QUESTS", "saveQuestsToSharedPrefRs3: " + metrics.get(i));
            editor.putString(QUEST_LIST_RS3 + i, metrics.get(i));
        }
        editor.apply();
    }

    //Downloads the Strings in an async manner using given url that the user inputted for Hiscore lookup.
    class DownloadString extends AsyncTask<String, Void, String[]> {

        /**
         * Expects two arguments: the URL and the tag. The tag is returned alongside the text so
         * that showResult can route it, and as an inner class this task reports to the handler
         * that created it.
         */
        @Override
        protected String[] doInBackground(String... address) {
            try {
                URL url = new URL(address[0]);
                try (InputStream in = url.openStream()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line + ",";
                        sb.append(line);
                    }
                    return new String[]{sb.toString(), address[1]};
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any failure, including a malformed URL or a read error, yields null, which
            // showResult reports with a toast.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            //Pass the returned data to showResult
            showResult(result);
        }
    }

    /**
     * Called after each skill result's levels and xp are saved, on the main thread where
     * onPostExecute runs.
     */
    public interface HiscoreCallBack {
        public void onHiscoreDownloaded();
    }
}
