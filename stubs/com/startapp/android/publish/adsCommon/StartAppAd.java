package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK's interstitial on Back: it shows no ad and calls no network.
 */
public class StartAppAd {
    public static void onBackPressed(Context context) {
    }
}
