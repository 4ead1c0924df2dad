/*
 * Reads and writes JSON text in the app's private file storage, falling back to bundled assets
 * when no stored file exists yet. Readers return raw strings for callers to parse. The save path
 * writes a JSONObject's text under the same name, so a later read of that name finds the stored
 * copy instead of the asset.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JsonManager{

    public static String loadJSONFromFile(String filename, Context ctx, boolean isQuestFile) {
        if (!ctx.getFileStreamPath(filename).exists()) {
            // Any quest file name falls back to the single "quests.json" asset; other names must
            // exist as assets under the same name.
            return loadJSONFromAsset(isQuestFile? "quests.json": filename, ctx);
        }
        StringBuilder json = new StringBuilder();
        int ch;
        try {
            InputStreamReader inputStream = new InputStreamReader(ctx.openFileInput(filename), StandardCharsets.UTF_8);
            // Decodes UTF-8 and appends one char at a time. On an IOException the text read so
            // far, possibly empty, is returned.
            while ((ch = inputStream.read()) != -1) {
                json.append((char) ch);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String loadJSONFromAsset (String filename, Context ctx) {
        String json = null;
        try {
            InputStream is = ctx.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Null is returned when the asset cannot be opened or read.
            return null;
        }
        return json;
    }

    private static void saveJSONToFile(String filename, Context ctx, JSONObject json) {
        Log.i("yeet", "saveJSONToFile: executed");
        String jsonString = json.toString();
        FileOutputStream outputStream;
        try {
            // MODE_PRIVATE replaces any existing file of that name with the full new text.
            outputStream = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(jsonString.getBytes(StandardCharsets.UTF_8));
            outputStream.close();
        } catch (IOException e) {
            Log.e("error", "saveJSONToAsset: fucked up");
        }
    }

    public static void saveJSONToFileAsync(String filename, Context ctx, JSONObject json) {
        // Creates runnable which executes saveJSONToFile
        Runnable myRunnable = () -> saveJSONToFile(filename, ctx, json);
        // run() executes the save on the calling thread, so the file is written before this method
        // returns.
        myRunnable.run();
    }

}
