/* Replacement for Firebase Realtime Database (not served): told the value read, or the failure. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError error);
}
