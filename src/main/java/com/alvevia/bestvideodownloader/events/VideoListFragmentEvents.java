/*
 * Single-method, no-argument callback named for a completed video download.
 */
package com.alvevia.bestvideodownloader.events;

public interface VideoListFragmentEvents {
    void onVideoDownloadComplete();
}
