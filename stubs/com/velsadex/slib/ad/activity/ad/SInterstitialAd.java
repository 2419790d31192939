/*
 * Stand-in for the ad network's interstitial ad, which is not rebuilt here: it shows no ad and
 * only logs that one was due.
 */
package com.velsadex.slib.ad.activity.ad;

import android.app.Activity;
import android.util.Log;

public class SInterstitialAd {
    private static final String TAG = "SInterstitialAd";

    private static final SInterstitialAd sInstance = new SInterstitialAd();

    public static SInterstitialAd getInstance() {
        return sInstance;
    }

    public void showAd(Activity activity) {
        Log.i(TAG, "interstitial ad due on " + activity.getLocalClassName() + " (stand-in: no ad shown)");
    }
}
