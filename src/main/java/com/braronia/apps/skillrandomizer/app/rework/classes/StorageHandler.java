/*
 * Downloads a named file from Firebase Storage into the app's private files directory, then asks
 * the owning activity to load it. Failures only print a stack trace, so the activity is called
 * back on success alone.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.braronia.apps.skillrandomizer.app.rework.activities.TaskActivityRemaster;

import java.io.File;

class StorageHandler {
    private final TaskActivityRemaster context;

    StorageHandler(TaskActivityRemaster context) {
        this.context = context;
    }

    /**
     * Each argument becomes one nested child, e.g. ("a", "b") resolves to a/b, and no arguments
     * give the bucket root.
     */
    private static StorageReference getReference(String... paths) {
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        for (String path :
                paths) {
            storageRef = storageRef.child(path);
        }
        return storageRef;
    }

    void downloadJsonFromStorage(String filename) {
        // getFileStreamPath gives the same location that JsonManager reads stored files from,
        // keyed by the same name.
        File file = context.getFileStreamPath(filename);
        StorageReference downloadRef = getReference(filename);
        downloadRef.getFile(file)
                .addOnSuccessListener(taskSnapshot -> // Successfully downloaded data to local file
                        context.loadJsonFile(filename)).addOnFailureListener(Throwable::printStackTrace);
    }
}
