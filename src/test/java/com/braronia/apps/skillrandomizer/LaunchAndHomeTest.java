/*
 * Tests how the splash screen settles ad consent and how the home screen starts the other screens.
 * When consent is unknown, the form must show and nothing may start until a choice is made; when
 * consent is stored, the home screen must start at once. The home tests tap the cards, read back
 * the intents that were started, and check how a saved username changes the update card.
 */
package com.braronia.apps.skillrandomizer;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.braronia.apps.skillrandomizer.app.rework.activities.MainActivity;
import com.braronia.apps.skillrandomizer.app.rework.activities.SettingsActivity;
import com.braronia.apps.skillrandomizer.app.rework.activities.TaskActivityRemaster;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the splash settles ad consent, the home screen opens the others. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndHomeTest {

    @Test
    public void unknownConsentShowsTheFormStoresThePickAndOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The form offers two choices, and until one is picked the splash starts no activity.
        assertEquals(2, form.getListView().getCount());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Item 1 is the non-personalized choice, as the status assertion on the next line shows.
        shadowOf(form).clickOnItem(1);

        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(splash).getConsentStatus());
        assertTrue(Screens.next(splash) instanceof MainActivity);
        // After starting the home screen, the splash must also be finishing.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedConsentOpensHomeAtOnce() throws Exception {
        // Consent is stored before the splash is built, so the splash skips the form and no dialog
        // is ever created.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(Screens.next(splash) instanceof MainActivity);
    }

    @Test
    public void cardsOpenBothTaskScreensAndSettings() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Screens.click(home, R.id.main_rs3_cardview);
        // getNextStartedActivity removes each intent as it returns it, so each tap's intent is
        // read before the next tap.
        Intent rs3 = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskActivityRemaster.class.getName(), rs3.getComponent().getClassName());
        assertEquals("rs3", rs3.getStringExtra("activity"));

        Screens.click(home, R.id.main_osrs_carview);
        assertEquals("osrs", shadowOf(home).getNextStartedActivity().getStringExtra("activity"));

        Screens.click(home, R.id.main_settings_cardview);
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // With no saved username, the update card stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.main_update_stats_card_view).getVisibility());
    }

    @Test
    public void savedUsernameShowsOnItsUpdateButton() throws Exception {
        Screens.settings("Lumber Jack", "", false, false, false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.VISIBLE, home.findViewById(R.id.main_update_stats_card_view).getVisibility());
        // The RS3 button shows the saved name, while the OSRS button has an empty name and keeps
        // its generic label.
        assertEquals("Update RS3: Lumber Jack", ((Button) home.findViewById(R.id.main_rs3_update_button)).getText().toString());
        assertEquals("Update OSRS stats", ((Button) home.findViewById(R.id.main_osrs_update_button)).getText().toString());
    }
}
