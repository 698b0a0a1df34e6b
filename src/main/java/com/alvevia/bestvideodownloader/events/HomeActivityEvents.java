/*
 * Contract a host implements: it exposes its Activity, loads one of five fragments, and receives
 * the download-start, download-complete, list touch-up and full-screen-ad calls.
 */
package com.alvevia.bestvideodownloader.events;

import android.app.Activity;

import com.alvevia.bestvideodownloader.modal.DownloadVideo;

public interface HomeActivityEvents {
    Activity getHomeActivity();
    void loadBrowseFragment();
    void loadDownloadFragment();
    void loadVideoListFragment();
    void loadInfoFragment();
    void loadSettingsFragment();
    void onStartDownloadVideo(DownloadVideo downloadVideo);
    void onVideoDownloadComplete();
    void onVideoListTouchUp();
    void initFullScreenAd();
}
