/*
 * Shows the static info screen; it only inflates the activity_info layout and has no state or
 * logic of its own.
 */
package com.braronia.apps.skillrandomizer.app.rework.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braronia.apps.skillrandomizer.R;

public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
