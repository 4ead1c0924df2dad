/*
 * Builds a two-button dialog asking the user to rate the app. The positive button sends a view
 * intent for the app's store listing. The negative button adds nothing beyond the dismissal the
 * dialog performs for any button.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.braronia.apps.skillrandomizer.R;

public class RateAppDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.rate_app)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Skips the intent when the fragment is no longer attached, since both the
                        // package name and startActivity need the activity.
                        if(getActivity() != null){
                            // The market scheme is handled by an installed store app, and the
                            // app's own package name serves as the listing id.
                            String url = "market://details?id=" + getActivity().getPackageName();
                            // Opens the app's store page; without a store app the dialog just closes.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            }
                    }
                })
                .setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
