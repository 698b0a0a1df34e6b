/*
 * Displays a blocking, non-cancelable dialog with an indeterminate red spinner and the message
 * given to the constructor, set in the light font. The message and font are captured at
 * construction, and each showMessageDialog call builds a new Dialog from them. dismiss
 * dereferences the dialog without a null check, so it must follow showMessageDialog.
 */
package com.alvevia.bestvideodownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.util.MyDevice;
import com.alvevia.bestvideodownloader.util.Values;

public class WaitDialog {
    private Context context;
    private Dialog dialog;
    private String message;
    private Typeface fontLight;
    public WaitDialog(Context context, String message) {
        this.context = context;
        this.message = message;
        this.fontLight = Values.getFontLight(context);
    }

    public void showMessageDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wait);
        // With cancel disabled, the user cannot close the wait dialog, so the owner must call
        // dismiss when the work ends.
        dialog.setCancelable(false);
        ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        // The indeterminate drawable is tinted here, since this spinner has no determinate
        // progress.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN);
        final Point screenDimensions = MyDevice.getScreenDimensions(context);
        // The width is 80 pixels narrower than the screen, for example 1080 becomes 1000, and the
        // height wraps the text and spinner.
        dialog.getWindow().setLayout(screenDimensions.x - 80, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView tvLodingText = (TextView) dialog.findViewById(R.id.tvLodingText);
        tvLodingText.setTypeface(fontLight);
        tvLodingText.setText(message);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
