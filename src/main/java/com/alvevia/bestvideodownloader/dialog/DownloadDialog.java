/*
 * Shows an Android dialog with a determinate progress bar for one video title and a cancel button,
 * and leaves the cancel handling to a subclass through onCancelClicked. Callers construct it, call
 * showDownloadDialog to build and display the window, then call setMax and setProgress as work
 * advances, and call dismiss at the end. The dialog and progress bar are created only in
 * showDownloadDialog, so setMax, setProgress and dismiss check for null and do nothing if called
 * before it.
 */
package com.alvevia.bestvideodownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.util.MyDevice;
import com.alvevia.bestvideodownloader.util.Values;

public abstract class DownloadDialog {

    private Context context;
    private Dialog dialog;
    private ProgressBar progressBar;
    private Typeface fontRegular, fontLight;
    private String url;

    public DownloadDialog(Context context) {
        this.context = context;
        this.fontRegular = Values.getFontRegular(context);
        this.fontLight = Values.getFontLight(context);
    }
    public void showDownloadDialog(String videoTitle) {
        dialog = new Dialog(context, R.style.MyDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download);
        dialog.setCancelable(true);
        this.progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
        // Tints the progress drawable with the red colour resource; SRC_IN keeps the drawable's
        // shape and replaces only its colour.
        progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.red), PorterDuff.Mode.SRC_IN);

        final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);

        final TextView tvVideoTitle = (TextView) dialog.findViewById(R.id.tvVideoTitle);
        tvVideoTitle.setText(videoTitle);

        final Button button = (Button) dialog.findViewById(R.id.btnCancel);

        tvTitle.setTypeface(fontRegular);
        tvVideoTitle.setTypeface(fontLight);
        button.setTypeface(fontRegular);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so the subclass must call dismiss itself if
                // cancelling should close it.
                onCancelClicked();
            }
        });
        final Point screenDimensions = MyDevice.getScreenDimensions(context);
        // Width is the screen width reported by MyDevice, and height fills the parent.
        dialog.getWindow().setLayout(screenDimensions.x, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    public abstract void onCancelClicked();

    public void setMax(int max) {
        if(progressBar != null) progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        if(progressBar != null) progressBar.setProgress(progress);
    }

    public void dismiss() {
        // The isShowing check makes repeated calls harmless once the dialog is already closed.
        if(dialog != null && dialog.isShowing()) dialog.dismiss();
    }

}
