/*
 * Tests what the randomizer screen draws for each game, skill group, free-to-play choice and
 * setting, and what its method button opens. Each test first writes settings, the custom filter
 * and stats through Screens, because the screen reads those files. Draws are random, so results
 * are checked against the app's string arrays or matched with regular expressions. Several tests
 * repeat a draw many times so that a wrong skill or wrong format is likely to show up.
 */
package com.braronia.apps.skillrandomizer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.braronia.apps.skillrandomizer.app.rework.activities.MethodsActivity;
import com.braronia.apps.skillrandomizer.app.rework.activities.TaskActivityRemaster;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10, 11, 12, 15 and 17: what the task screen draws and opens. */
@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {
    /**
     * Group 1 is the skill, group 2 the task phrase, group 3 the first number in it (the amount)
     * and group 4 the xp, which follows two spaces. For example, "Woodcutting\nCut 10 oak logs,
     * you will gain  150 xp" gives an amount of 10 and xp of 150.
     */
    private static final Pattern SKILL_TASK = Pattern.compile("(\\w+)\\n(\\D+ (\\d+) .+), you will gain  (\\d+) xp");
    /**
     * Woodcutting's index in filter.json, in the stats files and in the OSRS method array.
     */
    private static final int WOODCUTTING = 8;

    private static List<String> array(int id) {
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(id));
    }

    @Test
    public void eachFilterAndF2pChoiceDrawsOnlyItsSkills() throws Exception {
        List<String> filterSkills = array(R.array.filterSkills);
        // For OSRS, spinner position 0 may draw the first 23 filter skills or Quests.
        List<String> osrsFilter = new ArrayList<>(filterSkills.subList(0, 23));
        osrsFilter.add("Quests");
        // Rows match spinner positions 1 to 5, and the columns hold the member and f2p arrays.
        // OSRS combat uses the same array in both columns.
        int[][] rs3 = {{R.array.combatSkills_rs3, R.array.f2pCombatSkills_rs3}, {R.array.gatheringSkills_rs3, R.array.f2pGatheringSkills_rs3},
                {R.array.artisanSkills, R.array.f2pArtisanSkills_rs3}, {R.array.supportSkills_rs3, R.array.f2pSupportSkills_rs3},
                {R.array.memberSkills_rs3, R.array.f2pSkills_rs3}};
        int[][] osrs = {{R.array.combatSkills_osrs, R.array.combatSkills_osrs}, {R.array.gatheringSkills_osrs, R.array.f2pGatheringSkills_osrs},
                {R.array.artisanSkills_osrs, R.array.f2pArtisanSkills_osrs}, {R.array.supportSkills_osrs, R.array.f2pSupportSkills_osrs},
                {R.array.memberSkills_osrs, R.array.f2pSkills_osrs}};
        for (String game : new String[]{"rs3", "osrs"}) {
            TaskActivityRemaster tasks = Screens.openTasks(game);
            for (int position = 0; position < 6; position++) {
                for (int f2p = 0; f2p < 2; f2p++) {
                    ((Spinner) tasks.findViewById(R.id.spinner)).setSelection(position);
                    ((CheckBox) tasks.findViewById(R.id.f2p)).setChecked(f2p == 1);
                    List<String> expected = position == 0 ? (game.equals("rs3") ? filterSkills : osrsFilter)
                            : array((game.equals("rs3") ? rs3 : osrs)[position - 1][f2p]);
                    // Six draws are made for each choice. When the expected list is empty, the
                    // text must stay blank. The toast asserted after the loops is the last one
                    // shown across all of these draws.
                    for (int draw = 0; draw < 6; draw++) {
                        String shown = Screens.randomize(tasks);
                        assertTrue(game + " " + position + " " + f2p + ": " + shown,
                                expected.isEmpty() ? shown.isEmpty() : expected.contains(shown));
                    }
                }
            }
        }
        assertEquals("Filter is empty, change filter or add skills to custom filter", ShadowToast.getTextOfLatestToast());

        TaskActivityRemaster osrsTasks = Screens.openTasks("osrs");
        ((Spinner) osrsTasks.findViewById(R.id.spinner)).setSelection(3);
        Set<String> artisan = new HashSet<>();
        // With 100 draws from OSRS spinner position 3, the set of results must equal the whole
        // artisan array, so every skill appears and no other does.
        for (int draw = 0; draw < 100; draw++) artisan.add(Screens.randomize(osrsTasks));
        assertEquals(new HashSet<>(array(R.array.artisanSkills_osrs)), artisan);
    }

    @Test
    public void screenOpenedWithoutAGameDoesNotCrash() {
        // The screen is built without an intent, so it has no game extra. Randomize must then
        // leave the text empty rather than throw.
        TaskActivityRemaster tasks = Robolectric.buildActivity(TaskActivityRemaster.class).setup().get();
        assertEquals("", Screens.randomize(tasks));
    }

    @Test
    public void emptyCustomFilterIsRefused() throws Exception {
        // With no positions given, every filter entry is unticked.
        Screens.filter();
        TaskActivityRemaster tasks = Screens.openTasks("rs3");
        assertEquals("", Screens.randomize(tasks));
        assertEquals("Filter is empty, change filter or add skills to custom filter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedUsernameGivesGoalsFromTheSkillsOwnLevel() throws Exception {
        Screens.settings("Lumber Jack", "", false, false, false);
        // With a username saved and master off, a Woodcutting level of 40 must produce the goal
        // "level 50".
        Screens.stat("rs3Stats.json", WOODCUTTING, 40, 40000);
        Screens.filter(WOODCUTTING);
        TaskActivityRemaster tasks = Screens.openTasks("rs3");
        assertEquals("Train Woodcutting to level 50", Screens.randomize(tasks));

        // At level 99 the level goal is replaced by an xp goal.
        Screens.stat("rs3Stats.json", WOODCUTTING, 99, 13034431);
        assertTrue(Screens.randomize(Screens.openTasks("rs3")).matches("Gain \\d+ xp in Woodcutting"));

        // Position 27 is Quests. The screen that is already open draws it on its next press, which
        // shows that the filter is read again at each press.
        Screens.filter(27);
        assertEquals("Quests", Screens.randomize(tasks));
    }

    @Test
    public void skillTaskFitsThePlayersTier() throws Exception {
        // The OSRS name is saved with the master box on, so tasks come from the tier that
        // Woodcutting level 45 selects.
        Screens.settings("", "Lumber Jack", false, true, false);
        Screens.stat("osrsStats.json", WOODCUTTING, 45, 61512);
        Screens.filter(WOODCUTTING);
        TaskActivityRemaster tasks = Screens.openTasks("osrs");
        for (int draw = 0; draw < 5; draw++) {
            Matcher task = SKILL_TASK.matcher(Screens.randomize(tasks));
            assertTrue(task.matches());
            assertEquals("Woodcutting", task.group(1));
            assertTrue(task.group(2).startsWith("Cut "));
            // In this tier the xp must equal the amount times 15, e.g. 10 actions give 150 xp.
            assertEquals(Integer.parseInt(task.group(3)) * 15, Integer.parseInt(task.group(4)));
        }
    }

    @Test
    public void questsBoxDrawsRs3QuestsFromTheDownloadedList() throws Exception {
        Screens.settings("Lumber Jack", "", true, true, false);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", 0);
        // A one-quest list is written directly into the preferences that the RS3 download fills,
        // so no server is needed.
        prefs.edit().putInt("QUESTLISTRS3", 1).putString("QUESTLISTRS30", "The Restless Ghost").apply();
        Screens.filter(WOODCUTTING);
        TaskActivityRemaster tasks = Screens.openTasks("rs3");
        String shown = "";
        // Quest tasks are drawn at random alongside skill tasks, so up to 40 presses are tried
        // until one starts with "Complete".
        for (int draw = 0; draw < 40 && !shown.startsWith("Complete"); draw++) shown = Screens.randomize(tasks);
        assertEquals("Complete the quest: \n The Restless Ghost", shown);

        Screens.click(tasks, R.id.method_btn);
        Intent methods = shadowOf(tasks).getNextStartedActivity();
        // On a quest task, the method button passes QUEST as the skill extra.
        assertEquals("QUEST", methods.getStringExtra("SKILL"));
    }

    @Test
    public void gpTaskFitsThePlayersLevels() throws Exception {
        Screens.settings("Lumber Jack", "", false, true, false);
        // Only skills 4 and 6 are ticked, with levels 51 and 56 and no xp. With the gp box on,
        // each task must match the gp format, and its first line must be Magic, Ranged or empty.
        Screens.filter(4, 6);
        Screens.stat("rs3Stats.json", 4, 51, 0);
        Screens.stat("rs3Stats.json", 6, 56, 0);
        TaskActivityRemaster tasks = Screens.openTasks("rs3");
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.gp_check_box).getVisibility());
        ((CheckBox) tasks.findViewById(R.id.gp_check_box)).setChecked(true);
        Pattern gp = Pattern.compile("(.*)\\n.+\\nYou will gain ca \\d+k gp , you will gain  \\d+ xp");
        for (int draw = 0; draw < 10; draw++) {
            Matcher task = gp.matcher(Screens.randomize(tasks));
            assertTrue(task.matches());
            // The message argument reports the first line that was shown when it is not one of the
            // allowed values.
            assertTrue(task.group(1), Arrays.asList("Magic", "Ranged", "").contains(task.group(1)));
        }
    }

    @Test
    public void methodButtonOpensTheSkillsMethodsAfterEveryThirdPressAnAd() throws Exception {
        Screens.filter(WOODCUTTING);
        TaskActivityRemaster tasks = Screens.openTasks("osrs");
        Screens.randomize(tasks);
        // The first press starts MethodsActivity at once. Its title is the skill in capitals, and
        // its text is the OSRS method array entry at the skill's index.
        Screens.click(tasks, R.id.method_btn);
        MethodsActivity methods = Screens.next(tasks);
        Resources res = methods.getResources();
        assertEquals("WOODCUTTING", ((TextView) methods.findViewById(R.id.methods_skill_text_view)).getText().toString());
        assertEquals(res.getStringArray(R.array.skillingMethodsOsrs)[WOODCUTTING],
                ((TextView) methods.findViewById(R.id.methodText)).getText().toString());

        Screens.click(tasks, R.id.method_btn);
        shadowOf(tasks).getNextStartedActivity();
        // The third press starts nothing yet. Its intent appears only after the idle below, which
        // is why one more intent is read there.
        tasks.findViewById(R.id.method_btn).performClick();
        assertNull(shadowOf(tasks).getNextStartedActivity());
        // Pressed while the shown ad has not closed, so the next one is not loaded at the sixth press.
        for (int press = 4; press <= 6; press++) tasks.findViewById(R.id.method_btn).performClick();
        for (int press = 4; press <= 6; press++) assertEquals("osrs", shadowOf(tasks).getNextStartedActivity().getStringExtra("CLASS"));
        Screens.idle();
        assertEquals("osrs", shadowOf(tasks).getNextStartedActivity().getStringExtra("CLASS"));
        // All six presses are counted in adsTracker.json, including the one whose activity started
        // late.
        assertEquals(6, Screens.read("adsTracker.json").getJSONObject("adCount").getInt("method"));
    }

    @Test
    public void randomizeCountCarriesAcrossScreens() throws Exception {
        TaskActivityRemaster tasks = Screens.openTasks("rs3");
        // RS3 and OSRS presses share one randomizer counter, so five presses plus three give 8.
        for (int i = 0; i < 5; i++) Screens.randomize(tasks);
        tasks = Screens.openTasks("osrs");
        for (int i = 0; i < 3; i++) Screens.randomize(tasks);
        JSONObject counts = Screens.read("adsTracker.json").getJSONObject("adCount");
        assertEquals(8, counts.getInt("randomizer"));
    }
}
