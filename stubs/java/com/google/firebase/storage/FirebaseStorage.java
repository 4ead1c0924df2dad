/* Replacement for Firebase Storage (not served): storage is the folder storage/ in the folder named
 * by the "firebase.dir" setting, stubs/firebase by default. */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.dir", "stubs/firebase"), "storage"));
    }
}
