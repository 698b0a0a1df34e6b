// Stand-in for the StartApp ad SDK, which no registry serves: an ad asked for is only counted,
// and nothing is shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    private static int adsRequested;

    public static void disableSplash() {
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
    }

    public static boolean showAd(Context context) {
        adsRequested++;
        return false;
    }

    public static int getAdsRequested() {
        return adsRequested;
    }
}
