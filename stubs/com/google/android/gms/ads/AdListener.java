/*
 * Stand-in for the ad service's listener (com.google.android.gms.ads): the stand-in
 * InterstitialAd never shows an ad, so it never calls this.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
