/*
 * Shows a non-cancelable dialog built from the permission-explain layout and routes its OK button
 * to the subclass's onOkClicked. showMessageDialog must run before dismiss, because dismiss uses
 * the dialog field without a null check.
 */
package com.alvevia.bestvideodownloader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.util.MyDevice;

public abstract class PermissionExplainDialog {

    private Dialog dialog;
    private Context context;
    private Button btnOk;

    public PermissionExplainDialog(Context context) {
        this.context = context;
    }

    public void showMessageDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_explain);
        // Back presses and outside taps cannot close it, so it closes only when code calls
        // dismiss, typically from onOkClicked.
        dialog.setCancelable(false);
        btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        final Point screenDimensions = MyDevice.getScreenDimensions(context);
        // Setting the width 150 pixels below the screen width leaves a margin, for example 1080
        // becomes 930, and the height wraps the content.
        dialog.getWindow().setLayout(screenDimensions.x - 150, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public abstract void onOkClicked();

    public void dismiss() {
        dialog.dismiss();
    }
}
