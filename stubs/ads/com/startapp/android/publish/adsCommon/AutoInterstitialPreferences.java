// Stand-in for the StartApp ad SDK, which no registry serves: holds the spacing between
// interstitials that the app sets.
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {
    private int secondsBetweenAds;

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        this.secondsBetweenAds = seconds;
        return this;
    }
}
