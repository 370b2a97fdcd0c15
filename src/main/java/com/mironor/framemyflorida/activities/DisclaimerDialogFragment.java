/*
 * Builds the terms-of-use dialog for MainActivity: accepting stores TERMS_OF_USE as true in the
 * PREF_FMF preferences and recreates the activity, declining finishes it.
 */
package com.mironor.framemyflorida.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mironor.framemyflorida.R;

/**
 * Shows the terms of use until they are accepted.
 */
public class DisclaimerDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the two buttons close the dialog.
        setCancelable(false);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.dialog_message_terms);
        dialogBuilder.setPositiveButton(R.string.dialog_button_text_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit writes before recreate, so the new MainActivity reads the accepted terms
                // in its onCreate.
                getActivity().getSharedPreferences(MainActivity.PREF_FMF, Context.MODE_PRIVATE).edit()
                        .putBoolean(MainActivity.TERMS_OF_USE, true).commit();
                // MainActivity wires its buttons only in onCreate, so it is created again.
                getActivity().recreate();
            }
        });
        dialogBuilder.setNegativeButton(R.string.dialog_button_text_decline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining stores nothing and closes the host activity.
                getActivity().finish();
            }
        });
        return dialogBuilder.create();
    }
}
