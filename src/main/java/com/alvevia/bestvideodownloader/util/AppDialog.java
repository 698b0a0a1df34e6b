/*
 * showMsgDialog builds and shows a non-cancelable alert at once, so OK is the only way out.
 * Pressing OK dismisses the dialog first and then calls the event, so the event runs after the
 * dialog is gone.
 */
package com.alvevia.bestvideodownloader.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a single OK button; the event hears when OK is pressed.
 */
public class AppDialog {

    /**
     * The event is used only when OK is pressed, so a null event fails at that moment, not when
     * the dialog is shown.
     */
    public static void showMsgDialog(Context context, String message, final DialogEvent event) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        event.onPositiveClicked();
                    }
                })
                .show();
    }

    public static abstract class DialogEvent {
        protected abstract void onPositiveClicked();
    }
}
