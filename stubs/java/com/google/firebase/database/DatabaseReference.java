/* Replacement for Firebase Realtime Database (not served): a path into the local JSON file, read
 * once per listener and answered on the main thread. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final File file;
    private final List<String> path;

    DatabaseReference(File file, List<String> path) {
        this.file = file;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(name);
        return new DatabaseReference(file, childPath);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // The whole local file is read synchronously on the calling thread and only the
            // callback is posted. The real database reads over the network in the background.
            Object value = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (String name : path) {
                value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
            }
            DataSnapshot snapshot = new DataSnapshot(value);
            main.post(() -> listener.onDataChange(snapshot));
        } catch (IOException | JSONException e) {
            main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
        }
    }
}
