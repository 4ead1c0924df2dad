package com.braronia.apps.skillrandomizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braronia.apps.skillrandomizer.app.rework.activities.MainActivity;
import com.braronia.apps.skillrandomizer.app.rework.activities.TaskActivityRemaster;
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.HiscoreServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start command share: the hiscore stand-in, opening and reading screens. */
public final class Screens {
    private Screens() {
    }

    /** Starts the hiscore stand-in once and points the app's hiscore setting at it. */
    public static synchronized void startHiscoreServer() throws IOException {
        if (System.getProperty("hiscore.host") == null) {
            int port = HiscoreServer.start(new File("stubs/hiscores")).getAddress().getPort();
            System.setProperty("hiscore.host", "http://127.0.0.1:" + port);
        }
    }

    /** Runs the app's AsyncTasks on the calling thread; their results arrive when the main looper idles. */
    public static void runAsyncTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Taps a view as a person would and lets the main thread finish what the tap started. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface JsonEdit {
        void apply(JSONObject json) throws JSONException;
    }

    /** Changes one of the app's JSON files through the app's own loader and writer. */
    public static void edit(String file, JsonEdit edit) throws JSONException {
        JSONObject json = read(file);
        edit.apply(json);
        JsonManager.saveJSONToFileAsync(file, RuntimeEnvironment.getApplication(), json);
    }

    public static JSONObject read(String file) throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        return new JSONObject(JsonManager.loadJSONFromFile(file, context, false));
    }

    /** Saves the usernames and the quests / master / track boxes as the settings screen would. */
    public static void settings(String rs3, String osrs, boolean quests, boolean master, boolean track) throws JSONException {
        edit("settings.json", json -> {
            json.getJSONObject("username").put("rs3", rs3).put("osrs", osrs);
            json.getJSONObject("quests").put("checked", quests);
            json.getJSONObject("master").put("checked", master);
            json.getJSONObject("track").put("checked", track);
        });
    }

    /** Opens a game's task screen from the home screen's card, "rs3" or "osrs". */
    public static TaskActivityRemaster openTasks(String game) throws ClassNotFoundException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, game.equals("rs3") ? R.id.main_rs3_cardview : R.id.main_osrs_carview);
        return next(home);
    }

    /** Ticks exactly the given filterSkills positions in the custom filter. */
    public static void filter(int... positions) throws JSONException {
        edit("filter.json", json -> {
            for (int i = 0; i < json.length(); i++) json.getJSONObject(String.valueOf(i)).put("checked", false);
            for (int position : positions) json.getJSONObject(String.valueOf(position)).put("checked", true);
        });
    }

    /** Gives one skill of a game's stats file a level and xp, as a hiscore download would. */
    public static void stat(String statsFile, int skill, int level, int xp) throws JSONException {
        edit(statsFile, json -> json.getJSONObject(String.valueOf(skill)).put("lvl", level).put("xp", xp));
    }

    /** Presses randomize with the screen's text cleared first; returns the text it then shows. */
    public static String randomize(TaskActivityRemaster tasks) {
        ((TextView) tasks.findViewById(R.id.randomizer_textview)).setText("");
        click(tasks, R.id.randomize_btn);
        return ((TextView) tasks.findViewById(R.id.randomizer_textview)).getText().toString();
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts that a person sees on the screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
