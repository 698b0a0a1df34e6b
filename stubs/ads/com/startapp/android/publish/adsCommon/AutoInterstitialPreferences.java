// Stand-in for the StartApp ad SDK, which no registry serves: takes the spacing between
// interstitials that the app sets, and ignores it.
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {
    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        return this;
    }
}
