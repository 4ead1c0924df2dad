/* Replacement for Firebase Realtime Database (not served): the database is the JSON file
 * database.json in the folder named by the "firebase.dir" setting, stubs/firebase by default. */
package com.google.firebase.database;

import java.io.File;
import java.util.ArrayList;

public class FirebaseDatabase {
    private final File file = new File(System.getProperty("firebase.dir", "stubs/firebase"), "database.json");

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(file, new ArrayList<>());
    }
}
