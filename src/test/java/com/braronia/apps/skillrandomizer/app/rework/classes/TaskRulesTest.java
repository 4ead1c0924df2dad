/*
 * Robolectric tests of the helpers the task jobs rely on. They check the goal levels each band
 * gives, how money-making skill names map to stat indexes and match a skill filter, and that a
 * TaskHandler built on the bundled rs3 and osrs task and stats files yields exactly one task for
 * every member skill at levels 1 to 99.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.content.Context;

import com.braronia.apps.skillrandomizer.R;
import com.braronia.apps.skillrandomizer.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the task jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    @Test
    public void levelGoalsFollowTheirBands() {
        // The lower bands give fixed goals: 1 gives 30 and 30 gives 50.
        assertEquals(30, HjelpeMetoder.levelToTrain(1));
        assertEquals(50, HjelpeMetoder.levelToTrain(30));
        // The higher bands pick at random, so each is sampled 50 times: 70 gives 73 to 79, 82
        // gives 83 to 86 and 90 gives 91 or 92.
        for (int i = 0; i < 50; i++) {
            int goal = HjelpeMetoder.levelToTrain(70);
            assertTrue(goal >= 73 && goal <= 79);
            goal = HjelpeMetoder.levelToTrain(82);
            assertTrue(goal >= 83 && goal <= 86);
            goal = HjelpeMetoder.levelToTrain(90);
            assertTrue(goal == 91 || goal == 92);
        }
        // Level 98 and anything above it, even 120, give 99.
        assertEquals(99, HjelpeMetoder.levelToTrain(98));
        assertEquals(99, HjelpeMetoder.levelToTrain(120));
    }

    @Test
    public void moneyMakingSkillsMapToStatsAndFilter() {
        Context context = RuntimeEnvironment.getApplication();
        // Combat stands for five stat indexes at once. Single skills map to their own index, and
        // None maps to no stats.
        assertEquals(Arrays.asList(0, 1, 2, 4, 6), HjelpeMetoder.skillIndex("Combat"));
        assertEquals(Arrays.asList(HjelpeMetoder.getSkillIndex("Divination", context)), HjelpeMetoder.skillIndex("Divination"));
        assertEquals(Arrays.asList(HjelpeMetoder.getSkillIndex("Runecrafting", context)), HjelpeMetoder.skillIndex("Runecrafting"));
        assertTrue(HjelpeMetoder.skillIndex("None").isEmpty());

        ArrayList<String> filter = new ArrayList<>(Arrays.asList("Woodcutting", "Magic"));
        // A slash-joined name matches when one of its parts is in the filter. Combat also matches
        // this filter, which names only Woodcutting and Magic, while Fishing does not.
        assertTrue(HjelpeMetoder.filterContainsSkill("Ranged/Magic", filter));
        assertTrue(HjelpeMetoder.filterContainsSkill("Combat", filter));
        assertFalse(HjelpeMetoder.filterContainsSkill("Fishing", filter));
    }

    /** Every skill at every tier yields a task: the step-down always finds an entry at or below the level. */
    @Test
    public void everySkillAndTierYieldsATask() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] games = {"rs3", "osrs"};
        int[] lists = {R.array.memberSkills_rs3, R.array.memberSkills_osrs};
        for (int g = 0; g < 2; g++) {
            JSONObject tasks = Screens.read(games[g] + ".json");
            JSONObject stats = Screens.read(games[g] + "Stats.json");
            for (String skill : context.getResources().getStringArray(lists[g])) {
                // The level steps by 10 up to 90, then by 9 to reach 99. Math.max turns 0 into 1,
                // so levels 1, 10, ..., 90 and 99 are tried.
                for (int level = 0; level <= 99; level += level == 90 ? 9 : 10) {
                    // The same stats object is changed in place, so only this skill's lvl changes
                    // between rounds.
                    stats.getJSONObject(String.valueOf(HjelpeMetoder.getSkillIndex(skill, context))).put("lvl", Math.max(level, 1));
                    TaskHandler handler = new TaskHandler(games[g], context, new ArrayList<>(List.of(skill)), tasks, new JSONObject(), stats);
                    List<String> shown = new ArrayList<>();
                    // Every task shown is collected. Exactly one must arrive, starting with the
                    // skill name and a newline.
                    handler.generateSkillTask(false, false, (task, drawn) -> shown.add(task));
                    assertEquals(skill + " at " + level, 1, shown.size());
                    assertTrue(shown.get(0).startsWith(skill + "\n"));
                }
            }
        }
    }
}
