/*
 * Tests the settings screen and the screens it opens: the check boxes and usernames, the custom
 * skill filter, the info page, the rate dialog, the custom task form and the ad-consent picker.
 * Most tests build a fresh SettingsActivity, change widgets, tap through Screens.click so the main
 * looper settles, and then check the app's JSON files, toasts or started intents. A value counts
 * as saved only when a newly built activity shows it, because that instance must load it from
 * storage.
 */
package com.braronia.apps.skillrandomizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braronia.apps.skillrandomizer.app.rework.activities.CustomFilterActivity;
import com.braronia.apps.skillrandomizer.app.rework.activities.CustomTaskActivity;
import com.braronia.apps.skillrandomizer.app.rework.activities.InfoActivity;
import com.braronia.apps.skillrandomizer.app.rework.activities.SettingsActivity;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 to 9: the settings screen and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Each call builds a new instance, so a second call can show only what an earlier one saved.
     */
    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static boolean checked(SettingsActivity settings, int id) {
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    @Test
    public void boxesAndUsernamesAreSavedAndShownAgain() throws Exception {
        // Saving usernames starts hiscore downloads, so the local server and inline AsyncTasks are
        // set up first even though no stats are checked in this test.
        Screens.startHiscoreServer();
        Screens.runAsyncTasksInline();
        // Only the quests box starts ticked, and the reopened screen must later show it unticked.
        Screens.settings("", "", true, false, false);
        SettingsActivity settings = openSettings();
        assertTrue(checked(settings, R.id.settings_rs3_quests_checkbox));

        // Each click toggles a box: master goes from off to on and RS3 quests from on to off.
        // Track is not touched and must still be off after reopening.
        Screens.click(settings, R.id.settings_skill_master_checkbox);
        Screens.click(settings, R.id.settings_rs3_quests_checkbox);
        ((EditText) settings.findViewById(R.id.settings_rs3_username_edittext)).setText("Lumber Jack");
        ((EditText) settings.findViewById(R.id.settings_osrs_username_edittext)).setText("Zoë");
        Screens.click(settings, R.id.settings_save_username_button);

        SettingsActivity reopened = openSettings();
        assertTrue(checked(reopened, R.id.settings_skill_master_checkbox));
        assertFalse(checked(reopened, R.id.settings_rs3_quests_checkbox));
        assertFalse(checked(reopened, R.id.settings_track_skilling_master_checkbox));
        assertEquals("Lumber Jack", ((EditText) reopened.findViewById(R.id.settings_rs3_username_edittext)).getText().toString());
        assertEquals("Zoë", ((EditText) reopened.findViewById(R.id.settings_osrs_username_edittext)).getText().toString());
    }

    @Test
    public void customFilterTicksPersist() throws Exception {
        CustomFilterActivity filter = Robolectric.buildActivity(CustomFilterActivity.class).setup().get();
        ListView rows = filter.findViewById(R.id.filter_listview);
        // There are 28 rows, one for each key "0" to "27" in filter.json.
        assertEquals(28, rows.getCount());

        // A row's tick is written to filter.json as soon as it is clicked, so the file is read
        // right after the click. Row 1 goes to unticked while row 0 stays ticked.
        rows.getChildAt(1).findViewById(R.id.rowCheck).performClick();
        assertFalse(Screens.read("filter.json").getJSONObject("1").getBoolean("checked"));
        assertTrue(Screens.read("filter.json").getJSONObject("0").getBoolean("checked"));

        Screens.click(filter, R.id.filter_uncheck_all_button);
        for (int i = 0; i < 28; i++) assertFalse(Screens.read("filter.json").getJSONObject(String.valueOf(i)).getBoolean("checked"));
        // Check-all followed by uncheck-all leaves every row off. A newly built filter screen must
        // then show row 0, Attack, unticked.
        Screens.click(filter, R.id.filter_check_all_button);
        Screens.click(filter, R.id.filter_uncheck_all_button);

        CustomFilterActivity reopened = Robolectric.buildActivity(CustomFilterActivity.class).setup().get();
        ListView reopenedRows = reopened.findViewById(R.id.filter_listview);
        assertFalse(((CheckBox) reopenedRows.getChildAt(0).findViewById(R.id.rowCheck)).isChecked());
        assertEquals("Attack", ((TextView) reopenedRows.getChildAt(0).findViewById(R.id.rowText)).getText().toString());
    }

    @Test
    public void infoScreenShowsItsText() throws Exception {
        SettingsActivity settings = openSettings();
        Screens.click(settings, R.id.settings_info_button);
        InfoActivity info = Screens.next(settings);
        // Any visible text passes; the test checks only that the info screen draws something.
        assertFalse(Screens.visibleTexts(info).isEmpty());
    }

    @Test
    public void rateDialogOpensTheStorePageOrJustCloses() {
        SettingsActivity settings = openSettings();
        Screens.click(settings, R.id.settings_rate_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.rate_app), shadowOf(dialog).getMessage().toString());

        // The negative button only closes the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        Screens.click(settings, R.id.settings_rate_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button starts a view intent on a market: URI that carries the app's own
        // package name.
        assertEquals("market://details?id=com.braronia.apps.skillrandomizer", store.getData().toString());

        // After this, starting an activity that nothing can handle throws, as on a device with no
        // store app. The positive button must still close the dialog without the test failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Screens.click(settings, R.id.settings_rate_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static CustomTaskActivity openCustomTask(SettingsActivity settings) throws Exception {
        Screens.click(settings, R.id.settings_add_task_button);
        return Screens.next(settings);
    }

    private static void fill(CustomTaskActivity form, String action, String amount, String task, String xp, String level) {
        ((EditText) form.findViewById(R.id.customTaskActionEditText)).setText(action);
        ((EditText) form.findViewById(R.id.customTaskAmountEditText)).setText(amount);
        ((EditText) form.findViewById(R.id.customTaskTaskEditText)).setText(task);
        ((EditText) form.findViewById(R.id.customTaskXpEditText)).setText(xp);
        ((EditText) form.findViewById(R.id.customTaskLevelEditText)).setText(level);
    }

    @Test
    public void customTaskIsAppendedToTheChosenGamesTier() throws Exception {
        CustomTaskActivity form = openCustomTask(openSettings());
        Spinner skills = form.findViewById(R.id.customTaskSpinner);
        // The skill spinner first lists the 27 RS3 skills. Selecting game 1, OSRS, refills it with
        // 23 skills once the looper idles.
        assertEquals(27, skills.getCount());
        ((Spinner) form.findViewById(R.id.customGameVersionSpinner)).setSelection(1);
        Screens.idle();
        assertEquals(23, skills.getCount());

        // An empty task field is refused with a toast, and osrs.json is not created.
        fill(form, "Chop", "100", "", "38", "15");
        Screens.click(form, R.id.customTaskAddButton);
        assertEquals("Please Fill In Every Field", ShadowToast.getTextOfLatestToast());
        assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("osrs.json").exists());

        // The task is stored under skill key 8, tier key 1 and index 1 of that tier.
        skills.setSelection(8);
        fill(form, "Chop", "100", "oak logs", "38", "15");
        Screens.click(form, R.id.customTaskAddButton);

        JSONObject added = Screens.read("osrs.json").getJSONObject("8").getJSONObject("1").getJSONObject("1");
        // Action and task text sit on either side of a %1$s slot for the amount. Amount, xp and
        // level are stored as numbers rather than strings.
        assertEquals("{\"what\":\"Chop %1$s oak logs\",\"actions\":100,\"xp\":38,\"level\":15}", added.toString());
        assertEquals("Task Added Successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void customTaskLevelIsClampedIntoTheLastTier() throws Exception {
        CustomTaskActivity form = openCustomTask(openSettings());
        ((Spinner) form.findViewById(R.id.customTaskSpinner)).setSelection(26);
        // Empty amount and xp fields are accepted here, unlike the empty task field in the
        // previous test. Level 150 is saved as 99 under tier key 9, and the empty amount becomes
        // 0.
        fill(form, "Disassemble", "", "logs", "", "150");
        Screens.click(form, R.id.customTaskAddButton);

        JSONObject tier = Screens.read("rs3.json").getJSONObject("26").getJSONObject("9");
        assertEquals(99, tier.getJSONObject("1").getInt("level"));
        assertEquals(0, tier.getJSONObject("1").getInt("actions"));
    }

    @Test
    public void adChoicesShowTheStoredConsentAndStoreANewPick() {
        ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        // The label is set from the stored consent when the screen is built, so the status has to
        // be set before openSettings.
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        SettingsActivity settings = openSettings();
        TextView label = settings.findViewById(R.id.text_view_ad_coices);
        assertEquals("You are seeing personalized ads", label.getText().toString());

        Screens.click(settings, R.id.ad_choices_button);
        // Item 1 is non-personalized. Picking it updates the label, stores the new status and
        // shows the "updated" toast without any idle.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        assertEquals("You are seeing non-personalized ads", label.getText().toString());
        assertEquals(ConsentStatus.NON_PERSONALIZED, consent.getConsentStatus());
        assertEquals("updated", ShadowToast.getTextOfLatestToast());
    }
}
