/*
 * Callback for a tap or long press on a list row, with the row's position.
 */
package com.alvevia.bestvideodownloader.listener;

import android.view.View;

public interface ClickListener{

    void onClick(View view, int position);
    void onLongClick(View view, int position);
}
