/*
 * Single-method callback that receives a selected file path as a String.
 */
package com.alvevia.bestvideodownloader.events;

public interface SettingsFragmentEvents {
    void onFileSelected(String path);
}
