package com.google.android.gms.ads;

/**
 * Stand-in for com.google.android.gms.ads.AdListener of the ad service, which is not rebuilt. The
 * stand-in InterstitialAd never calls it, since offline no ad loads.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
