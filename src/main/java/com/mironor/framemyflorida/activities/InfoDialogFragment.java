/*
 * Builds a one-button alert showing the dialog_message_info text; the button has a null listener,
 * so a tap on it only closes the dialog and nothing else runs.
 */
package com.mironor.framemyflorida.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.mironor.framemyflorida.R;

/**
 * Tells what the app does.
 */
public class InfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.dialog_message_info);
        dialogBuilder.setPositiveButton(R.string.dialog_button_text_default, null);
        return dialogBuilder.create();
    }
}
