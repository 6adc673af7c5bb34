package com.meltaro.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A dialog shown as soon as it is built: a list of options, or a message with an OK button.
 * Subclasses override the listener of the form they use.
 */
public class AppAlert {

    /**
     * Tapping an option closes the list and passes its zero-based position to
     * okClickListener(int).
     */
    public AppAlert(Activity activity, String title, String[] options) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okClickListener(which);
                    }
                })
                .show();
    }

    /**
     * Only the OK button calls okClickListener(); closing the dialog any other way calls nothing.
     */
    public AppAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        okClickListener();
                    }
                })
                .show();
    }

    /**
     * Called with the position of the option tapped.
     */
    public void okClickListener(int optionPosition) {
    }

    /**
     * Called when the message is confirmed.
     */
    public void okClickListener() {
    }
}
