/*
 * Stand-in for the ad service's interstitial (com.google.android.gms.ads), which is not rebuilt
 * here: it takes its settings and requests, never has an ad loaded, and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** No ad service answers, so no ad is ever loaded. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
