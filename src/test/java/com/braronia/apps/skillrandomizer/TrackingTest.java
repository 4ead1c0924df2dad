/*
 * Robolectric tests that drive the task screen through the Screens helpers, then check both the
 * text it shows and what tasks.json and settings.json hold after each click. One test follows a
 * tracked OSRS woodcutting task from its draw, through refused re-draws and skips and a reopening,
 * to its completion by a character update and a paid skip. The others check the points paid by
 * streak, that a completed quest is never drawn twice, and that a changed timestamp makes the next
 * draw use an updated list. Each test first writes its own settings, then opens the screen.
 */
package com.braronia.apps.skillrandomizer;

import android.view.View;
import android.widget.TextView;

import com.braronia.apps.skillrandomizer.app.rework.activities.TaskActivityRemaster;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 13, 14 and 16: tracked tasks, OSRS quest completion and task-data sync. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * The index passed to Screens.stat and Screens.filter, and expected back in the saved task's
     * skill field.
     */
    private static final int WOODCUTTING = 8;

    /**
     * The cast throws if the id belongs to a view that is not a TextView.
     */
    private static String text(TaskActivityRemaster tasks, int id) {
        return ((TextView) tasks.findViewById(id)).getText().toString();
    }

    @Test
    public void trackedTaskBlocksRandomizeSurvivesReopeningAndFinishesAfterAnUpdate() throws Exception {
        Screens.startHiscoreServer();
        Screens.runAsyncTasksInline();
        Screens.settings("", "Lumber Jack", false, true, true);
        Screens.stat("osrsStats.json", WOODCUTTING, 45, 61512);
        Screens.filter(WOODCUTTING);
        TaskActivityRemaster tasks = Screens.openTasks("osrs");
        assertEquals("Points: 0", text(tasks, R.id.points_textview));
        assertEquals(View.VISIBLE, tasks.findViewById(R.id.skip_btn).getVisibility());

        // The draw is saved at once as the active task, with the goal and the activity template
        // that the reopened screen uses to rebuild its text.
        Screens.click(tasks, R.id.randomize_btn);
        String drawn = text(tasks, R.id.randomizer_textview);
        JSONObject task = Screens.read("tasks.json").getJSONObject("osrs");
        assertTrue(task.getBoolean("active"));
        assertEquals(WOODCUTTING, task.getInt("skill"));
        assertEquals("Cut %1$s logs", task.getString("randomizeActivity"));
        // The regex takes the xp figure from the end of the drawn text, after the two spaces the
        // pattern expects. (?s) lets .* run past the newline after the skill name, so "...gain  60
        // xp" gives 60. If nothing matches, the whole text is kept and parseInt throws.
        int taskXp = Integer.parseInt(drawn.replaceAll("(?s).*gain  (\\d+) xp", "$1"));
        // The goal is the stat's 61512 xp plus the task's xp, so a 60 xp task gives 61572.
        assertEquals(61512 + taskXp, task.getInt("xpGoal"));

        // While a task is active, a second draw is refused with a toast and the shown text stays
        // as it was.
        Screens.click(tasks, R.id.randomize_btn);
        assertEquals("Finish or Skip your Current Task!", ShadowToast.getTextOfLatestToast());
        assertEquals(drawn, text(tasks, R.id.randomizer_textview));
        // Skipping costs 15 points and this account still has 0.
        Screens.click(tasks, R.id.skip_btn);
        assertEquals("Requires 15 Points to Skip", ShadowToast.getTextOfLatestToast());

        tasks = Screens.openTasks("osrs");
        // The text is rebuilt from the saved task at 15 xp per log, using integer division: 61 xp
        // gives 4 logs and a shown 60 xp.
        int repetitions = taskXp / 15;
        assertEquals("Woodcutting\nCut " + repetitions + " logs, you will gain " + repetitions * 15 + " xp", text(tasks, R.id.randomizer_textview));

        // The update ends the task. At streak 0 it pays 500 points and raises the streak to 1.
        Screens.click(tasks, R.id.update_character_button);
        task = Screens.read("tasks.json").getJSONObject("osrs");
        assertFalse(task.getBoolean("active"));
        assertEquals(500, task.getInt("points"));
        assertEquals(1, task.getInt("streak"));
        assertEquals("Points: 500", text(tasks, R.id.points_textview));

        Screens.click(tasks, R.id.randomize_btn);
        assertTrue(Screens.read("tasks.json").getJSONObject("osrs").getBoolean("active"));
        // With 500 points the skip goes through. It clears the text, costs 15 points (500 to 485)
        // and leaves no task active.
        Screens.click(tasks, R.id.skip_btn);
        assertEquals("", text(tasks, R.id.randomizer_textview));
        assertEquals(485, Screens.read("tasks.json").getJSONObject("osrs").getInt("points"));
        assertFalse(Screens.read("tasks.json").getJSONObject("osrs").getBoolean("active"));
    }

    @Test
    public void finishingAddsPointsByStreak() throws Exception {
        Screens.settings("Lumber Jack", "", false, true, true);
        // Each pair is a starting streak and the pay for finishing: streaks 0 and 200 pay 500, 150
        // pays 250, 30 pays 100 and 7 pays 20.
        int[][] streakPoints = {{0, 500}, {200, 500}, {150, 250}, {30, 100}, {7, 20}};
        for (int[] pair : streakPoints) {
            // Each round stores an active rs3 task with xpGoal 0 and 40 points. Opening the screen
            // alone completes it, so points become 40 plus the pay and the streak rises by one.
            Screens.edit("tasks.json", json -> json.getJSONObject("rs3").put("active", true).put("skill", 0)
                    .put("xpGoal", 0).put("points", 40).put("streak", pair[0]));
            Screens.openTasks("rs3");
            JSONObject task = Screens.read("tasks.json").getJSONObject("rs3");
            assertEquals("streak " + pair[0], 40 + pair[1], task.getInt("points"));
            assertEquals(pair[0] + 1, task.getInt("streak"));
        }
    }

    @Test
    public void completedOsrsQuestIsNotDrawnAgain() throws Exception {
        Screens.settings("", "Quest Cape", true, true, false);
        Screens.filter(WOODCUTTING);
        TaskActivityRemaster tasks = Screens.openTasks("osrs");
        Set<String> completed = new HashSet<>();
        // The closing count check only passes if the 200 draws reach every quest. Draws that are
        // not quests are passed over.
        for (int draw = 0; draw < 200; draw++) {
            String shown = Screens.randomize(tasks);
            if (!shown.startsWith("Complete the quest: \n ")) continue;
            String title = shown.substring("Complete the quest: \n ".length());
            // A false from add means an already completed quest was drawn again, and the assertion
            // message is its title.
            assertTrue(title, completed.add(title));
            assertEquals(View.VISIBLE, tasks.findViewById(R.id.quest_completed_button).getVisibility());
            Screens.click(tasks, R.id.quest_completed_button);
        }
        JSONArray quests = Screens.read("Quest Capequests.json").getJSONArray("quests");
        // Every quest in the stored list must have been drawn exactly once and be saved as
        // completed.
        assertEquals(quests.length(), completed.size());
        for (int i = 0; i < quests.length(); i++) assertTrue(quests.getJSONObject(i).getBoolean("completed"));
    }

    @Test
    public void changedTimestampBringsTheStoredTaskFileIntoTheNextDraw() throws Exception {
        Screens.settings("Lumber Jack", "", false, true, false);
        // A stored timestamp of "1" differs from the timestamp the app reads, so the next draw
        // should bring in the stored task file.
        Screens.edit("settings.json", json -> json.getJSONObject("master").put("rs3_skilling_modified_timestamp", "1"));
        Screens.filter(WOODCUTTING);
        TaskActivityRemaster tasks = Screens.openTasks("rs3");
        Screens.idle();

        assertTrue(Screens.randomize(tasks).contains(", updated list"));
        // The draw stores the newer timestamp. Only the skilling list is brought in; the
        // money-making file is never written.
        assertEquals("1700000000000", Screens.read("settings.json").getJSONObject("master").getString("rs3_skilling_modified_timestamp"));
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("rs3MoneyMaking.json").exists());
    }
}
