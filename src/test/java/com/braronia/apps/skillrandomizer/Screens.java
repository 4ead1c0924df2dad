package com.braronia.apps.skillrandomizer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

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
