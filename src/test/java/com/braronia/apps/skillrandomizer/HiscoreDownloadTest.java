/*
 * Tests the hiscore downloads started by the home screen's two update buttons and by the settings
 * screen's save button. Each test saves settings through Screens, builds the activity, taps a
 * button and then compares the app's JSON stats files, shared preferences and toasts with the
 * fixture files under stubs/hiscores. A local hiscore server is started before each test, and
 * AsyncTasks run on the calling thread, so a download is complete by the time Screens.click has
 * idled the main looper.
 */
package com.braronia.apps.skillrandomizer;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.braronia.apps.skillrandomizer.app.rework.activities.MainActivity;
import com.braronia.apps.skillrandomizer.app.rework.activities.SettingsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 3 and the downloads of job 4: hiscores from the stand-in into the stats files. */
@RunWith(RobolectricTestRunner.class)
public class HiscoreDownloadTest {

    @Before
    public void server() throws Exception {
        Screens.startHiscoreServer();
        // Without this, a download could still be pending when the assertions read the files.
        Screens.runAsyncTasksInline();
    }

    /** Checks a stats file against the stand-in's lines for that player: overall, then one per skill. */
    private static void assertStats(String statsFile, String hiscoreFile, int skills) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get("stubs/hiscores", hiscoreFile));
        JSONObject stats = Screens.read(statsFile);
        // The stats file must hold exactly one entry per skill, with keys "0" up to skills - 1.
        assertEquals(skills, stats.length());
        for (int i = 0; i < skills; i++) {
            String[] fields = lines.get(i + 1).split(",");
            assertEquals(Integer.parseInt(fields[1]), stats.getJSONObject(String.valueOf(i)).getInt("lvl"));
            assertEquals(Integer.parseInt(fields[2]), stats.getJSONObject(String.valueOf(i)).getInt("xp"));
        }
    }

    @Test
    public void rs3UpdateStoresLevelsXpAndOpenQuests() throws Exception {
        Screens.settings("Lumber Jack", "", true, false, false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(home, R.id.main_rs3_update_button);

        assertStats("rs3Stats.json", "rs3/lumber_jack.txt", 27);
        SharedPreferences prefs = home.getSharedPreferences("PREFS", 0);
        // The RS3 quest list is stored as a count in QUESTLISTRS3 plus one string per index:
        // QUESTLISTRS30, QUESTLISTRS31 and so on.
        assertEquals(2, prefs.getInt("QUESTLISTRS3", 0));
        assertEquals("The Restless Ghost", prefs.getString("QUESTLISTRS30", ""));
        assertEquals("Dragon Slayer", prefs.getString("QUESTLISTRS31", ""));
        // The toast shows the saved name with its space replaced by an underscore.
        assertEquals("Retrieving RS3 hiscores & quests for user: Lumber_Jack", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void osrsUpdateStoresLevelsAndEveryThirdUpdateIsCounted() throws Exception {
        Screens.settings("", "Quest Cape", false, false, false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(home, R.id.main_osrs_update_button);

        assertStats("osrsStats.json", "osrs/quest_cape.txt", 23);
        assertEquals("Retrieving OSRS hiscores for user: Quest_Cape", ShadowToast.getTextOfLatestToast());
        // These two taps make three OSRS updates in all, and the usernames counter in
        // adsTracker.json must then read 3.
        Screens.click(home, R.id.main_osrs_update_button);
        Screens.click(home, R.id.main_osrs_update_button);
        assertEquals(3, Screens.read("adsTracker.json").getJSONObject("adCount").getInt("usernames"));
    }

    @Test
    public void unknownPlayerChangesNoFile() throws Exception {
        Screens.settings("No Such Player", "", false, false, false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(home, R.id.main_rs3_update_button);

        assertEquals("Couldn't retrieve user data, check username or internet connection", ShadowToast.getTextOfLatestToast());
        // After a failed lookup the stats file must not exist at all, which shows that nothing was
        // written.
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("rs3Stats.json").exists());
    }

    @Test
    public void savingUsernamesDownloadsEachNamedGame() throws Exception {
        // The names are swapped here: RS3 gets Quest Cape and OSRS gets Lumber Jack, the reverse
        // of the update tests. A download stored under the wrong game would therefore fail the
        // checks below.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.settings_rs3_username_edittext)).setText("Quest Cape");
        ((EditText) settings.findViewById(R.id.settings_osrs_username_edittext)).setText("Lumber Jack");
        Screens.click(settings, R.id.settings_save_username_button);

        assertStats("rs3Stats.json", "rs3/quest_cape.txt", 27);
        assertStats("osrsStats.json", "osrs/lumber_jack.txt", 23);
    }
}
