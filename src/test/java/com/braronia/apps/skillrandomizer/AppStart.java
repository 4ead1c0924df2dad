/*
 * Prints a trace of one cold start rather than asserting anything. It fails only when a step
 * throws, for example when the package has no launch intent or the launcher starts no activity.
 */
package com.braronia.apps.skillrandomizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do: the manifest's launcher activity, the consent form answered
 * once, then the home screen, whose visible texts it prints. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // This runs before any activity is built, so the app's hiscore setting already names the
        // local server. It does nothing when the property is already set.
        Screens.startHiscoreServer();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest, not from a named class, so the run follows
        // whichever activity the manifest marks as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, so a consent dialog raised
        // in those callbacks is already up on the next line.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== " + launcher.getClass().getSimpleName());
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog exists only when no consent is stored, so both the null check and the showing
        // check guard the click.
        if (form != null && form.isShowing()) {
            ListView options = form.getListView();
            System.out.println("consent form: " + shadowOf(form).getTitle());
            for (int i = 0; i < options.getCount(); i++) System.out.println("  option: " + options.getItemAtPosition(i));
            System.out.println("  picked: " + options.getItemAtPosition(0));
            // Picking item 0 answers the form the same way on every run, and that answer lets the
            // launcher move on to the home screen.
            shadowOf(form).clickOnItem(0);
        }
        Activity home = Screens.next(launcher);
        System.out.println("== " + home.getClass().getSimpleName());
        for (String text : Screens.visibleTexts(home)) System.out.println("  " + text);
    }
}
