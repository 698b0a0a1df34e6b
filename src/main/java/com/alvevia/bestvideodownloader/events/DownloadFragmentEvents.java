/*
 * Callback contract with two methods, one taking a String and onClearPressed.
 */
package com.alvevia.bestvideodownloader.events;

public interface DownloadFragmentEvents {
    void onIncomingTextReserved(String text);
    void onClearPressed();

}
