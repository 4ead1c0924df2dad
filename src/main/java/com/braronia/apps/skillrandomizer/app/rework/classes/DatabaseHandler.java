package com.braronia.apps.skillrandomizer.app.rework.classes;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

class DatabaseHandler {

    /**
     * Each segment is appended as a child, and an empty path gives the database root.
     */
    private static DatabaseReference getReference(String... path) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        for(String p : path)
            databaseReference = databaseReference.child(p);

        return databaseReference;
    }

    //Reads the path once and passes the dataSnapshot to the callback, or null if the read was cancelled
    static void read(DatabaseCallbackInterface callBackInterface, String... path) {
        // A single-value listener fires once and is then removed, so the callback runs at most
        // once per read.
        getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                callBackInterface.onRead(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                error.toException().printStackTrace();
                // The error is only printed, so callers see a null snapshot without the reason.
                callBackInterface.onRead(null);
            }


        });
    }

    //Allows to use the onRead method in different classes
    public interface DatabaseCallbackInterface {
        void onRead(DataSnapshot dataSnapshot);
    }
}
